/*
 * Holds one push payload read from intent string extras and carries it between components as a
 * Parcelable. parseMessage builds it from an intent by copying each extra into a field. It returns
 * null for a message whose type is set and is not pass but which lacks a sender or receiver id.
 * writeToParcel and the Parcel constructor must keep the same seven-field order. getMessage and
 * getNewMessageArriveNoticeMessage derive display text from the fields.
 */
package com.garsaza.android.gcm;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garsaza.android.R;
import com.garsaza.android.SerendipityApplication;
import com.garsaza.android.utils.DebugLogger;

public class PushNotiMessage implements Parcelable {
    /**
     * Extra keys read by parseMessage; the text comes from the msg key and the expiry from
     * returnTime.
     */
    private static final String TAG_MSGTYPE = "msgType";
    private static final String TAG_MSGID = "msgId";
    private static final String TAG_SENDMEMBERID = "sendMemberId";
    private static final String TAG_RECEIVEMEMBERID = "receiveMemberId";
    private static final String TAG_SENDMEMBERNAME = "sendMemberName";
    private static final String TAG_MESSAGE = "msg";
    private static final String TAG_RETURNTIME = "returnTime";

    private String msgType;
    private String msgId;
    private String sendMemberId;
    private String receiveMemberId;
    private String sendMemberName;

    private String message;

    /**
     * Filled from the returnTime extra; read only by the new-message notice and the parcel.
     */
    private String newMessageExpireTime;
    
    /**
     * PushNotiManager compares against these types to choose the badge, the target screen and
     * whether the receiver id must match.
     */
    public static final String MSGTYPE_NEW = "new";
    public static final String MSGTYPE_CHAT = "chat";
    public static final String MSGTYPE_PASS = "pass";
    
    public PushNotiMessage() {
    }
    
    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSendMemberId() {
        return sendMemberId;
    }

    public void setSendMemberId(String sendMemberId) {
        this.sendMemberId = sendMemberId;
    }

    public String getReceiveMemberId() {
        return receiveMemberId;
    }

    public void setReceiveMemberId(String receiveMemberId) {
        this.receiveMemberId = receiveMemberId;
    }

    public String getSendMemberName() {
        return sendMemberName;
    }

    public void setSendMemberName(String sendMemberName) {
        this.sendMemberName = sendMemberName;
    }

    public String getMessage() {
        // When the text is empty, a label is built from type and id, so type chat with id 5 gives
        // "chat : 5"; null fields print as null.
        return TextUtils.isEmpty(message) ? msgType + " : " + msgId : message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private void setExpireDate(String expireTime) {
        this.newMessageExpireTime = expireTime;
    }

    public boolean isNewMessage() {
        return !TextUtils.isEmpty(msgType) && msgType.equals(MSGTYPE_NEW);
    }

    public String getNewMessageArriveNoticeMessage() {
        // Returns an empty string for any other type, so callers need no type check of their own.
        if (!isNewMessage()) {
            return "";
        }

        // Formats the string resource with the sender id first and the expiry time second.
        return String
                .format(SerendipityApplication
                        .getContext()
                        .getResources()
                        .getString(R.string.alert_new_message_arrive),
                        sendMemberId, newMessageExpireTime);
    }

    public static PushNotiMessage parseMessage(final Intent intent) {
        final PushNotiMessage pushNotiMessage = new PushNotiMessage();

        String msgType = intent.getStringExtra(TAG_MSGTYPE);
        String msgId = intent.getStringExtra(TAG_MSGID);

        String sendMemberId = intent.getStringExtra(TAG_SENDMEMBERID);
        String receiveMemberId = intent.getStringExtra(TAG_RECEIVEMEMBERID);
        String sendMemberName = intent.getStringExtra(TAG_SENDMEMBERNAME);

        String msg = intent.getStringExtra(TAG_MESSAGE);
        
        String msgExpireDate = intent.getStringExtra(TAG_RETURNTIME);

        DebugLogger.i("test", "parseMessage msgType : " + msgType);
        DebugLogger.i("test", "parseMessage msgId : " + msgId);
        DebugLogger.i("test", "parseMessage sendMemberId : " + sendMemberId);
        DebugLogger.i("test", "parseMessage receiveMemberId : " + receiveMemberId);
        DebugLogger.i("test", "parseMessage sendMemberName : " + sendMemberName);
        DebugLogger.i("test", "parseMessage message : " + msg);
        DebugLogger.i("test", "parseMessage msgExpireDate : " + msgExpireDate);
        
        // Pass messages and messages with an empty type may lack member ids, but every other type
        // needs both; a chat with no receiveMemberId returns null.
        if (!TextUtils.isEmpty(msgType)&& !msgType.equals(MSGTYPE_PASS)
        		&& (TextUtils.isEmpty(sendMemberId) || TextUtils
                .isEmpty(receiveMemberId))) {
            DebugLogger
                    .i("test",
                            "parseMessage TextUtils.isEmpty(sendMemberId) || TextUtils.isEmpty(receiveMemberId)");
            return null;
        }

        pushNotiMessage.setMsgType(msgType);
        pushNotiMessage.setMsgId(msgId);
        pushNotiMessage.setSendMemberId(sendMemberId);
        pushNotiMessage.setReceiveMemberId(receiveMemberId);
        pushNotiMessage.setSendMemberName(sendMemberName);
        pushNotiMessage.setMessage(msg);
        // Extras that are missing stay null in the fields.
        pushNotiMessage.setExpireDate(msgExpireDate);

        return pushNotiMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order must match the Parcel constructor exactly, or values land in the wrong
        // fields.
        dest.writeString(msgType);
        dest.writeString(msgId);

        dest.writeString(sendMemberId);
        dest.writeString(receiveMemberId);
        dest.writeString(sendMemberName);

        dest.writeString(message);
        dest.writeString(newMessageExpireTime);
    }

    /**
     * Reads the fields back in the same order writeToParcel wrote them.
     */
    private PushNotiMessage(Parcel in) {
        this.msgType = in.readString();
        this.msgId = in.readString();

        this.sendMemberId = in.readString();
        this.receiveMemberId = in.readString();
        this.sendMemberName = in.readString();

        this.message = in.readString();
        this.newMessageExpireTime = in.readString();
    }

    public static final Parcelable.Creator<PushNotiMessage> CREATOR = new Parcelable.Creator<PushNotiMessage>() {
        @Override
        public PushNotiMessage createFromParcel(final Parcel in) {
            return new PushNotiMessage(in);
        }

        @Override
        public PushNotiMessage[] newArray(final int size) {
            return new PushNotiMessage[size];
        }
    };
}
