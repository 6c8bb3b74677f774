/*
 * Holds one chat message, built through Builder. Sender, receiver and text are fixed once built,
 * while the id, date and send state can change later, as ChattingHelper does with the send state
 * after the server replies. DataBaseValue gives the column names, the query template that finds a
 * row by its content, and the cursor column positions that ChattingHelper reads rows by.
 */
package com.garsaza.android.chatting;

/**
 * 채팅 메세지 정보를 담은 클래스
 *
 */
public class ChattingItem {

    /**
     * Public as well as settable, so it can be changed directly.
     */
    public String msgDate;

    private String msgId;
    private final String sendMemberId;
    private final String receiveMemberId;

    private final String msg;

    /**
     * Must be set before the item is saved, since ChattingHelper.getContentValues calls toString
     * on it.
     */
    public SENDSTATE sendState;

    public SENDSTATE getSendState() {
        return sendState;
    }

    public void setSendState(SENDSTATE sendState) {
        this.sendState = sendState;
    }

    public enum SENDSTATE {
        SUCCESS,
        FAIL,
        /**
         * A SENDING state written to the database reads back as FAIL in
         * ChattingHelper.makeChattingList.
         */
        SENDING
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

    public String getReceiveMemberId() {
        return receiveMemberId;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgDate() {
        return msgDate;
    }

    public void setMsgDate(String msgDate) {
        this.msgDate = msgDate;
    }

    /**
     * Copies every builder field; any field not set stays null.
     */
    private ChattingItem(Builder builder) {
        this.msgId = builder.msgId;
        this.sendMemberId = builder.sendMemberId;
        this.receiveMemberId = builder.receiveMemberId;
        this.msg = builder.msg;
        this.msgDate = builder.msgDate;
        this.sendState = builder.sendState;
    }


    /**
     * Each setter returns the builder for chaining; each build call makes a new item from the
     * current values.
     */
    public static class Builder {

        private String msgId;
        private String sendMemberId;
        private String receiveMemberId;
        private String msg;
        private String msgDate;
        private SENDSTATE sendState;

        public Builder setMsgId(String value) {
            this.msgId = value;
            return this;
        }

        public Builder setSendMemberId(String value) {
            this.sendMemberId = value;
            return this;
        }

        public Builder setReceiveMemberId(String value) {
            this.receiveMemberId = value;
            return this;
        }

        public Builder setMessage(String value) {
            this.msg = value;
            return this;
        }

        public Builder setMessageDate(String msgDate) {
            this.msgDate = msgDate;
            return this;
        }

        public Builder setSendState(SENDSTATE value) {
            this.sendState = value;
            return this;
        }

        public ChattingItem build() {
            return new ChattingItem(this);
        }
    }

    public class DataBaseValue {

        public static final String FIELD_MSGID = "MsgId";
        public static final String FIELD_SENDMEMBERID = "SendMemberId";
        public static final String FIELD_RECEIVEMEMBERID = "ReceiveMemberId";
        public static final String FIELD_MSG = "Msg";
        public static final String FIELD_SENDDATE = "SendDate";
        public static final String FIELD_SENDSTATE = "SendState";

        /**
         * ChattingHelper.getSelection appends the id value after the equals sign.
         */
        public static final String SELECTION = FIELD_MSGID + "=";

        /**
         * Takes five values in order (table, sender, receiver, message, date), each already quoted
         * by the caller.
         */
        public static final String QUERY_HASITEM = "select " + FIELD_MSGID + " from %s"
                + " where " + FIELD_SENDMEMBERID + "=%s"
                + " and " + FIELD_RECEIVEMEMBERID + "=%s"
                + " and " + FIELD_MSG + "=%s"
                + " and " + FIELD_SENDDATE + "=%s";

        /**
         * Positions follow the table's column order MsgId, SendMemberId, ReceiveMemberId, Msg,
         * SendDate, SendState when every column is selected.
         */
        public static final int INDEX_MSGID = 0;
        public static final int INDEX_SENDMEMBERID = 1;
        public static final int INDEX_RECEIVEMEMBERID = 2;
        public static final int INDEX_MSG = 3;
        public static final int INDEX_SENDDATE = 4;
        public static final int INDEX_SENDSTATE = 5;

    }

}
