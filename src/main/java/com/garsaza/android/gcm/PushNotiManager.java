/*
 * Turns incoming push intents into status-bar notifications, badge entries and in-app callbacks,
 * and asks the C2DM service to register or unregister the device. processPushNotiMessage parses
 * the intent into a PushNotiMessage and drops it when no login is saved or when a non-pass message
 * names another member as receiver. Otherwise it records a badge, posts one notification under a
 * fixed id and, while the app is in the foreground, hands the message to the listener. The
 * listener and the registration Handler are static, so every instance shares them; an instance
 * holds only a Context. removeNotification cancels the same fixed id that notify uses.
 */
package com.garsaza.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;

import com.garsaza.android.HomeActivity;
import com.garsaza.android.NewMessageActivity;
import com.garsaza.android.R;
import com.garsaza.android.SerendipityConstants;
import com.garsaza.android.chatting.ChattingHelper;
import com.garsaza.android.chatting.ChattingRoomActivity;
import com.garsaza.android.utils.ApplicationManageUtil;
import com.garsaza.android.utils.BadgeManager;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.SharedPreferenceHelper;

public class PushNotiManager {
    
    private static final String TAG = "PushNotiManager";

    private final Context mContext;

    public static final String EXTRA_START_FROM_NOTI = "EXTRA_START_FROM_NOTI";
    public static final String EXTRA_MESSAGE_TYPE = "EXTRA_MESSAGE_TYPE";
    public static final String EXTRA_RECEIVE_MEMBER_ID = "EXTRA_RECEIVE_MEMBER_ID";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    public static final int NOTIFICATION_ID_PUSH_MESSAGE = 1111;

    private static final String APP_NAME = "app";

    /**
     * One listener shared by all instances. The static methods at the end set and clear it, and
     * postPushNotiMessage reads it; while it is null, foreground messages are only logged.
     */
    private static IPushNotiReceiveListener pushNotiReceiveListener;

    /**
     * Handler passed to registerPushNotiService, kept for other code to fetch through
     * getRegisterHandler; nothing here posts to it.
     */
    private static Handler registHandler = null;

    public static Handler getRegisterHandler() {
        return registHandler;
    }

    /**
     * Stores the handler before starting the request, replacing any earlier one, then uses a
     * throwaway instance to send it.
     */
    public static void registerPushNotiService(Context context, Handler handler) {        
        DebugLogger.i(TAG, "register PushNoti");
        registHandler = handler;
        new PushNotiManager(context).regist();
    }

    public static void unRegisterPushNotiService(Context context) {
        DebugLogger.i(TAG, "register PushNoti");
        new PushNotiManager(context).unRegister();
    }

    public PushNotiManager(Context context) {
        mContext = context;
    }

    /**
     * The app extra carries a broadcast PendingIntent that identifies this package to the C2DM
     * service, and the sender extra names the sender id; no result comes back through this call.
     */
    public void regist() {
        final Intent registrationIntent = new Intent(
                "com.google.android.c2dm.intent.REGISTER");
        registrationIntent.putExtra(APP_NAME, PendingIntent.getBroadcast(
                mContext, 0, new Intent(), 0));
        registrationIntent.putExtra("sender",
                "YOUR_GCM_SENDER_ID");

        mContext.startService(registrationIntent);
    }

    /**
     * Same request shape as regist, but with the UNREGISTER action and no sender extra.
     */
    public void unRegister() {
        DebugLogger.i(TAG, "unRegister");
        
        final Intent unregIntent = new Intent(
                "com.google.android.c2dm.intent.UNREGISTER");
        unregIntent.putExtra(APP_NAME, PendingIntent.getBroadcast(mContext, 0,
                new Intent(), 0));

        mContext.startService(unregIntent);
    }

    public void processPushNotiMessage(final Context context,
            final Intent intent) {
        DebugLogger.i(TAG, "processPushNotiMessage");
        // Set before any check, so the refresh flag is raised even for messages dropped below.
        SerendipityConstants.isMessageRefresh = true;
        final PushNotiMessage pushNotiMessage = PushNotiMessage
                .parseMessage(intent);
        // parseMessage returns null when a non-pass type lacks a sender or receiver id.
        if (pushNotiMessage == null) {
            DebugLogger.e(TAG, "processPushNotiMessage pushNotiMessage is null");
            return;
        }

        String savedLoginInfo = SharedPreferenceHelper.getInstance()
                .getLoginInfo();
        DebugLogger.e(TAG, "processPushNotiMessage saved loginInfo exists : "
                + !TextUtils.isEmpty(savedLoginInfo));
        // Without a saved login nothing is badged, notified or posted.
        if (TextUtils.isEmpty(savedLoginInfo)) {
            return;
        }
        try {
            // The login info is read as comma-separated with the member id first; "42,xyz" gives
            // "42", so a chat for member 7 is dropped. Pass messages and messages with an empty
            // type skip this receiver check. Any exception drops the message, for example info
            // made only of commas, which splits to an empty array.
            String myLoginId = savedLoginInfo.split(",")[0];
            if (!TextUtils.isEmpty(pushNotiMessage.getMsgType())
                    && !pushNotiMessage.getMsgType().equals(
                            PushNotiMessage.MSGTYPE_PASS)
                    && !myLoginId.equals(pushNotiMessage.getReceiveMemberId())) {
                return;
            }
        } catch (final Exception e) {
            return;
        }
        DebugLogger.e(TAG,
                "push receiveId : " + pushNotiMessage.getReceiveMemberId());

        // Is now app foreground?
        final boolean isAppForeground = ApplicationManageUtil
                .isAppForeGround();
        DebugLogger.e(TAG, "processPushNotiMessage isAppForeground :  "
                + isAppForeground);

        // Only a chat for the room now open turns this off.
        boolean shouldNotify = true;

        final String msgType = pushNotiMessage.getMsgType();

        final String msgID = pushNotiMessage.getMsgId();
        boolean isMessageCurrentChattingRoom = false;

        // Messages lacking a type or an id get no badge, notification or callback.
        if (!TextUtils.isEmpty(msgType) && !TextUtils.isEmpty(msgID)) {
            DebugLogger.e(TAG,
                    "processPushNotiMessage pushNotiMessage msgType : "
                            + msgType);

            if (msgType.equals(PushNotiMessage.MSGTYPE_CHAT)) {
                // A chat for the room now open gets neither a badge nor a notification, only the
                // chat callback below.
                isMessageCurrentChattingRoom = ChattingHelper
                        .getInstance()
                        .isMessageCurrentChattingRoom(
                                pushNotiMessage.getSendMemberId(),
                                pushNotiMessage.getReceiveMemberId());
                if (!isMessageCurrentChattingRoom) {
                    BadgeManager.addChattingMessageBadgeInfo(msgID);
                } else {
                    shouldNotify = false;
                }
            } else if (msgType.equals(PushNotiMessage.MSGTYPE_NEW)) {
                BadgeManager.addNewMessageBadgeInfo(msgID);
            } else if (msgType.equals(PushNotiMessage.MSGTYPE_PASS)) {
                BadgeManager.addPassMessageBadgeInfo(msgID);
            }

            if (shouldNotify) {
                notifyPushNotification(context, pushNotiMessage);
            }

            // Callbacks go out only in the foreground, while the notification above is posted
            // either way.
            if (isAppForeground) {
                postPushNotiMessage(isMessageCurrentChattingRoom,
                        pushNotiMessage);
            }
        } else {
            DebugLogger
                    .e(TAG,
                            "processPushNotiMessage pushNotiMessage msgType is null");
        }
    }

    /**
     * Routes a chat for the open room to onChattingMessageReceived and every other message to
     * onPushNotiReceived.
     */
    private void postPushNotiMessage(boolean isCurrentChattingRoom,
            PushNotiMessage pushNotiMessage) {
        if (pushNotiReceiveListener != null) {
            if (isCurrentChattingRoom) {
                pushNotiReceiveListener.onChattingMessageReceived(pushNotiMessage);
            } else {
                pushNotiReceiveListener.onPushNotiReceived(pushNotiMessage);
            }
        } else {
            DebugLogger.e(TAG,
                    "postPushNotiMessage pushNotiReceiveListener == null");
        }
    }

    @SuppressWarnings("deprecation")
    private void notifyPushNotification(final Context context,
            final PushNotiMessage pushNotiMessage) {
        final String pushMessage = pushNotiMessage.getMessage();

        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The message text is both the ticker and the body; getMessage falls back to type and id
        // when the text is empty.
        Notification notification = new Notification(R.drawable.icon,
                pushMessage, System.currentTimeMillis());

        CharSequence contentTitle = context.getString(R.string.app_name);
        CharSequence contentText = pushMessage;

        Intent notificationIntent = getNotificationIntent(context,
                pushNotiMessage);
        // A type with no screen to open gets no notification.
        if (notificationIntent == null) {
            return;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means that, for the same target screen, each
        // push overwrites the extras of the earlier pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, contentTitle, contentText,
                pendingIntent);

        notification.defaults = getEffect(context);
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // The fixed id makes each push replace the one already shown, so at most one of these is
        // visible.
        notificationManager.notify(NOTIFICATION_ID_PUSH_MESSAGE, notification);

    }

    /**
     * Cancels what notifyPushNotification posted, since both use the same id.
     */
    public static void removeNotification(Context context) {
        final NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID_PUSH_MESSAGE);
    }

    /**
     * Maps new to NewMessageActivity, pass to HomeActivity and chat to ChattingRoomActivity, and
     * returns null for any other type. msgType must not be null here; processPushNotiMessage
     * checks this before calling.
     */
    public static Intent getNotificationIntent(Context context,
            PushNotiMessage pushNotiMessage) {
        Intent notificationIntent = null;

        final String msgType = pushNotiMessage.getMsgType();

        DebugLogger.i(TAG, "getNotificationIntent msgType : " + msgType);

        if (msgType.equals(PushNotiMessage.MSGTYPE_NEW)) {
            notificationIntent = new Intent(context, NewMessageActivity.class);
        } else if (msgType.equals(PushNotiMessage.MSGTYPE_PASS)) {
            notificationIntent = new Intent(context, HomeActivity.class);
        } else if (msgType.equals(PushNotiMessage.MSGTYPE_CHAT)) {
            notificationIntent = new Intent(context,
                    ChattingRoomActivity.class);
        } else {
            DebugLogger.e(TAG, "getNotificationIntent msgType is null");
            return null;
        }

        // All three targets get the same extras, including the chat-room keys, plus a flag marking
        // the launch as coming from a notification.
        notificationIntent.putExtra(ChattingRoomActivity.EXTRA_FRIENDS_NAME,
                pushNotiMessage.getSendMemberName());
        notificationIntent.putExtra(
                ChattingRoomActivity.EXTRA_FRIENDS_MEMBER_ID,
                pushNotiMessage.getSendMemberId());
        notificationIntent.putExtra(ChattingRoomActivity.EXTRA_MESSAGE_ID,
                pushNotiMessage.getMsgId());

        notificationIntent.putExtra(EXTRA_MESSAGE_TYPE,
                pushNotiMessage.getMsgType());
        notificationIntent.putExtra(EXTRA_RECEIVE_MEMBER_ID,
                pushNotiMessage.getReceiveMemberId());
        notificationIntent.putExtra(EXTRA_MESSAGE, pushNotiMessage.getMessage());
        notificationIntent.putExtra(EXTRA_START_FROM_NOTI, true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return notificationIntent;
    }

    @SuppressWarnings("deprecation")
    private int getEffect(Context context) {
        int effect = 0;

        // 소리 사용 여부
        AudioManager manager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            switch (manager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                effect = Notification.DEFAULT_SOUND;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                effect = Notification.DEFAULT_VIBRATE;
                break;
            default:
                break;
            }
        }
        return effect;
    }

    /**
     * Replaces any listener set earlier, so only one screen receives callbacks at a time.
     */
    public static void setPushNotiReceiveListener(
            IPushNotiReceiveListener pushNotiReceiveListener) {
        PushNotiManager.pushNotiReceiveListener = pushNotiReceiveListener;
    }

    /**
     * Stops the callbacks only while the given listener is the one held, so a screen that goes
     * away keeps the listener of a screen set after it.
     */
    public static void removePushNotiReceiveListener(
            IPushNotiReceiveListener pushNotiReceiveListener) {
        if (PushNotiManager.pushNotiReceiveListener == pushNotiReceiveListener) {
            PushNotiManager.pushNotiReceiveListener = null;
        }
    }
}
