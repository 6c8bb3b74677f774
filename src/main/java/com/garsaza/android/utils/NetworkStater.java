/*
 * Lazily created singleton that reports whether the active network is connected, reading the
 * connectivity service from the application context on each call.
 */
package com.garsaza.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garsaza.android.SerendipityApplication;

/**
 * 네트워크 연결 상태를 확인한다. (필요 권한 : ACCESS_NETWORK_STATE)
 */
public class NetworkStater {

	private static NetworkStater instance;

	public static NetworkStater getInstance() {
		if (instance == null) {
			instance = new NetworkStater();
		}
		return instance;
	}

	private NetworkStater() {
	}

	/**
	 * @return 활성 네트워크가 연결되어 있으면 true
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) SerendipityApplication.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and a missing active network both count as not connected.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
