/*
 * Receives the push broadcast, passes the intent to GCMIntentService.runIntentInService so that a
 * service handles it, and reports RESULT_OK back to the broadcast.
 */
package com.garsaza.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsaza.android.utils.DebugLogger;

public class SerendipityPushNotiBroadCastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        DebugLogger.i("BTYPushNotiBroadCastReceiver", "onReceive");
        GCMIntentService.runIntentInService(context, intent);
        setResult(Activity.RESULT_OK, null /* data */, null /* extra */);
    }
}
