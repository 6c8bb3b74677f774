/*
 * Immutable record of a travelling message, built field by field through the nested Builder,
 * holding server-supplied strings and the list of users it has passed through. Getters return the
 * strings unchanged, while getUserList reverses the stored user order and getLastUser relies on
 * that reversal to pick one end. The three badge flags are the only mutable state and are set
 * directly by callers.
 */
package com.garsaza.android.entry;

import java.util.ArrayList;
import java.util.Collections;

public class SerendipMessage {

    public static class Builder {
        private String coinSeq;
        private String arrivePathNum;
        private String longitude;
        private String latitude;
        private String coinStartTime;
        private String returnTime;
        private String coinLive;
        private String like;
        private String hate;
        private String interest;
        private String messageText;
        private String comentNumber;
        /**
         * Starts as an empty list, so a message built without setUserList has zero passers;
         * setUserList(null) replaces it with null, which passThroughCount tolerates.
         */
        private ArrayList<User> userList = new ArrayList<User>();

        public Builder setCoinSeq(String value) {
            coinSeq = value;
            return this;
        }

        public Builder setArrivePathnum(String value) {
            arrivePathNum = value;
            return this;
        }

        public Builder setLongitude(String value) {
            longitude = value;
            return this;
        }

        public Builder setLatitude(String value) {
            latitude = value;
            return this;
        }

        public Builder setCoinStartTime(String value) {
            coinStartTime = value;
            return this;
        }

        public Builder setReturnTime(String value) {
            returnTime = value;
            return this;
        }


        public Builder setCoinLive(String value) {
            coinLive = value;
            return this;
        }

        public Builder setLike(String value) {
            like = value;
            return this;
        }

        public Builder setHate(String value) {
            hate = value;
            return this;
        }

        public Builder setInterest(String value) {
            interest = value;
            return this;
        }

        public Builder setMessageText(String value) {
            messageText = value;
            return this;
        }

        public Builder setComentNumber(String value) {
            comentNumber = value;
            return this;
        }

        /**
         * Stores the caller's list itself, not a copy, so later changes to that list show up in
         * the built message.
         */
        public Builder setUserList(ArrayList<User> value) {
            userList = value;
            return this;
        }

        public SerendipMessage build() {
            return new SerendipMessage(this);
        }
    }

    private static final String TRAVELING = "0";

    private static final String TRAVELED = "1";

    private final String coinSeq;
    private final String arrivePathNum;
    private final String longitude;
    private final String latitude;
    private final String coinStartTime;
    private final String returnTime;
    private final String coinLive;
    private final String likeCount;
    private final String hateCount;
    private final String interestCount;
    private final String messageText;
    private final String comentNumber;
    private final ArrayList<User> userList;

    public String getMessageId() {
        return coinSeq;
    }

    public String getArrivePathNum() {
        return arrivePathNum;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getCoinStartTime() {
        return coinStartTime;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public String getCoinLive() {
        return coinLive;
    }

    /**
     * Only a coinLive of exactly "0" counts as still travelling; "1", any other value and null all
     * report traveled.
     */
    public boolean isTraveled() {
        return !TRAVELING.equals(coinLive);
    }

    /**
     * Counts the users in the stored list, returning 0 when the list was set to null.
     */
    public int passThroughCount() {
        return userList == null ? 0 : userList.size();
    }

    public String getLikeCount() {
        return likeCount;
    }

    public String getHateCount() {
        return hateCount;
    }

    public String getInterestCount() {
        return interestCount;
    }

    public String getMessageText() {
        return messageText;
    }

    public String getComentNumber() {
        return comentNumber;
    }

    /**
     * Returns a fresh reversed copy on each call, so callers can change it without touching the
     * stored list; stored [A, B, C] comes back as [C, B, A].
     */
    public ArrayList<User> getUserList() {
        ArrayList<User> reversedUserList = new ArrayList<User>();
        reversedUserList.addAll(userList);
        Collections.reverse(reversedUserList);

        return reversedUserList;
    }

    /**
     * Picks one end of the reversed list: with stored [A, B, C], true takes index 0 of [C, B, A]
     * and gives C, while false gives A. An empty list makes get throw IndexOutOfBoundsException,
     * so callers need at least one user.
     */
    public User getLastUser(boolean isFromNewMessage) {
        ArrayList<User> userList = getUserList();

        int index = 0;
        if (!isFromNewMessage) {
            index = userList.size() - 1;
        }

        return userList.get(index);
    }

    /**
     * Appends coinSeq and a .jpg suffix to a fixed image path; a null coinSeq becomes the text
     * "null" in the result.
     */
    public String getImageDownloadUrl() {
        return "http://www.image-server.example/serendipMsg/" + coinSeq + ".jpg";
    }

    /**
     * Public and mutable and never touched by the builder, so each flag starts false and is set
     * directly by callers.
     */
    public boolean isNewbadge;
    public boolean isPassbadge;
    public boolean isChatbadge;

    private SerendipMessage(Builder builder) {
        this.coinSeq = builder.coinSeq;
        this.arrivePathNum = builder.arrivePathNum;
        this.longitude = builder.longitude;
        this.latitude = builder.latitude;
        this.coinStartTime = builder.coinStartTime;
        this.returnTime = builder.returnTime;
        this.coinLive = builder.coinLive;
        // The builder's like, hate and interest fields feed the likeCount, hateCount and
        // interestCount accessors.
        this.likeCount = builder.like;
        this.hateCount = builder.hate;
        this.interestCount = builder.interest;
        this.messageText = builder.messageText;
        this.comentNumber = builder.comentNumber;
        this.userList = builder.userList;
    }


}
