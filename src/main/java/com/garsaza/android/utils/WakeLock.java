/*
 * Keeps the screen on and can lift the keyguard, using process-wide static state. Acquiring
 * creates and holds a bright screen wake lock that also turns the screen on. If asked, it disables
 * the keyguard when that is showing and remembers that it did so. Releasing re-enables the
 * keyguard only in that case, then drops the wake lock.
 */
package com.garsaza.android.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

public class WakeLock {

	private static final String TAG = "WakeLock";

	private static KeyguardManager.KeyguardLock keyguardLock = null;
	private static PowerManager.WakeLock wakeLock = null;
	private static boolean isScreenLock = false;

	public static void acquireCpuWakeLock(Context context, boolean isKeyguardLock) {

		// Runs only while no lock is stored, so a second call neither adds another lock nor
		// changes the keyguard.
		if (wakeLock == null) {

			DebugLogger.e(TAG, "Acquiring cpu wake lock");

			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and
			// ON_AFTER_RELEASE keeps it on a little longer after release.
			wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, TAG);
			wakeLock.acquire();

			// For Lockscreen
			if (isKeyguardLock) {
				KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				keyguardLock = km.newKeyguardLock(TAG);
				if (km.inKeyguardRestrictedInputMode()) {
					// It is Keyguard Mode
					// Keyguard off
					keyguardLock.disableKeyguard();
					// Records that this class disabled the keyguard, so release restores it only
					// in that case.
					isScreenLock = true;
				} else
					isScreenLock = false;
			}
		}
	}

	public static void releaseCpuLock() {
		
		DebugLogger.e(TAG, "Releasing cpu wake lock");
		
		// Keyguard reactivate
		if (isScreenLock) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
			isScreenLock = false;
		}

		// The lock is released and cleared only while it is still held; otherwise the stored
		// reference is left as it is.
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}

	}

	public static boolean isWakeLocked() {
		return wakeLock != null && wakeLock.isHeld();
	}
}
