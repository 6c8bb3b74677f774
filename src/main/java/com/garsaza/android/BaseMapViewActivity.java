/*
 * Abstract base for map screens that gathers app-wide behaviour: entry in the shared activity
 * stack, local login, push notification handling, bottom-menu badges, ad view handling, network
 * checks and current-location lookup. Push notifications reach a listener registered with
 * PushNotiManager and are passed through a Handler to the UI thread, where a popup and the badges
 * are updated. The lifecycle methods work in pairs: onPause marks the app as backgrounded, clears
 * badges and deletes pending server messages, and the next onResume refreshes location, fetches
 * push messages again and redraws badges. onDestroy undoes what onCreate registered.
 */
package com.garsaza.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.google.android.maps.MapActivity;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.entry.PushItem;
import com.garsaza.android.gcm.IPushNotiReceiveListener;
import com.garsaza.android.gcm.PushNotiManager;
import com.garsaza.android.gcm.PushNotiMessage;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.ActivityStack;
import com.garsaza.android.utils.BadgeManager;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.GPSInfo;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.NetworkStater;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.worker.DeletePushMessageWorker;
import com.garsaza.android.worker.GetPushMessageWorker;

import java.util.ArrayList;

public abstract class BaseMapViewActivity extends MapActivity {

	private static final String TAG = "BaseMapViewActivity";

	private AdView adView;
	private boolean isAdViewVisibleGone = false;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread, where dialogs and views may be touched.
	 */
	private Handler pushNotiReceiveHandler = new Handler();
	private IPushNotiReceiveListener pushNotiReceiveListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added here and removed again in onDestroy, so the shared stack tracks this screen for
		// its whole life.
		ActivityStack.putActivity(this);
		loginWithLocalInfo();

		// Chat pushes are only logged. Other pushes are posted to the handler, so the popup and
		// the badge update run on the UI thread.
		pushNotiReceiveListener = new IPushNotiReceiveListener() {

			@Override
			public void onChattingMessageReceived(PushNotiMessage message) {
				DebugLogger.i(TAG, "onChattingMessageReceived");
			}

			@Override
			public void onPushNotiReceived(PushNotiMessage message) {
				DebugLogger.i(TAG, "onPushNotiReceived");
				if(pushNotiReceiveHandler != null) {
					pushNotiReceiveHandler.post(new Runnable() {
						
						@Override
						public void run() {
							showNewMessageArrivePopUp(message);
							updateBottomMenuBadgeInfo(message.getMsgType(), message.getMsgId());
						}
					});
				}
				
			}
		};
		PushNotiManager.setPushNotiReceiveListener(pushNotiReceiveListener);
	}

	/**
	 * Only messages flagged as new open a dialog. The confirm button has no listener, so it just
	 * closes the dialog.
	 */
	private void showNewMessageArrivePopUp(PushNotiMessage message) {
		if (message.isNewMessage()) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
			dlg.setTitle(R.string.infomation);
			dlg.setMessage(message.getNewMessageArriveNoticeMessage());
			dlg.setCancelable(true);
			dlg.setPositiveButton(R.string.confirm, null);
			dlg.create().show();
		}
	}

	@Override
	protected void onResume() {	
		super.onResume();
		// Set again on every resume, not only in onCreate, so this screen's listener is the
		// registered one whenever it is back in front after other screens set their own.
		PushNotiManager.setPushNotiReceiveListener(pushNotiReceiveListener);
		loadAdMob();

		// onPause sets this flag only when the whole app went to the background. Resetting it here
		// makes the location and push refresh run once, on the first resume after returning, and
		// not on moves between screens.
		if (SerendipityApplication.isAppBackground) {
			SerendipityApplication.isAppBackground = false;
			BaseActivity.requestLocationUpdate();
			requestGetPushMessage();
		}

		// Runs on every resume and redraws badges from what BadgeManager already holds. A
		// completed push fetch redraws them again with fresh data.
		initBottomMenuBadgeInfo();
	}

	public void loginWithLocalInfo() {
		if (!LogInHelper.getSingleInstance().isLoggedIn()) {
			LogInHelper.getSingleInstance().tryLocalLogin();
		}
	}

	public void setAdViewGone() {
		isAdViewVisibleGone = true;
	}

	/**
	 * Looks the ad view up on each resume and hides it. Screens whose layout lacks
	 * R.id.layout_admob get null and are skipped here and in the pause and destroy steps.
	 */
	private void loadAdMob() {
		adView = (AdView) findViewById(R.id.layout_admob);
		if (adView != null) {
			adView.setVisibility(AdView.GONE);
		}

	}

	private void pauseAdMob() {
		if (adView != null) {
			adView.stopLoading();

		}
	}

	private void destroyAdMob() {
		if (adView != null) {
			adView.destroy();
		}
	}

	/**
	 * Skipped when no login id is known, because the query needs userId. On success the returned
	 * items go through updateBadgeInfo and the bottom menu is redrawn. Failures are ignored, so
	 * the badges stay as they were.
	 */
	private void requestGetPushMessage() {
		DebugLogger.i(TAG, "requestGetPushMessage");
		String loginId = LogInHelper.getSingleInstance().getLoginId();
		
		if(!TextUtils.isEmpty(loginId)){
			String userIdParam = "?userId=" + loginId;
			GetPushMessageWorker worker = new GetPushMessageWorker();
			String url = "http://www.server.example/Serendip/getPush.php" + userIdParam;
			worker.request(url, new IServerRequestResultListener() {

				@Override
				public void onListFailed(ServerRequest request) {
				}

				@Override
				public void onListCompleted(ServerRequest request) {
					updateBadgeInfo(request);
					initBottomMenuBadgeInfo();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Passing 0 for both animations turns off the transition when leaving the screen.
		overridePendingTransition(0, 0);
	}

	private void initBottomMenuBadgeInfo() {
		DebugLogger.i(TAG, "initBottomMenuBadgeInfo");
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.layout_bottom_menu);
		BadgeManager.initBadgeViewText(rootLayout);
	}

	/**
	 * Each item's push type picks its badge bucket: "chat", "new" or "pass"; other types are
	 * skipped. A null or empty result list clears all badge info, while a null request changes
	 * nothing. For example, two "chat" items and one "new" item add two chat ids and one
	 * new-message id.
	 */
	private void updateBadgeInfo(ServerRequest request) {
		if (request != null) {
			ArrayList<PushItem> list = (ArrayList<PushItem>) request
					.getResult();
			if (list != null && list.size() != 0) {
				for (PushItem item : list) {
					String type = item.getPushType();
					String msgId = item.getMsgId();
					if (type.equals("chat")) {
						BadgeManager.addChattingMessageBadgeInfo(msgId);
					} else if (type.equals("new")) {
						BadgeManager.addNewMessageBadgeInfo(msgId);
					} else if (type.equals("pass")) {
						BadgeManager.addPassMessageBadgeInfo(msgId);
					}
				}
			} else {
				BadgeManager.clearBadgeInfo();
			}
		}
	}

	/**
	 * Updates the bottom menu from the type and id of the single pushed message instead of
	 * rebuilding from a fetched list.
	 */
	private void updateBottomMenuBadgeInfo(String msgType, String msgId) {
		DebugLogger.i(TAG, "updateBottomMenuBadgeInfo");
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.layout_bottom_menu);
		BadgeManager.updateBadgeViewText(rootLayout, msgType, msgId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseAdMob();

		// Badges are cleared and server-side pushes deleted only when the whole app leaves the
		// foreground, not when switching between its own screens. The flag set here tells the next
		// onResume to fetch fresh data.
		if (BaseActivity.isApplicationBroughtToBackground(this)) {
			SerendipityApplication.isAppBackground = true;
			requestDeletePushMessage();
		}
	}

	/**
	 * Local badge info is cleared before the delete request is sent, so the menu stops counting
	 * messages the server is being asked to drop.
	 */
	private void requestDeletePushMessage() {
		DebugLogger.i(TAG, "requestMessage");

		BadgeManager.clearBadgeInfo();

		DeletePushMessageWorker worker = new DeletePushMessageWorker();
		worker.request();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyAdMob();
		ActivityStack.removeActivity(this);
		// Unregistered here so pushes no longer reach this destroyed activity.
		PushNotiManager.removePushNotiReceiveListener(pushNotiReceiveListener);
		ImageHelper.getSingleInstance().cancelAllImageDownloadRequest();
	}

	/**
	 * Required by MapActivity; false reports that no route is shown on the map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * A cached last location is handed to listener at once. Without one, if location is switched
	 * off, the progress dialog is dismissed and a settings popup is shown. Otherwise a one-shot
	 * listener is added and then a single update is requested. That listener removes itself on its
	 * first callback, and a null location shows the error popup instead of calling listener. A
	 * null listener is allowed and simply receives nothing.
	 */
	public void requestCurrentLocation(final GPSInfo.ILocationChangedListener listener) {
		final GPSInfo gpsInfo = GPSInfo.getSingleInstance();

		if (gpsInfo.getLastLocation() == null) {
			if (!gpsInfo.checkUserLocationOnOff()) {
				ProgressDialogHelper.dismiss();
				showUseMyLocationSettingPopup();
			} else {
				gpsInfo.addLocationChangeListener(new GPSInfo.ILocationChangedListener() {

					@Override
					public void onLocationChanged(Location location) {
						gpsInfo.removeLocationChangeListener(this);
						if (location == null) {
							ProgressDialogHelper.dismiss();
							showGPSInfoReceiveError();
						} else if (listener != null)
							listener.onLocationChanged(location);
					}
				});

				gpsInfo.requestSingleLocationUpdate();
			}
		} else {
			if (listener != null)
				listener.onLocationChanged(gpsInfo.getLastLocation());
		}
	}

	// 위치정보를 수신하지 못하였을경우 에러 팝업
	private void showGPSInfoReceiveError() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(BaseMapViewActivity.this);
		dlg.setTitle(getString(R.string.infomation));
		dlg.setMessage(getString(R.string.message_gps_not_receive));
		dlg.setCancelable(true);
		dlg.setPositiveButton(getString(R.string.confirm), null);
		dlg.create().show();
	}

	// 위치 기능을 켜지 않았을경우 팝업
	private void showUseMyLocationSettingPopup() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(BaseMapViewActivity.this);
		dlg.setTitle(getString(R.string.infomation));
		dlg.setMessage(getString(R.string.use_my_location_setting_need));
		dlg.setCancelable(true);
		dlg.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system location-source settings so the user can turn location
						// on before trying again.
						Intent localeIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(localeIntent);
						overridePendingTransition(0, 0);
					}
				});
		dlg.setNegativeButton(getString(R.string.cancel), null);
		dlg.create().show();
	}

	public boolean isNetWorkConnected() {
		return NetworkStater.getInstance().isNetworkConnected();
	}
	
	/**
	 * Returns false and shows the network-check popup when offline, so callers can stop on false
	 * without showing anything themselves.
	 */
	public boolean isNetWorkConnectedAndShowDialog(){
		boolean ret = true;
		
		if(!isNetWorkConnected()){
			showAlertOkPopup(R.string.msg_check_network);
			ret = false;
		}
		
		return ret;
	}

	public void showAlertOkPopup(int message){
		AlertDialog.Builder dlg = new AlertDialog.Builder(BaseMapViewActivity.this);
		dlg.setTitle(R.string.infomation);
        dlg.setMessage(getString(message));
        dlg.setCancelable(true);
        dlg.setPositiveButton(R.string.confirm, null);
        dlg.create().show();
	}
}
