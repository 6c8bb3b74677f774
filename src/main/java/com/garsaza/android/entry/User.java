/*
 * Immutable record of one user who handled a message, built through the nested Builder, plus
 * helpers that interpret its raw string fields. The slash-separated detail string is split on
 * demand into name, city, web and birthday. The write coordinates are compared with the device's
 * last known location from the GPSInfo singleton. Static helpers build a profile-image URL and
 * decode a previously saved copy found through ImageHelper.
 */
package com.garsaza.android.entry;

import android.graphics.Bitmap;
import android.location.Location;
import android.text.TextUtils;

import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.GPSInfo;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.ImageUtil;

public class User {

    public static class Builder {
        private String userId;
        private String userNara;
        private String startTime;
        private String coment;
        private String writeLatitude;
        private String writeLongitude;
        private String number;
        private String isLike;
        private String detail;

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setUserNara(String userNara) {
            this.userNara = userNara;
            return this;
        }

        public Builder setStartTime(String startTime) {
            this.startTime = startTime;
            return this;
        }

        public Builder setComent(String coment) {
            this.coment = coment;
            return this;
        }

        public Builder setWriteLatitude(String writeLatitude) {
            this.writeLatitude = writeLatitude;
            return this;
        }

        public Builder setWriteLongitude(String writeLongitude) {
            this.writeLongitude = writeLongitude;
            return this;
        }

        public Builder setNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder setIsLike(String isLike) {
            this.isLike = isLike;
            return this;
        }

        public Builder setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public User build() {
            return new User(this);
        }
    }

    /**
     * True only when isLike is exactly the string "7"; the log line runs first on every call.
     */
    public boolean isLikeUser() {
        DebugLogger.i("test", "isLikeUser : " + isLike);
        return isLike.equals("7");
    }

    /**
     * Returns -1 when there is no last known location or either write coordinate is null or empty.
     * Otherwise it parses both coordinates and truncates GPSInfo's distance to int, so 12.9
     * becomes 12. A non-numeric coordinate makes parseDouble throw NumberFormatException.
     */
    public int getDistanceFromCurrentLocation() {
        int distance = -1;

        GPSInfo gpsInfo = GPSInfo.getSingleInstance();

        Location currentMyLocation = gpsInfo.getLastLocation();
        if (currentMyLocation != null) {
            String lastUserLatitude = getWriteLatitude();
            String lastUserLongitude = getWriteLongitude();
            if (TextUtils.isEmpty(lastUserLatitude) || TextUtils.isEmpty(lastUserLongitude)) {
                return distance;
            }
            DebugLogger.i("test", "imageView distanceFromCurrentLocationToLastUser lastUserLatitude : " + lastUserLatitude);
            DebugLogger.i("test", "imageView distanceFromCurrentLocationToLastUser lastUserLongitude : " + lastUserLongitude);
            DebugLogger.i("test", "imageView distanceFromCurrentLocationToLastUser currentMyLocation.getLatitude() : " + currentMyLocation.getLatitude());
            DebugLogger.i("test", "imageView distanceFromCurrentLocationToLastUser currentMyLocation.getLongitude() : " + currentMyLocation.getLongitude());

            double toLatitude = Double.parseDouble(lastUserLatitude);
            double toLongitude = Double.parseDouble(lastUserLongitude);
            distance = (int) GPSInfo.getSingleInstance().getDistance(currentMyLocation.getLatitude(), currentMyLocation.getLongitude(), toLatitude, toLongitude);
        }
        return distance;
    }

    private final String userId;
    private final String userNara;
    private final String startTime;

    private final String coment;
    private final String writeLatitude;
    private final String writeLongitude;
    private final String number;
    private final String isLike;
    private final String detail;

    public String getUserId() {
        return userId;
    }

    public String getUserNara() {
        return userNara;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getComent() {
        return coment;
    }

    public String getWriteLatitude() {
        return writeLatitude;
    }

    public String getWriteLongitude() {
        return writeLongitude;
    }

    public String getNumber() {
        return number;
    }

    public String getIsLike() {
        return isLike;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * False for null or empty text, for "0" and for the three fixed strings below, which the code
     * treats as no real comment; every other value counts as a comment.
     */
    public boolean hasComment() {
        return !TextUtils.isEmpty(coment) && !coment.equals("0")
                && !coment.equals("time over")
                && !coment.equals("mymessageis")
                && !coment.equals("This is my message");
    }

    /**
     * Positions of each field within the slash-separated detail string read by getDetailValue.
     */
    public static final int INDEX_DETAIL_NAME = 0;
    public static final int INDEX_DETAIL_CITY = 1;
    public static final int INDEX_DETAIL_WEB = 2;
    public static final int INDEX_DETAIL_SEX = 3;
    public static final int INDEX_DETAIL_BIRTHDAY = 4;

    public String getUserName() {
        return getDetailValue(INDEX_DETAIL_NAME);
    }

    public String getUserCity() {
        return getDetailValue(INDEX_DETAIL_CITY);
    }

    public String getUserWeb() {
        return getDetailValue(INDEX_DETAIL_WEB);
    }

    public String getUserBirthDay() {
        return getDetailValue(INDEX_DETAIL_BIRTHDAY);
    }


    /**
     * Splits detail on every call and returns the requested piece, or an empty string when detail
     * is null or the piece is missing. String.split drops trailing empty pieces, so "n/c//" yields
     * two parts and index 2 falls back to the empty string.
     */
    private String getDetailValue(int index) {
        String result = "";

        try {
            String[] details = detail.split("/");
            result = details[index];
        } catch (Exception ex) {
            // missing detail or field: fall back to an empty string
        }

        return result;
    }

    /**
     * Appends the user id and a .jpg suffix to a fixed profile-image path; getProfileImageBitmap
     * uses this same string as its lookup key.
     */
    public static String getImageDownloadUrl(String userId) {
        return "http://www.image-server.example/serendipface/" + userId + ".jpg";
    }

    /**
     * Never downloads anything: it asks ImageHelper for a saved file matching this user's image
     * URL and decodes it, returning null when no path is recorded.
     */
    public static Bitmap getProfileImageBitmap(String userId) {

        Bitmap result = null;

        ImageHelper imageHelper = ImageHelper.getSingleInstance();
        String filePath = imageHelper.getSavedImageFilePath(getImageDownloadUrl(userId));
        if (!TextUtils.isEmpty(filePath)) {
            result = ImageUtil.decode(filePath);
        }

        return result;
    }


    private User(Builder builder) {
        userId = builder.userId;
        userNara = builder.userNara;
        startTime = builder.startTime;
        coment = builder.coment;
        writeLatitude = builder.writeLatitude;
        writeLongitude = builder.writeLongitude;
        number = builder.number;
        isLike = builder.isLike;
        detail = builder.detail;
    }

}
