/*
 * Immutable value holding a push message's type, message id and one extra string, assembled
 * through the nested Builder and passed between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor must keep the same field order.
 */
package com.garsaza.android.entry;

import android.os.Parcel;
import android.os.Parcelable;

public class PushItem implements Parcelable {

    private final String pushType;
    private final String msgId;
    private final String etc;

    /**
     * Fields that are never set stay null. build copies the current values, so one builder can
     * produce several items.
     */
    public static class Builder {
        private String pushType;
        private String msgId;
        private String etc;

        public Builder setPushType(final String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder setMessageId(final String msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setEtc(final String etc) {
            this.etc = etc;
            return this;
        }

        public PushItem build(){
            return new PushItem(this);
        }
    }

    private PushItem(final Builder builder) {
        pushType = builder.pushType;
        msgId = builder.msgId;
        etc = builder.etc;
    }

    public String getPushType() {
        return pushType;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getEtc() {
        return etc;
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are flattened into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in the Parcel constructor (pushType, msgId,
        // etc); changing one side but not the other silently swaps fields.
        dest.writeString(pushType);
        dest.writeString(msgId);
        dest.writeString(etc);
    }

    public static final Creator<PushItem> CREATOR = new Creator<PushItem>() {
        public PushItem createFromParcel(Parcel source) {
            return new PushItem(source);
        }

        public PushItem[] newArray(int size) {
            return new PushItem[size];
        }
    };

    private PushItem(Parcel in) {
        pushType = in.readString();
        msgId = in.readString();
        etc = in.readString();

    }


}
