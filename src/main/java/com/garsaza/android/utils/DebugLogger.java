/*
 * Logs through android.util.Log only when BuildConfig.DEBUG is true; in release builds both
 * methods do nothing.
 */
package com.garsaza.android.utils;

import android.util.Log;

import com.garsaza.android.BuildConfig;

/**
 * 디버그 빌드에서만 android.util.Log 로 로그를 남긴다.
 */
public class DebugLogger {

	public static final boolean IS_DEBUG = BuildConfig.DEBUG;

	public static void i(String tag, String msg) {
		if (IS_DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (IS_DEBUG) {
			Log.e(tag, msg);
		}
	}
}
