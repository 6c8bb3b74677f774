/*
 * Tracks unread badge state for three message kinds, keyed by the strings chat, new and pass, each
 * stored through SharedPreferenceHelper as a comma-separated list of message ids. The add methods
 * read the stored list, split it, append the id only if it is absent and write the joined list
 * back; removeBadgeInfo rebuilds the list without the id and then clears the push notification
 * once all three lists are empty. initBadgeViewText and updateBadgeViewText turn that state into
 * N, C or P labels on two badge views of a bottom menu layout, placing a chat badge by comparing
 * the current login id with the part of a message id before its last 14 characters.
 */
package com.garsaza.android.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsaza.android.R;
import com.garsaza.android.SerendipityApplication;
import com.garsaza.android.gcm.PushNotiManager;

/**
 * 뱃지 관리 관련 클래스
 */
public class BadgeManager {

    private static final String TAG = "BadgeManager";

    /**
     * Single-letter labels written into the badge TextViews: C for chat, N for new and P for pass.
     */
    public static final String BADGE_CHATTING = "C";
    public static final String BADGE_NEW = "N";
    public static final String BADGE_PASS = "P";

    /**
     * 뱃지 관련정보를 초기화 시키는 메소드
     */
    public static void clearBadgeInfo() {
        // Writes an empty string for all three kinds; removeNotification and initBadgeViewText
        // treat empty as no badge.
        setPreferenceValue("chat", "");
        setPreferenceValue("pass", "");
        setPreferenceValue("new", "");
    }

    /**
     * 대화 메시지 정보를 SharedPreferences에 업데이트 시키는 메소드
     * 
     * @param messageId
     */
    public static void addChattingMessageBadgeInfo(String messageId) {
        // The three add methods differ only in the kind key; an empty or null messageId is ignored
        // by updatePreferenceValue.
        updatePreferenceValue("chat", messageId);
    }

    /**
     * 패스 메시지 정보를 SharedPreferences에 업데이트 시키는 메소드
     * 
     * @param messageId
     */
    public static void addPassMessageBadgeInfo(String messageId) {
        updatePreferenceValue("pass", messageId);
    }

    /**
     * 신규 메시지 정보를 SharedPreferences에 업데이트 시키는 메소드
     * 
     * @param messageId
     */
    public static void addNewMessageBadgeInfo(String messageId) {
        updatePreferenceValue("new", messageId);
    }

    /**
     * 메시지 정보를 SharedPreferences에 업데이트 시키는 메소드
     * 
     * @param type
     * @param value
     */
    public static void setPreferenceValue(String type, String value) {
        DebugLogger.i(TAG, "setPreferenceValue type : " + type + " , value : "
                + value);

        SharedPreferenceHelper prefHelper = SharedPreferenceHelper.getInstance();

        // Any type other than chat, new or pass is silently ignored, so a misspelled key stores
        // nothing.
        if (type.equals("chat")) {
            prefHelper.setBadgeChatInfo(value);
        } else if (type.equals("new")) {
            prefHelper.setBadgeNewInfo(value);
        } else if (type.equals("pass")) {
            prefHelper.setBadgePassInfo(value);
        }
    }

    /**
     * 메시지 정보를 SharedPreferences에서 반환하는 메소드
     * 
     * @param type
     * @return 저장된 값
     */
    public static String getPreferenceValue(String type) {
        String returnValue = "";

        SharedPreferenceHelper prefHelper = SharedPreferenceHelper.getInstance();

        // Unknown types return an empty string, which the rest of the class reads as an empty
        // list.
        if (type.equals("chat")) {
            returnValue = prefHelper.getBadgeChatInfo();
        } else if (type.equals("new")) {
            returnValue = prefHelper.getBadgeNewInfo();
        } else if (type.equals("pass")) {
            returnValue = prefHelper.getBadgePassInfo();
        }
        return returnValue;
    }

    /**
     * 분할 된 형태로 메시지 정보를 반환하는 메소드
     * 
     * @param type
     * @return 분할된 형태의 메시지 정보
     */
    public static String[] getSplitPreferenceValue(String type) {
        DebugLogger.i(TAG, "getSplitPreferenceValue type : " + type);

        String[] preferenceStringArray = null;

        try {
            String value = getPreferenceValue(type);
            DebugLogger.i(TAG, "getSplitPreferenceValue value : " + value);

            // Splitting an empty stored value gives one empty element, not an empty array, which
            // is why callers skip empty entries; a null value throws here, is logged, and the
            // method returns null.
            preferenceStringArray = value.split(",");

        } catch (Exception e) {
            DebugLogger.e(TAG,
                    "getSplitPreferenceValue Exception : " + e.getMessage());
        }

        return preferenceStringArray;
    }

    /**
     * 업데이트된 메시지 데이터를 SharedPreferences에 저장하는 메소드
     * 
     * @param type
     * @param messageId
     */
    private static void updatePreferenceValue(String type, String messageId) {
        DebugLogger.i(TAG, "updatePreferenceValue type : " + type + " , value : "
                + messageId);

        // An empty id leaves the stored list untouched, so no empty entries are added.
        if (!TextUtils.isEmpty(messageId)) {
            // 저장된 데이터 가져옴
            String[] preferenceStringArray = getSplitPreferenceValue(type);
            // The new list is computed from the value read just before and then replaces the
            // stored value whole.
            String updatedValue = getUpdatedPreferenceValue(
                    preferenceStringArray, messageId);

            DebugLogger.i(TAG, "addChattingMessageBadgeInfo updatedPreferenceValue : "
                    + updatedValue);
            setPreferenceValue(type, updatedValue);
        }
    }

    /**
     * 업데이트된 메시지 데이터를 메시지 수신 관련하여 업데이트 하는 메소드
     * 
     * @param preferenceStringArray
     * @param value
     * @return 업데이트된 메시지 값
     */
    private static String getUpdatedPreferenceValue(
            String[] preferenceStringArray, String value) {

        String returnValue = "";
        StringBuilder stringBuilder = new StringBuilder();

        // Reached when the split returned null or an empty array; the new id then becomes the
        // whole list.
        if (null == preferenceStringArray || preferenceStringArray.length <= 0) {
            returnValue = value;
            DebugLogger.i(TAG, "getUpdatedPreferenceValue first : "
                    + returnValue);
        } else {
            try {
                boolean hasItem = false;
                // 이전에 저장된 메시지 아이디가 있다면 리스트를 만든다.
                for (String savedMessageId : preferenceStringArray) {
                    // Empty entries, such as the single one from an empty stored value, are
                    // dropped while copying, so the rebuilt list holds no blanks.
                    if (!TextUtils.isEmpty(savedMessageId)) {
                        // 새로 저장하려는 아이디가 이미 있는지 체크
                        if (!TextUtils.isEmpty(savedMessageId)
                                && savedMessageId.equals(value)) {
                            DebugLogger.e(TAG,
                                    "getUpdatedPreferenceValue hasItem");
                            hasItem = true;
                        }

                        stringBuilder.append(savedMessageId + ",");
                    }
                }

                returnValue = stringBuilder.toString();
                DebugLogger.i(TAG, "getUpdatedPreferenceValue willSaveValue : "
                        + returnValue);

                // Example: stored a,b plus c builds "a,b," and appends c to give a,b,c; adding b
                // sets hasItem, so the trailing comma is cut and a,b is kept unchanged. From an
                // empty store the builder stays empty and the id alone is returned.
                if (!hasItem) {
                    returnValue += value;
                } else {
                    returnValue = returnValue.substring(0,
                            returnValue.length() - 1);
                    DebugLogger.i(TAG,
                            "getUpdatedPreferenceValue substring willSaveValue : "
                                    + returnValue);
                }

                DebugLogger.i(TAG, "getUpdatedPreferenceValue willSaveValue update : "
                        + returnValue);

            } catch (Exception e) {
                // Any failure while merging makes the caller store an empty list for that kind,
                // dropping the previous ids.
                returnValue = "";
                DebugLogger.e(TAG,
                        "getUpdatedPreferenceValue Exception : " + e.getMessage());
            }
        }

        return returnValue;
    }

    /**
     * 로그인 아이디의 메시지가 저장되어 있는지 확인하는 메소드
     * 
     * @param msgType
     * @param loginId
     * @return 보유 여부
     */
    public static boolean hasItem(String msgType, String loginId) {
        boolean hasItem = false;

        DebugLogger.i(TAG, "hasItem msgType : " + msgType + " , loginId : "
                + loginId);
        // Saved ids are split as a login id followed by 14 trailing characters: abc followed by 14
        // digits yields abc, which is compared with loginId.
        if (!TextUtils.isEmpty(loginId) && !TextUtils.isEmpty(msgType)) {
            String[] preferenceStringArray = getSplitPreferenceValue(msgType);
            if (null == preferenceStringArray
                    || preferenceStringArray.length <= 0) {
                return false;
            }

            try {

                for (String savedMessageId : preferenceStringArray) {
                    if (!TextUtils.isEmpty(savedMessageId)) {
                        // 마지막 날짜부분(14자리) 제거
                        int messageIdLength = savedMessageId.length();
                        // A saved id shorter than 14 characters makes substring throw, and the
                        // catch then returns false for the whole list even if a later entry would
                        // have matched.
                        String savedLoginId = savedMessageId.substring(0,
                                messageIdLength - 14);
                        DebugLogger.i(TAG, "hasItem savedLoginId : "
                                + savedLoginId);
                        if (savedLoginId.equals(loginId)) {
                            hasItem = true;
                            break;
                        }

                    }
                }

            } catch (Exception e) {
                DebugLogger.e(TAG, "hasItem Exception : " + e.getMessage());
                return false;
            }

        }

        return hasItem;
    }

    /**
     * 뱃지 정보를 삭제하는 메소드
     * 
     * @param messageId
     */
    public static void removeBadgeInfo(String messageId) {
        // Removes the id from all three lists; each call also checks whether the notification can
        // be cleared, so that check runs three times.
        removeBadgeInfo("chat", messageId);
        removeBadgeInfo("new", messageId);
        removeBadgeInfo("pass", messageId);
    }

    /**
     * 뱃지 정보를 삭제하는 메소드
     * 
     * @param msgType
     * @param messageId
     */
    public static void removeBadgeInfo(String msgType, String messageId) {
        DebugLogger.i(TAG, "removeBadgeInfo msgType : " + msgType
                + " , messageId : " + messageId);

        if (!TextUtils.isEmpty(messageId) && !TextUtils.isEmpty(msgType)) {

            StringBuilder sb = new StringBuilder();
            String willSaveValue = "";
            // 메시지 타입으로 저장된 메시지 아이디 리스트 가져옴
            String[] preferenceStringArray = getSplitPreferenceValue(msgType);
            // A null or empty array comes only from a failed split; the kind is then written back
            // as empty.
            if (null == preferenceStringArray
                    || preferenceStringArray.length <= 0) {
                // 지울 것이 없음
                willSaveValue = "";
            } else {
                try {
                    for (int j = 0; j < preferenceStringArray.length; j++) {
                        String savedMsgId = preferenceStringArray[j];
                        DebugLogger.i(TAG, "removeBadgeInfo savedMsgId : "
                                + savedMsgId + ", messageId : " + messageId);
                        // Every other entry, empty ones included, is kept with a trailing comma:
                        // removing b from a,b,c builds "a,c," and the cut below leaves a,c.
                        if (TextUtils.isEmpty(savedMsgId)
                                || !savedMsgId.equals(messageId)) {
                            sb.append(preferenceStringArray[j] + ",");
                        }

                    }
                    // When every entry matched the id the builder is empty and the substring below
                    // throws; the catch turns that into an empty list, so removing b from b stores
                    // an empty value.
                    willSaveValue = sb.toString();
                    DebugLogger.i(TAG, "removeBadgeInfo willSaveValue : "
                            + willSaveValue);
                    // 제일 마지막 콤마 지운다.
                    willSaveValue = willSaveValue.substring(0,
                            willSaveValue.length() - 1);
                    DebugLogger.i(TAG, "removeBadgeInfo willSaveValue update : "
                            + willSaveValue);
                } catch (Exception e) {
                    DebugLogger.e(TAG,
                            "removeBadgeInfo Exception : " + e.getMessage());
                    willSaveValue = "";
                }
            }

            // 업데이트된 아이디를 preference에 저장
            setPreferenceValue(msgType, willSaveValue);

            // 남아있는 뱃지 정보가 없으면 상단상태바에 noti도 삭제
            removeNotification();
        } else {
            DebugLogger.e(TAG, "removeBadgeInfo infomation isempty");
        }
    }

    /**
     * 푸시 notification을 삭제 하는 메소드
     */
    private static void removeNotification() {
        String chattingBadgeValue = getPreferenceValue("chat");
        String newBadgeValue = getPreferenceValue("new");
        String passBadgeValue = getPreferenceValue("pass");
        // The notification is removed only when all three lists are empty; a remaining badge of
        // any kind keeps it.
        if (TextUtils.isEmpty(chattingBadgeValue)
                && TextUtils.isEmpty(newBadgeValue)
                && TextUtils.isEmpty(passBadgeValue)) {
            PushNotiManager
                    .removeNotification(SerendipityApplication.getContext());
        }
    }

    /**
     * Preference에 저장된 값을 체크하여 해당 메뉴에 뱃지정보를 보여주기 위한 메소드
     * @param bottomMenuLayout
     */
    public static void initBadgeViewText(LinearLayout bottomMenuLayout) {
        // Both badge views must exist in the given layout, since the findViewById results are used
        // without a null check.
        if (null == bottomMenuLayout) {
            return;
        }
        TextView newMessageTextView = (TextView) bottomMenuLayout
                .findViewById(R.id.textview_menu_message_badge);
        TextView homeMessageTextView = (TextView) bottomMenuLayout
                .findViewById(R.id.textview_menu_home_badge);

        // Both badges are hidden first so that only the state read below decides what shows.
        newMessageTextView.setVisibility(View.GONE);
        homeMessageTextView.setVisibility(View.GONE);

        String chattingBadgeValue = getPreferenceValue("chat");
        String newBadgeValue = getPreferenceValue("new");
        String passBadgeValue = getPreferenceValue("pass");
        DebugLogger.i(TAG, "initBottomMenuBadgeInfo chattingBadgeValue : "
                + chattingBadgeValue);
        DebugLogger.i(TAG, "initBottomMenuBadgeInfo newBadgeValue : "
                + newBadgeValue);
        DebugLogger.i(TAG, "initBottomMenuBadgeInfo passBadgeValue : "
                + passBadgeValue);

        // Same all-empty check as removeNotification, clearing the push notification whenever the
        // menu is drawn with no badges.
        if (TextUtils.isEmpty(chattingBadgeValue)
                && TextUtils.isEmpty(newBadgeValue)
                && TextUtils.isEmpty(passBadgeValue)) {
            PushNotiManager
                    .removeNotification(SerendipityApplication.getContext());
        }

        // This first block decides the message badge, where new wins over chat. When the chat list
        // holds an id whose prefix equals the current login id, C goes on the home badge,
        // otherwise on the message badge; with no login id nothing is shown for chat.
        if (!TextUtils.isEmpty(newBadgeValue)) {
            newMessageTextView.setText(BADGE_NEW);
            newMessageTextView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(chattingBadgeValue)) {
            String loginId = LogInHelper.getSingleInstance().getLoginId();
            if (!TextUtils.isEmpty(loginId)) {
                boolean hasItem = hasItem("chat", loginId);
                if (hasItem) {
                    homeMessageTextView.setText(BADGE_CHATTING);
                    homeMessageTextView.setVisibility(View.VISIBLE);
                } else {
                    newMessageTextView.setText(BADGE_CHATTING);
                    newMessageTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        // This second block decides the home badge, where pass wins over chat; it runs after the
        // first, so its settings on the home view replace those from above. Example: with new and
        // pass both stored, the message badge shows N and the home badge shows P; with only chat
        // stored both blocks reach the same choice.
        if (!TextUtils.isEmpty(passBadgeValue)) {
            homeMessageTextView.setText(BADGE_PASS);
            homeMessageTextView.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(chattingBadgeValue)) {
            String loginId = LogInHelper.getSingleInstance().getLoginId();
            if (!TextUtils.isEmpty(loginId)) {
                boolean hasItem = hasItem("chat", loginId);
                if (hasItem) {
                    homeMessageTextView.setText(BADGE_CHATTING);
                    homeMessageTextView.setVisibility(View.VISIBLE);
                } else {
                    newMessageTextView.setText(BADGE_CHATTING);
                    newMessageTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 특정 메시지 타입에 대해서 뱃지 정보를 업데이트 하는 메소드
     * 
     * @param bottomMenuLayout
     * @param msgType
     * @param msgId
     */
    public static void updateBadgeViewText(LinearLayout bottomMenuLayout,
            String msgType, String msgId) {
        // Unlike initBadgeViewText this only makes a badge visible and never hides one, so it adds
        // to what was last drawn.
        if (bottomMenuLayout == null || TextUtils.isEmpty(msgType)
                || TextUtils.isEmpty(msgId)) {
            DebugLogger.e(TAG, "updateBottomMenuBadgeInfo bottomMenuLayout null");
            return;
        }
        DebugLogger.i(TAG, "updateBottomMenuBadgeInfo msgType : " + msgType);
        TextView newMessageTextView = (TextView) bottomMenuLayout
                .findViewById(R.id.textview_menu_message_badge);
        TextView homeMessageTextView = (TextView) bottomMenuLayout
                .findViewById(R.id.textview_menu_home_badge);

        // Any type other than new or pass is handled as chat.
        if (msgType.equals("new")) {
            DebugLogger.i(TAG, "updateBottomMenuBadgeInfo new message");
            newMessageTextView.setText(BADGE_NEW);
            newMessageTextView.setVisibility(View.VISIBLE);
        } else if (msgType.equals("pass")) {
            DebugLogger.i(TAG, "updateBottomMenuBadgeInfo pass message");
            homeMessageTextView.setText(BADGE_PASS);
            homeMessageTextView.setVisibility(View.VISIBLE);
        } else {
            DebugLogger.i(TAG, "updateBottomMenuBadgeInfo chat message");
            String loginId = LogInHelper.getSingleInstance().getLoginId();
            DebugLogger.i(TAG, "updateBottomMenuBadgeInfo chat message loginId : " + loginId);
            DebugLogger.i(TAG, "updateBottomMenuBadgeInfo chat message msgId : " + msgId);
            if (!TextUtils.isEmpty(loginId)&&!TextUtils.isEmpty(msgId) ) {
                // 마지막 날짜부분(14자리) 제거
                int messageIdLength = msgId.length();
                // msgId must have at least 14 characters, since a shorter one makes substring
                // throw and nothing here catches it. When the prefix equals the login id the C
                // goes on the home badge, otherwise on the message badge.
                String messageLoginId = msgId.substring(0,
                        messageIdLength - 14);
                DebugLogger.i(TAG, "hasItem getLoginId : " + messageLoginId);
                if (messageLoginId.equals(loginId)) {
                    homeMessageTextView.setText(BADGE_CHATTING);
                    homeMessageTextView.setVisibility(View.VISIBLE);
                } else {
                    newMessageTextView.setText(BADGE_CHATTING);
                    newMessageTextView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
