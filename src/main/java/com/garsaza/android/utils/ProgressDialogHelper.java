package com.garsaza.android.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garsaza.android.R;

/**
 * 앱 전체에서 하나만 쓰는 진행 다이얼로그. show 는 열려 있는 다이얼로그를 닫고 새로 열므로 겹치지 않고,
 * dismiss 는 아무것도 열려 있지 않아도 안전하다.
 */
public class ProgressDialogHelper {

	private static final String TAG = "ProgressDialogHelper";

	private static ProgressDialog progressDialog;

	public static void show(Context context) {
		show(context, true, null);
	}

	public static void show(Context context, boolean cancelable) {
		show(context, cancelable, null);
	}

	/**
	 * 취소 가능한 다이얼로그를 열고, 취소되면 listener 를 호출한다.
	 */
	public static void show(Context context, DialogInterface.OnCancelListener listener) {
		show(context, true, listener);
	}

	private static void show(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
		dismiss();
		progressDialog = ProgressDialog.show(context, null, context.getString(R.string.waiting), true, cancelable, listener);
	}

	public static void dismiss() {
		if (progressDialog != null) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 다이얼로그를 띄운 액티비티가 이미 종료된 경우
				DebugLogger.e(TAG, "dismiss : " + e.getMessage());
			}
			progressDialog = null;
		}
	}
}
