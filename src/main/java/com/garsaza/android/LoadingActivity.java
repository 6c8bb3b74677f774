/*
 * Runs the start-up splash: it makes sure a push registration id exists, waits one second, then
 * routes the user. A stored id or no network skips straight to the wait. Otherwise registration
 * runs under a non-cancelable progress dialog, and its result comes back through registerHandler.
 * After the wait, a logged-in user goes to HomeActivity. Otherwise an auto login is tried, and the
 * user ends at HomeActivity, LoginActivity or IntroActivity. The handler field is nulled in
 * onDestroy and also serves as a flag that the screen is gone. Being offline after the wait,
 * refusing or cancelling a retry, and Back all end the whole process.
 */
package com.garsaza.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.garsaza.android.gcm.PushNotiManager;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.utils.SharedPreferenceHelper;

public class LoadingActivity extends BaseActivity {

	private static final String TAG = "LoadingActivity";

	/**
	 * Delay in milliseconds before waitRunnable runs.
	 */
	public static final int INTRO_PAGE_DURATION = 1 * 1000;

	/**
	 * Posts waitRunnable; onDestroy removes the post and sets this to null, which registerHandler
	 * reads as the screen being destroyed.
	 */
	private Handler handler = new Handler();

	private ProgressDialog registProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_loading);

		registerPushNotiService();
	}

	/**
	 * An id is already stored: just wait. No id and offline: still wait, and waitRunnable ends the
	 * app if the network is still down. No id and online: register under a progress dialog.
	 */
	private void registerPushNotiService() {
		String alreadyRegId = SharedPreferenceHelper.getInstance()
				.getPushNotiRegId();

		if (!TextUtils.isEmpty(alreadyRegId)) {
			DebugLogger.i(TAG, "register PushNoti alreadyRegist : "
					+ alreadyRegId);
			startRunnable();
		} else {
			if (!isNetWorkConnectedAndShowDialog()) {
				startRunnable();
			} else {
				showProgressDialog();
				PushNotiManager.registerPushNotiService(this, registerHandler);
			}
		}
	}

	/**
	 * Reads the "result" string from the message bundle; only "regist_success" continues to the
	 * wait, and any other value offers a retry.
	 */
	private final Handler registerHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			DebugLogger.i(TAG, "register handleMessage");
			// onDestroy nulls handler: a result that arrives after it has no screen to go on from.
			if (handler == null) {
				return;
			}
			// Closes the dialog opened before registration began, on both outcomes.
			registProgressDialog.dismiss();
			final String result = msg.getData().getString("result");
			DebugLogger.i(TAG, "register handleMessage result : " + result);
			if (result.equals("regist_success")) {
				startRunnable();
			} else {
				// retry
				showRetryRegistration();
			}
		}
	};

	private void killMyProcess() {
		// Ends the whole app process, not only this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Yes runs registerPushNotiService again, which checks the stored id and the network afresh;
	 * No, Back or a tap outside the dialog ends the process.
	 */
	private void showRetryRegistration() {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.infomation));
		dialog.setMessage(getString(R.string.retry_connect));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				killMyProcess();
			}
		});
		dialog.setPositiveButton(getString(android.R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						registerPushNotiService();
					}
				});

		dialog.setNegativeButton(getString(android.R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						killMyProcess();
					}
				});

		dialog.show();
	}

	/**
	 * The dialog exists only after an online registration began, hence the null check.
	 */
	private boolean isProgressDialogShowing() {
		return (registProgressDialog != null && registProgressDialog
				.isShowing());
	}

	/**
	 * Creates a new indeterminate, non-cancelable dialog only when none is showing, and returns
	 * true when it made one.
	 */
	private boolean showProgressDialog() {
		boolean result = false;
		if (!isProgressDialogShowing()) {
			registProgressDialog = ProgressDialog.show(this,
					getString(R.string.infomation),
					getString(R.string.waiting), true, false);
			result = true;
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			// Removing the pending post keeps waitRunnable from starting screens after the
			// activity is destroyed.
			handler.removeCallbacks(waitRunnable);
			handler = null;
		}

		if (loginRequest != null) {
			// Cancels an auto login still in flight so its callbacks do not drive a destroyed
			// screen.
			loginRequest.cancel();
		}
	}

	private final Runnable waitRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isNetWorkConnected()) {
				Toast.makeText(LoadingActivity.this,
						getString(R.string.msg_check_network),
						Toast.LENGTH_SHORT).show();

				killMyProcess();

			} else {
				startNextActivity();
			}
		}
	};

	private void startRunnable() {
		handler.postDelayed(waitRunnable, INTRO_PAGE_DURATION);
	}

	private ServerRequest loginRequest;

	/**
	 * Routes the user after the wait: a logged-in user goes to HomeActivity, and otherwise an auto
	 * login decides among HomeActivity, LoginActivity and IntroActivity.
	 */
	private void startNextActivity() {
		// login request
		final boolean isLoggedIn = LogInHelper.getSingleInstance()
				.isLoggedIn();

		if (isLoggedIn) {
			startActivity(new Intent(this, HomeActivity.class));
			overridePendingTransition(0, 0);
			finish();
		} else {
			// request login
			loginRequest = LogInHelper.getSingleInstance().startAutoLogin(
					new LogInHelper.ILoginListener() {

						@Override
						public void loginSuccess() {
							ProgressDialogHelper.dismiss();
							loginRequest = null;
							startActivity(new Intent(LoadingActivity.this,
									HomeActivity.class));
							overridePendingTransition(0, 0);
							finish();
						}

						@Override
						public void loginFail(final String errorMessage) {
							ProgressDialogHelper.dismiss();
							loginRequest = null;
							// On failure this screen stays open beneath LoginActivity instead of
							// finishing.
							startActivityForResult(new Intent(
									LoadingActivity.this, LoginActivity.class),
									SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY);
							overridePendingTransition(0, 0);
						}
					});

			// A null request means no auto login was started, so the user goes to IntroActivity
			// and this screen closes.
			if (loginRequest == null) {
				startActivity(new Intent(this, IntroActivity.class));
				overridePendingTransition(0, 0);
				finish();
			} else {
				// start login process
				ProgressDialogHelper.show(this);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the registration dialog shows; otherwise the activity finishes and
		// the process is killed.
		if (isProgressDialogShowing()) {
			DebugLogger.i(TAG, "isProgressDialogShowing");
		} else {
			super.onBackPressed();
			killMyProcess();
		}
	}

	@Override
	public void loginWithLocalInfo() {
	}
}
