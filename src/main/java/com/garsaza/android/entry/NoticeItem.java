package com.garsaza.android.entry;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Immutable notice (date, title, content) that is passed to NoticeDetailActivity as a Parcelable.
 * The builder enforces nothing, so any of the three fields may be null.
 */
public class NoticeItem implements Parcelable {

    private final String date;
    private final String title;
    private final String content;

    public static class Builder {
        private String date;
        private String title;
        private String content;

        public Builder setDate(final String date) {
            this.date = date;
            return this;
        }

        public Builder setTitle(final String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(final String content) {
            this.content = content;
            return this;
        }

        public NoticeItem build(){
            return new NoticeItem(this);
        }
    }

    private NoticeItem(final Builder builder) {
        date = builder.date;
        title = builder.title;
        content = builder.content;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order (date, title, content) must match the read order in the Parcel constructor.
        dest.writeString(date);
        dest.writeString(title);
        dest.writeString(content);
    }

    public static final Creator<NoticeItem> CREATOR = new Creator<NoticeItem>() {
        public NoticeItem createFromParcel(Parcel source) {
            return new NoticeItem(source);
        }

        public NoticeItem[] newArray(int size) {
            return new NoticeItem[size];
        }
    };

    private NoticeItem(Parcel in) {
        date = in.readString();
        title = in.readString();
        content = in.readString();
    }
}
