/*
 * Handles Google Cloud Messaging broadcasts on an IntentService worker thread. runIntentInService
 * takes a shared partial wake lock and starts the service, and onHandleIntent routes registration
 * results and incoming messages, releasing that lock when done. Registration outcomes update the
 * stored registration id in SharedPreferenceHelper and are reported under the RESULT key to the
 * Handler exposed by PushNotiManager. Received messages are handed to a new PushNotiManager.
 */
package com.garsaza.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.garsaza.android.SerendipityApplication;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.SharedPreferenceHelper;

/*
 * Error codes the GCM server may return instead of a registration_id:
 *
 * - ACCOUNT_MISSING
 * - AUTHENTICATION_FAILED
 * - INVALID_PARAMETERS
 * - INVALID_SENDER
 * - PHONE_REGISTRATION_ERROR
 * - SERVICE_NOT_AVAILABLE
 * */

public class GCMIntentService extends IntentService {

    private static final String ACTION_GCM_RECEIVE_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    private static final String ACTION_GCM_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

    private static final String TAG = "GCMIntentService";

    private static final String SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
    private static final String ACCOUNT_MISSING = "ACCOUNT_MISSING";
    private static final String AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
    private static final String INVALID_SENDER = "INVALID_SENDER";

    private static final String PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";
    private static final String INVALID_PARAMETERS = "INVALID_PARAMETERS";

    private static final String TAG_WAKE_LOCK = "myGCMIntentServiceWakeLock";
    /**
     * Guards lazy creation of the single wake lock that runIntentInService and onHandleIntent
     * share across calls.
     */
    private static final Object LOCK = GCMIntentService.class;
    private static PowerManager.WakeLock sWakeLock;

    /**
     * Bundle key for registration outcomes: its value is RESULT_REGIST_SUCCESS on success, or the
     * raw error code on failure.
     */
    public static final String RESULT = "result";
    public static final String RESULT_REGIST_SUCCESS = "regist_success";
    public static final String RESULT_REGIST_FAIL = "regist_fail";

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DebugLogger.i(TAG, "onHandleIntent");

        try {
            String action = intent.getAction();
            if (action.equals(ACTION_GCM_REGISTRATION)) {
                DebugLogger.i(TAG, "onHandleIntent ACTION_GCM_REGISTRATION");
                handleRegistration(intent);
            } else if (action.equals(ACTION_GCM_RECEIVE_MESSAGE)) {
                DebugLogger.i(TAG, "onHandleIntent ACTION_GCM_RECEIVE_MESSAGE");
                handleMessage(intent);
            }
        } finally {

            // Pairs with the acquire in runIntentInService. Wake locks count references by
            // default, so each started intent must release exactly once, and doing it in finally
            // means a throwing handler still releases. This expects every intent to have come
            // through runIntentInService, which creates and acquires the lock.
            synchronized (LOCK) {
                sWakeLock.release();
            }

        }
    }

    /**
     * Must be called for each GCM intent before the service sees it. The lock is created once
     * under LOCK and acquired on every call, and the intent is retargeted to this class so
     * startService delivers it here.
     */
    static void runIntentInService(Context context, Intent intent) {
        DebugLogger.i(TAG, "runIntentInService");

        synchronized (LOCK) {
            if (sWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG_WAKE_LOCK);
            }
        }
        sWakeLock.acquire();
        intent.setClassName(context, GCMIntentService.class.getName());
        context.startService(intent);
    }

    /**
     * Checks extras in priority order: a non-empty registration_id wins over unregistered, which
     * wins over error. When all three are empty, nothing is stored or reported.
     */
    private void handleRegistration(final Intent intent) {
        DebugLogger.i(TAG, "handleRegistration");

        String registrationId = intent.getStringExtra("registration_id");
        String error = intent.getStringExtra("error");
        String unregistered = intent.getStringExtra("unregistered");

        DebugLogger.i(TAG, "handleRegistration registrationId : " + registrationId);
        DebugLogger.i(TAG, "handleRegistration error : " + error);
        DebugLogger.i(TAG, "handleRegistration unregistered : " + unregistered);

        if (!TextUtils.isEmpty(registrationId)) {
            processRegistrationSuccess(registrationId);
        } else if (!TextUtils.isEmpty(unregistered)) {
            processUnRegistration(unregistered);
        } else if (!TextUtils.isEmpty(error)) {
            processError(error);
        }
    }

    private void processRegistrationSuccess(final String regId) {
        // Stores the id before notifying, so a handler reacting to success can already read it.
        SharedPreferenceHelper.getInstance().setPushNotiRegId(regId);

        // regist callback activity 로 결과 전송
        Handler registHandler = PushNotiManager.getRegisterHandler();
        // With no registered Handler the id is still saved, but no one is notified.
        if (null != registHandler) {
            Message message = registHandler.obtainMessage();

            Bundle resultBundle = new Bundle();
            resultBundle.putString(RESULT, RESULT_REGIST_SUCCESS);

            message.setData(resultBundle);

            DebugLogger.i(TAG, "registHandler.sendMessage(message)");

            registHandler.sendMessage(message);
        }

    }

    /**
     * Clears the stored id only if one exists; the unregistered value itself is not used.
     */
    private void processUnRegistration(final String unregistered) {
        String registerId = SharedPreferenceHelper.getInstance().getPushNotiRegId();

        if (!TextUtils.isEmpty(registerId)) {
            SharedPreferenceHelper.getInstance().setPushNotiRegId("");
        }
    }

    private void processError(String error) {
        if (SERVICE_NOT_AVAILABLE.equals(error)) {

        } else if (ACCOUNT_MISSING.equals(error)) {

        } else if (AUTHENTICATION_FAILED.equals(error)) {

        } else if (INVALID_SENDER.equals(error)) {

        } else if (PHONE_REGISTRATION_ERROR.equals(error)) {

        } else if (INVALID_PARAMETERS.equals(error)) {

        }

        // Ensures the handler always receives a non-empty RESULT value.
        if (TextUtils.isEmpty(error)) {
            error = "error";
        }

        DebugLogger.i(TAG, "regist error : " + error);

        Handler registHandler = PushNotiManager.getRegisterHandler();
        if (null != registHandler) {
            Message message = registHandler.obtainMessage();

            Bundle resultBundle = new Bundle();
            // Sends the raw error code, for example SERVICE_NOT_AVAILABLE, so receivers tell
            // failure from success by comparing against RESULT_REGIST_SUCCESS.
            resultBundle.putString(RESULT, error);

            message.setData(resultBundle);

            registHandler.sendMessage(message);
        }

    }

    private void handleMessage(final Intent intent) {
        DebugLogger.i(TAG, "handleMessage");

        // Uses the application context rather than the service; when that context is null, the
        // message is dropped after only a log line.
        Context context = SerendipityApplication.getContext();
        if (context == null) {
            DebugLogger.e(TAG, "handleMessage context == null");
        } else {
            PushNotiManager pushNotiManager = new PushNotiManager(context);
            pushNotiManager.processPushNotiMessage(context, intent);
        }
    }


}
