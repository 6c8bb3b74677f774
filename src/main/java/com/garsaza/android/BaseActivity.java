/*
 * Provides the common base for the app's screens, sharing state with the rest of the app through
 * ActivityStack, PushNotiManager, BadgeManager and the static
 * SerendipityApplication.isAppBackground flag. onCreate registers the screen and a push listener
 * whose callbacks are posted to a handler to show a notice, update bottom-menu badges and call the
 * refreshListView and updateChattingList hooks that subclasses override. onPause marks the app as
 * backgrounded when another app's activity is on top, and the next onResume then sends one
 * location update and fetches pending pushes to rebuild the badges. initBottomButton wires the
 * bottom menu and a photo panel; album and camera results come back through onActivityResult, are
 * resized and rotated by EXIF, and open MakeMessageActivity. Dialogs are created from showDialog
 * ids that are string resource ids.
 */
package com.garsaza.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdView;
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
import com.garsaza.android.utils.ImageUtil;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.NetworkStater;
import com.garsaza.android.utils.SharedPreferenceHelper;
import com.garsaza.android.utils.TempDataManager;
import com.garsaza.android.worker.DeletePushMessageWorker;
import com.garsaza.android.worker.GetPushMessageWorker;
import com.garsaza.android.worker.LocationUpdateWorker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 일정이상 레이아웃을 구성하는 뷰들의 부모화면으로서 공통적으로 사용하는 메소드를 포함한다.
 */
public abstract class BaseActivity extends Activity {

	private static final String TAG = "BaseActivity";
	/**
	 * Each dialog id is the string resource id of its message, so getDialog can pass the id
	 * straight to setMessage; the start-location id has no case in getDialog, so onCreateDialog
	 * hands it to the superclass.
	 */
	public static final int DIALOG_NETWORK_NOT_CONNECTED = R.string.msg_check_network;
	public static final int DIALOG_FAIL_DELETE_ACCOUNT = R.string.msg_error_delete_account;
	public static final int DIALOG_NEED_LOGIN = R.string.msg_login_require;
	public static final int DIALOG_SELECT_MESSAGE_START_LOCATION = R.string.msg_select_message_start_location;

	/**
	 * Indexes for initBottomButton; there is no value 2, and any index without a case leaves every
	 * menu button unselected.
	 */
	public static final int MENU_HOME = 0;
	public static final int MENU_INTEREST = 1;
	public static final int MENU_NEW = 3;
	public static final int MENU_SETTING = 4;

	/**
	 * Camera output file name; startCamera creates it under SerendipityApplication.DIR_IMAGES and
	 * the camera result reads it back from that directory.
	 */
	private static final String TEMP_PHOTO_FILE = "temp.jpg";

	/**
	 * Photo source panel (album or camera) found in initBottomButton; it stays null until that
	 * method runs.
	 */
	private LinearLayout makeMessageLayout;

	/**
	 * Static, so the double-back exit window is shared by every screen of this class; onResume
	 * resets it so a window opened on one screen does not carry over.
	 */
	private static boolean exitToastVisible = false;

	private boolean isAdViewVisibleGone = false;

	private AdView adView;

	// 푸시알림 메시지 수신
	private Handler pushNotiReceiveHandler = new Handler();
	/**
	 * Created in onCreate and handed to PushNotiManager; its callbacks do their dialog and view
	 * work through pushNotiReceiveHandler, which was constructed with the activity, rather than on
	 * the caller's thread.
	 */
	private IPushNotiReceiveListener pushNotiReceiveListener;
	/**
	 * Shared by all instances and one-shot: on the first callback it removes itself from GPSInfo,
	 * so it reacts to one fix per registration made in requestLocationUpdate.
	 */
	private static final GPSInfo.ILocationChangedListener locationChangedListener = new GPSInfo.ILocationChangedListener() {

		@Override
		public void onLocationChanged(Location location) {
			GPSInfo gpsInfo = GPSInfo.getSingleInstance();
			gpsInfo.removeLocationChangeListener(locationChangedListener);

			// A null fix sends nothing; the listener is already removed, so another
			// requestLocationUpdate is needed to try again.
			if (location != null) {
				DebugLogger.i("test", "requestLocationUpdate request start");
				// 위치정보 업데이트
				LocationUpdateWorker worker = new LocationUpdateWorker();
				String userId = "?userid=" + LogInHelper.getSingleInstance().getLoginId();
				String latitude = "&latitude=" + location.getLatitude();
				String longitude = "&longitude=" + location.getLongitude();
				String deviceToken = "&deviceToken=" + SharedPreferenceHelper.getInstance().getPushNotiRegId();
				// Parameters are appended in this order, e.g. login id abc at 37.5, 127.0 gives
				// ?userid=abc&latitude=37.5&longitude=127.0&deviceToken= followed by the stored
				// push registration id.
				StringBuilder url = new StringBuilder("http://www.serendipity-server.example/Serendip/locationupdate.php")
						.append(userId).append(latitude).append(longitude).append(deviceToken);
				// A null listener means the server's reply is not handled here.
				worker.request(url.toString(), null);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLogger.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		// 액티비티 스텍 관리에 액티비티 추가.
		ActivityStack.putActivity(this);

		// Runs on every screen creation, so a stored login is tried before any menu or push
		// handling needs it.
		loginWithLocalInfo();

		// 푸쉬알림 등록
		pushNotiReceiveListener = new IPushNotiReceiveListener() {

			@Override
			public void onPushNotiReceived(final PushNotiMessage message) {
				DebugLogger.i(TAG, "onPushNotiReceived");
				if (pushNotiReceiveHandler != null) {
					// The notice shows only for new messages, while the badge update and the
					// refresh hook run for every push.
					pushNotiReceiveHandler.post(new Runnable() {
						@Override
						public void run() {
							// 새로운 메시지가 왔다는 알림을 표시해준다.
							showNewMessageArrivePopUp(message);
							// 하단 메뉴 뱃지 정보를 업데이트한다.
							updateBottomMenuBadgeInfo(message.getMsgType(), message.getMsgId());
							refreshListView();
						}
					});
				}
			}

			@Override
			public void onChattingMessageReceived(final PushNotiMessage message) {
				DebugLogger.i(TAG, "updateChattingList");
				if (pushNotiReceiveHandler != null) {
					pushNotiReceiveHandler.post(new Runnable() {
						@Override
						public void run() {
							updateChattingList();
						}
					});
				}
			}
		};
		// Registered again in onResume and removed in onDestroy.
		PushNotiManager.setPushNotiReceiveListener(pushNotiReceiveListener);
	}

	private void showNewMessageArrivePopUp(PushNotiMessage message) {
		// Other push types are reflected only through badges and the list refresh.
		if (message.isNewMessage()) {
			Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.infomation);
			builder.setMessage(message.getNewMessageArriveNoticeMessage());
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.confirm, null);
			builder.create().show();
		}
	}

	/**
	 * 로그인 상태가 아니면 로컬에 저장된 정보로 로그인을 시도한다.
	 */
	public void loginWithLocalInfo() {
		if (!LogInHelper.getSingleInstance().isLoggedIn()) {
			LogInHelper.getSingleInstance().tryLocalLogin();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registering on every resume points PushNotiManager back at this screen's listener
		// after another screen registered its own.
		PushNotiManager.setPushNotiReceiveListener(pushNotiReceiveListener);
		exitToastVisible = false;
		// Looks the ad view up again on each resume so pauseAdMob and destroyAdMob act on this
		// layout's view; the view is kept hidden.
		loadAdMob();

		DebugLogger.i(TAG, "isAppBackground onResume : " + SerendipityApplication.isAppBackground);
		// True only when onPause saw another app's activity on top, so returning from the
		// background, not switching between this app's screens, triggers the location update and
		// push fetch; the flag is cleared first so later resumes skip them.
		if (SerendipityApplication.isAppBackground) {
			SerendipityApplication.isAppBackground = false;
			// 위치정보 update
			requestLocationUpdate();

			// 서버에 새로운 푸시메시지를 요청한다.
			requestGetPushMessage();
		}

		// 하단 메뉴 뱃지 정보 표시한다.
		initBottomMenuBadgeInfo();

		// Called on every resume; the base version only logs, and subclasses override it to reload
		// their lists.
		refreshListView();
	}

	/**
	 * AdView visible Gone 여부를 설정합니다.
	 */
	public void setAdViewGone() {
		isAdViewVisibleGone = true;
	}

	/**
	 * AdMob 뷰를 숨긴다.
	 */
	private void loadAdMob() {
		// findViewById returns null on layouts without this view, hence the null checks here and
		// in pauseAdMob and destroyAdMob.
		adView = (AdView) findViewById(R.id.layout_admob);
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	/**
	 * AdMob 요청을 중지한다.
	 */
	private void pauseAdMob() {
		if (adView != null) {
			adView.stopLoading();
		}
	}

	/**
	 * AdMob을 파괴한다.
	 */
	private void destroyAdMob() {
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		DebugLogger.i(TAG, "isAppBackground onPause : " + SerendipityApplication.isAppBackground);
		// Checked after super.onPause. Example: pressing Home puts the launcher's task on top, its
		// package differs, so the flag is set, local badges are cleared and the server is asked to
		// delete pushes, and the next onResume fetches them again.
		if (isApplicationBroughtToBackground(this)) {
			SerendipityApplication.isAppBackground = true;
			// 푸시 메시지 삭제를 요청한다.
			requestDeletePushMessage();
		}
		DebugLogger.i(TAG, "isAppBackground onPause 2 : " + SerendipityApplication.isAppBackground);
		pauseAdMob();
	}

	/**
	 * 서버에 새로운 푸시메시지 목록을 요청한다.
	 * 
	 */
	private void requestGetPushMessage() {
		DebugLogger.i(TAG, "requestGetPushMessage");
		String userId = LogInHelper.getSingleInstance().getLoginId();
		// No request is made without a login id, because the query is built from it.
		if (!TextUtils.isEmpty(userId)) {
			String userIdQuery = "?userId=" + userId;
			GetPushMessageWorker worker = new GetPushMessageWorker();
			StringBuilder url = new StringBuilder("http://www.serendipity-server.example/Serendip/getPush.php").append(userIdQuery);
			// Failures are ignored, leaving the badge state as onPause left it.
			worker.request(url.toString(), new IServerRequestResultListener() {
				@Override
				public void onListFailed(ServerRequest request) {
				}

				@Override
				public void onListCompleted(ServerRequest request) {
					// The badge store is rebuilt before the bottom-menu badge views are redrawn,
					// so the views show the fetched list.
					updateBadgeInfo(request);
					// 하단 메뉴 뱃지 정보 초기화
					initBottomMenuBadgeInfo();
				}
			});
		}
	}

	/**
	 * 수신한 푸시메시지 정보를 기반으로 신규메시지 및 쪽지함 메시지 뱃지 정보를 업데이트한다.
	 * 
	 * @param request
	 *            푸시 메시지 리스트 결과.
	 */
	private void updateBadgeInfo(ServerRequest request) {
		DebugLogger.i(TAG, "updateBadgeInfo");
		if (request != null) {
			// 현재까지 저장된 뱃지 정보 리스트를 클리어한다.
			BadgeManager.clearBadgeInfo();

			// The worker's result is cast to a PushItem list; a null or empty list leaves the
			// badges cleared.
			ArrayList<PushItem> pushList = (ArrayList<PushItem>) request.getResult();
			if (pushList == null || pushList.size() == 0) {
				DebugLogger.i(TAG, "updateBadgeInfo 0");
			} else {
				for (PushItem item : pushList) {
					String msgType = item.getPushType();
					String msgId = item.getMsgId();
					DebugLogger.i(TAG, "updateBadgeInfo msgType : " + msgType + " , msgId : " + msgId);

					// Push types other than chat, new and pass are skipped.
					if (msgType.equals("chat")) {
						BadgeManager.addChattingMessageBadgeInfo(msgId);
					} else if (msgType.equals("new")) {
						BadgeManager.addNewMessageBadgeInfo(msgId);
					} else if (msgType.equals("pass")) {
						BadgeManager.addPassMessageBadgeInfo(msgId);
					}
				}
			}
		}
	}

	/**
	 * 저장된 뱃지 정보를 제거하고 서버에 푸시 메시지 삭제를 요청한다.
	 */
	private void requestDeletePushMessage() {
		DebugLogger.i(TAG, "requestDeletePushMessage");
		// Local badges are cleared at once, without waiting for the worker's result.
		BadgeManager.clearBadgeInfo();

		DeletePushMessageWorker worker = new DeletePushMessageWorker();
		worker.request();
	}

	/**
	 * 상속받은 클래스에서 오버라이드 하는 메소드.<br>
	 * 채팅룸 드로어 리스트가 추가됨에 따라 리스트를 업데이트 해주기 위해 추가.
	 */
	public void updateChattingList() {
		DebugLogger.i(TAG, "updateList");
	}

	/**
	 * 상속받은 클래스에서 오버라이드 하는 메소드.<br>
	 * 새로운 채팅, 패스메시지가 있으면 다시 메시지 리스트를 불러온다.
	 */
	public void refreshListView() {
		DebugLogger.i(TAG, "refreshListView");
	}

	/**
	 * 하단 메뉴에 표시되는 메시지 신규메시지 및 쪽지함 뱃지 정보를 초기화한다.
	 */
	private void initBottomMenuBadgeInfo() {
		DebugLogger.i(TAG, "initBottomMenuBadgeInfo");
		// The bottom menu comes from the subclass's content view; BadgeManager writes badge text
		// into it.
		LinearLayout bottomMenuLayout = (LinearLayout) findViewById(R.id.layout_bottom_menu);
		BadgeManager.initBadgeViewText(bottomMenuLayout);
	}

	/**
	 * 하단 메뉴에 표시되는 신규메시지 뱃지 or 쪽지함 뱃지 정보를 업데이트한다.
	 * 
	 * @param msgType
	 *            new or pass
	 * @param msgId
	 *            메시지 아이디
	 */
	private void updateBottomMenuBadgeInfo(String msgType, String msgId) {
		DebugLogger.i(TAG, "updateBottomMenuBadgeInfo");
		LinearLayout bottomMenuLayout = (LinearLayout) findViewById(R.id.layout_bottom_menu);
		BadgeManager.updateBadgeViewText(bottomMenuLayout, msgType, msgId);
	}

	/**
	 * 위치 정보를 업데이트 한다.
	 */
	public static void requestLocationUpdate() {
		DebugLogger.i(TAG, "requestLocationUpdate");
		// 네트워크가 연결되어 있고 로그인이 되어있고 GPS가 ON 상태일때만 위치정보 업데이트 요청
		if (NetworkStater.getInstance().isNetworkConnected() && LogInHelper.getSingleInstance().isLoggedIn()
				&& GPSInfo.getSingleInstance().checkUserLocationOnOff()) {
			// All three conditions must hold, otherwise no listener is added and nothing is sent.
			GPSInfo gpsInfo = GPSInfo.getSingleInstance();
			gpsInfo.addLocationChangeListener(locationChangedListener);
			gpsInfo.requestSingleLocationUpdate();
		}
	}

	/**
	 * 현재 앱이 백그라운드 이면 true, 포그라운드 이면 false
	 * 
	 * @param context
	 * @return 백그라운드 여부
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		// A null context is treated as foreground.
		if (context != null) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the topmost task is fetched; the app counts as backgrounded when that task's
			// top activity belongs to another package, so moving between this app's screens
			// returns false.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (!topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 액티비티 스텍 관리에서 액티비티 삭제
		ActivityStack.removeActivity(this);
		// Removes this screen's listener so PushNotiManager no longer calls into a destroyed
		// activity.
		PushNotiManager.removePushNotiReceiveListener(pushNotiReceiveListener);

		// Cancels every pending download of the shared ImageHelper, not only those started by this
		// screen.
		ImageHelper.getSingleInstance().cancelAllImageDownloadRequest();
		destroyAdMob();
	}

	/**
	 * Called by the framework's managed dialogs when showDialog first uses an id; ids getDialog
	 * does not know go to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		DebugLogger.i(TAG, ">> onCreateDialog()");
		Builder dialog = getDialog(id);
		if (dialog == null) {
			return super.onCreateDialog(id);
		}
		return dialog.create();
	}

	private Builder getDialog(int id) {
		DebugLogger.i(TAG, ">> getDialog()");
		Builder dialog = null;
		// 입력한 아이디에 따라서 다이얼로그 생성
		switch (id) {
		// Both ids are message resources, so the same OK dialog shows whichever text the id names.
		case DIALOG_NETWORK_NOT_CONNECTED:
		case DIALOG_FAIL_DELETE_ACCOUNT:
			dialog = showAlertOkPopup(id);
			break;
		// Offers to open LoginActivity from the dialog.
		case DIALOG_NEED_LOGIN:
			dialog = showLoginPopUp(id);
			break;
		}
		return dialog;
	}

	/**
	 * Bottom 메뉴의 visible을 설정한다.
	 * 
	 * @param isVisible
	 */
	public void setBottomLayoutVisible(boolean isVisible) {
		// Requires the content view to contain layout_bottom_menu.
		LinearLayout bottomMenuLayout = (LinearLayout) findViewById(R.id.layout_bottom_menu);
		if (isVisible) {
			bottomMenuLayout.setVisibility(View.VISIBLE);
		} else {
			bottomMenuLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Bottom 메뉴를 초기화 한다.
	 * 
	 * @param bottomSelectIndex
	 */
	public void initBottomButton(int bottomSelectIndex) {

		// Requires the content view to contain every bottom-menu, panel, album and camera view
		// used below, since none of these lookups is null-checked.
		ImageButton homeButton = (ImageButton) findViewById(R.id.button_home);
		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the entry of the current screen does nothing; the other entries, except
				// settings, show the login dialog when logged out.
				if (!(BaseActivity.this instanceof HomeActivity)) {
					// 미로그인 상태이면 로그인 팝업을 실행시킨다..
					if (!LogInHelper.getSingleInstance().isLoggedIn()) {
						showDialog(DIALOG_NEED_LOGIN);
					} else {
						DebugLogger.i(TAG, "startActivity HomeActivity");
						// Sets the shared refresh flag before starting HomeActivity; only this
						// entry sets it.
						SerendipityConstants.isMessageRefresh = true;
						Intent intent = new Intent(BaseActivity.this, HomeActivity.class);
						startActivity(intent);
						// Zero animations make menu switches instant; the same call follows each
						// startActivity here.
						overridePendingTransition(0, 0);
					}
				}
			}
		});

		ImageButton favoriteButton = (ImageButton) findViewById(R.id.button_favorite);
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start Interest Activity
				if (!(BaseActivity.this instanceof InterestMessageActivity)) {
					// 미로그인 상태이면 로그인 팝업을 실행시킨다..
					if (!LogInHelper.getSingleInstance().isLoggedIn()) {
						showDialog(DIALOG_NEED_LOGIN);
					} else {
						DebugLogger.i(TAG, "startActivity FavoriteMessageActivity");
						Intent intent = new Intent(BaseActivity.this, InterestMessageActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}
			}
		});

		ImageButton makeButton = (ImageButton) findViewById(R.id.button_make);
		// layout_make_message
		makeMessageLayout = (LinearLayout) findViewById(R.id.layout_make_message);
		// 레이아웃 아래로 터치가 전달되지 않도록 클릭을 소비한다.
		makeMessageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		ImageView albumView = (ImageView) findViewById(R.id.imageview_album);
		albumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the panel right after launching the picker, which also cancels its
				// pending auto-hide.
				startSelectImage();
				closeMakeMessageLayout();
			}
		});

		ImageView cameraView = (ImageView) findViewById(R.id.imageview_camera);
		cameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCamera();
				closeMakeMessageLayout();
			}
		});

		makeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (makeMessageLayout != null) {
					makeMessageLayout.setVisibility(View.VISIBLE);
					// Auto-hides the panel after 3000 ms unless closeMakeMessageLayout cancels it
					// first; repeated taps post more hides, and removeCallbacks drops them all.
					makeMessageLayout.postDelayed(makeMessageLayoutGoneRunnable, 3000);
				}
			}
		});

		ImageButton newMessageButton = (ImageButton) findViewById(R.id.button_message);
		newMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start NewMessage Activity
				if (!(BaseActivity.this instanceof NewMessageActivity)) {
					// 미로그인 상태이면 로그인 팝업을 실행시킨다..
					if (!LogInHelper.getSingleInstance().isLoggedIn()) {
						showDialog(DIALOG_NEED_LOGIN);
					} else {
						DebugLogger.i(TAG, "startActivity NewMessageActivity");
						Intent intent = new Intent(BaseActivity.this, NewMessageActivity.class);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
				}
			}
		});

		ImageButton settingButton = (ImageButton) findViewById(R.id.button_setting);
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start Setting Activity
				if (!(BaseActivity.this instanceof SettingActivity)) {
					DebugLogger.i(TAG, "startActivity SettingActivity");
					Intent intent = new Intent(BaseActivity.this, SettingActivity.class);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
		});

		// All four are cleared before one is selected, so only the index's button, or none, is
		// highlighted.
		homeButton.setSelected(false);
		favoriteButton.setSelected(false);
		newMessageButton.setSelected(false);
		settingButton.setSelected(false);

		switch (bottomSelectIndex) {
		case MENU_HOME:
			homeButton.setSelected(true);
			break;

		case MENU_INTEREST:
			favoriteButton.setSelected(true);
			break;

		case MENU_NEW:
			newMessageButton.setSelected(true);
			break;

		case MENU_SETTING:
			settingButton.setSelected(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Shared by the auto-hide post and closeMakeMessageLayout, which needs this same instance to
	 * cancel it.
	 */
	private final Runnable makeMessageLayoutGoneRunnable = new Runnable() {
		@Override
		public void run() {
			if (makeMessageLayout != null) {
				makeMessageLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * 카메라를 실행시키는 메서드입니다.
	 */
	public void startCamera() {
		File tempFile = getTempFile();
		// A null file means external storage is not mounted; the camera is then not started.
		if (tempFile == null) {
			// 외부 저장소가 없으면 사진을 받을 파일이 없다.
			Toast.makeText(this, getString(R.string.msg_check_storage), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size picture to this file, and onActivityResult reads it back
		// by path.
		photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		photoIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		// 사진 촬영 요청 코드
		startActivityForResult(photoIntent, SerendipityConstants.REQUEST_CODE.REQUEST_TAKE_PICTURE);
		overridePendingTransition(0, 0);
	}

	/**
	 * 이미지 선택 액티비티를 실행시키는 메서드입니다.
	 */
	public void startSelectImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Any image type is accepted; the result is resolved to a file path in
		// checkResultImageData.
		intent.setType("image/*");
		// 이미지 선택 요청 코드
		startActivityForResult(intent, SerendipityConstants.REQUEST_CODE.REQUEST_SELECT_PICTURE);
		overridePendingTransition(0, 0);
	}

	/**
	 * 카메라에서 이미지를 저장할수 있도록 임시 파일을 생성합니다.
	 */
	private File getTempFile() {
		File file = null;
		// createNewFile keeps an existing temp file, so each capture reuses the same file; an
		// IOException is ignored and the File is still returned.
		if (isSDCARDMOUNTED()) {
			file = new File(SerendipityApplication.DIR_IMAGES, TEMP_PHOTO_FILE);
			try {
				file.createNewFile();
			} catch (IOException e) {
			}
		} else {
			return null;
		}

		return file;
	}

	/**
	 * SD카드가 마운트 되어있는지 확인합니다.
	 */
	private boolean isSDCARDMOUNTED() {
		String status = Environment.getExternalStorageState();
		// Only the mounted read-write state counts; read-only or absent storage returns false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * 리소스 아이디로 받은 메시지를 보여주는 알림창을 생성한다.
	 */
	private Builder showAlertOkPopup(int message) {
		// Returns the builder rather than showing it, because onCreateDialog creates the dialog.
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.infomation);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.confirm, null);
		return builder;
	}

	/**
	 * 파라미터로 받은 메시지를 보여주는 알림창을 보여준다.
	 * 
	 * @param message
	 *            알림창에 보여지는 메시지
	 */
	public void showAlertOkPopup(String message) {
		// Shows at once, outside the managed dialogs, for text that is not a resource.
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.infomation);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}

	/**
	 * 로그인 팝업을 보여준다.
	 * 
	 * @param message
	 * @return
	 */
	private Builder showLoginPopUp(int message) {
		DebugLogger.i(TAG, ">> showLoginPopUp()");

		Builder builder = new AlertDialog.Builder(this);
		// The title uses the confirm string; the message is the dialog id passed from getDialog.
		builder.setTitle(R.string.confirm);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				startLoginActivity();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);

		return builder;
	}

	/**
	 * 안내 토스트가 보이는 동안 다시 호출되면 앱을 종료한다.
	 */
	public void showExitPopUp() {
		DebugLogger.i(TAG, ">> showExitPopUp()");

		// A second call inside the window finishes every stacked screen, drops the push listener
		// and ends the process.
		if (exitToastVisible) {
			ActivityStack.finishAllActivities();
			PushNotiManager.setPushNotiReceiveListener(null);
			android.os.Process.killProcess(android.os.Process.myPid());
			exitToastVisible = false;
		} else {

			// Used as the toast duration and as the delay that closes the exit window: a second
			// back press 1.5 s later exits, one at 2.5 s shows the toast again.
			int MESSAGE_TIME = 2000;
			exitToastVisible = true;
			Toast.makeText(BaseActivity.this, getString(R.string.exit_message), MESSAGE_TIME).show();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					exitToastVisible = false;
				}
			}, MESSAGE_TIME);
		}
	}

	/**
	 * 로그인 액티비티를 실행하는 메소드
	 */
	public void startLoginActivity() {
		Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	public boolean isNetWorkConnected() {
		return NetworkStater.getInstance().isNetworkConnected();
	}

	public boolean isNetWorkConnectedAndShowDialog() {
		boolean isNetworkConnected = NetworkStater.getInstance().isNetworkConnected();
		if (isNetworkConnected) {
			return true;
		} else {
			showDialog(DIALOG_NETWORK_NOT_CONNECTED);
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap = null;
		DebugLogger.e(TAG, "onActivityResult resultCode : " + resultCode);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SerendipityConstants.REQUEST_CODE.REQUEST_SELECT_PICTURE:
				// 앨범에서 선택한 이미지
				bitmap = checkResultImageData(data, requestCode);
				DebugLogger.e(TAG, "checkResultImageData return bitmap : " + bitmap);
				// 선택된 비트맵으로 메시지 작성 화면을 연다.
				processImageData(bitmap);
				System.gc();
				break;

			case SerendipityConstants.REQUEST_CODE.REQUEST_TAKE_PICTURE:
				DebugLogger.e(TAG, "checkResultImageData REQUEST_CODE.REQUEST_TAKE_PICTURE");
				if (resultCode == RESULT_OK) {
					try {
						// The file the camera wrote to in startCamera.
						String filepath = SerendipityApplication.DIR_IMAGES + TEMP_PHOTO_FILE;
						DebugLogger.i(TAG, "checkResultImageData filePath : " + filepath);

						Bitmap originalBitmap = BitmapFactory.decodeFile(filepath);

						// 원본 사이즈 조정
						bitmap = getResizedBitmap(originalBitmap);
						// Resizes first, then rotates by the file's EXIF orientation, so the
						// rotation works on the smaller bitmap.
						bitmap = rotateBitmap(bitmap, filepath);

						if (bitmap != null) {
							processImageData(bitmap);
						}
					} catch (Exception e) {
						// A decoding or processing failure only shows a toast; no screen opens.
						Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
					} catch (OutOfMemoryError e) {
						Toast.makeText(this, "OutOfMemorry Error", Toast.LENGTH_SHORT).show();
					}
				}
				System.gc();
				break;

			case SerendipityConstants.REQUEST_CODE.REQUEST_LOGINACTIVITY:
			case SerendipityConstants.REQUEST_CODE.REQUEST_JOINACTIVITY:
				// After login or join succeeds, Home opens and this screen finishes so back does
				// not return to it.
				startActivity(new Intent(BaseActivity.this, HomeActivity.class));
				overridePendingTransition(0, 0);
				finish();
				break;
			}

		}
	}

	/**
	 * 갤러리 또는 카메라로 이미지를 선택한 경우, 이미지를 Uri로 가져와서 내부적으로 Bitmap으로 변환한다.
	 * 
	 * @param data
	 *            실행될 액티비티에 전달될 Intent data
	 * @param requestCode
	 *            요청 코드 - 이미지 선택, 카메라 촬영
	 * @return
	 */
	private Bitmap checkResultImageData(Intent data, int requestCode) {

		DebugLogger.i(TAG, "checkResultImageData");
		if (data != null) {
			Uri imageUri = data.getData();
			DebugLogger.i(TAG, "checkResultImageData imageUri : " + imageUri);
			Bitmap bitmap = null;
			// Without a Uri the image is taken from the extras under data and resized with the
			// same bounds but not rotated, since there is no file path to read EXIF from.
			if (imageUri == null) {
				bitmap = (Bitmap) data.getExtras().get("data");

				// 원본 사이즈 조정
				bitmap = getResizedBitmap(bitmap);
				return bitmap;
			} else {
				try {
					DebugLogger.i(TAG, "checkResultImageData imageUri.toString().contains(content)");
					String[] filePathColumn = { MediaStore.Images.Media.DATA };
					// Looks up the file path of the chosen item in the MediaStore DATA column; the
					// path is needed for decoding and EXIF rotation.
					Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					String filePath = cursor.getString(columnIndex);
					cursor.close();
					DebugLogger.i(TAG, "checkResultImageData filePath : " + filePath);
					// 원본 사이즈 조정
					bitmap = getResizedBitmap(filePath);

					return bitmap;
				} catch (Exception e) {
					// Any failure in the lookup or decoding falls through to return null.
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * 선택 또는 카메라 캡쳐된 Bitmap 을 처리한다. - 메시지 작성 액티비티를 띄운다.
	 * 
	 * @param bitmap
	 */
	public void processImageData(Bitmap bitmap) {
		if (bitmap != null) {
			startWriteStoryActivity(bitmap);
		}
	}

	/**
	 * Bitmap의 사이즈를 리사이즈한다.
	 * 
	 * @param bitmap
	 * @return
	 */
	public Bitmap getResizedBitmap(Bitmap bitmap) {
		// Both overloads pass 500 by 500 to ImageUtil; change them together to keep picked and
		// captured images at the same bounds.
		return ImageUtil.resizeBitmap(bitmap, 500, 500);
	}

	/**
	 * 파일 경로의 이미지를 리사이즈하고 Exif 방향에 맞게 회전한다.
	 * 
	 * @param filePath
	 * @return
	 */
	public Bitmap getResizedBitmap(String filePath) {
		DebugLogger.i("test", "onActivityResult getSelectedBitmap filePath : " + filePath);
		// Decodes from the path with the same bounds, then applies EXIF rotation.
		Bitmap bitmap = ImageUtil.resizeBitmap(filePath, 500, 500);
		return rotateBitmap(bitmap, filePath);
	}

	/**
	 * Reads the EXIF orientation, defaulting to normal when the tag is missing, converts it to
	 * degrees with ImageUtil and rotates; if the EXIF cannot be read, the bitmap is returned
	 * unrotated.
	 */
	public Bitmap rotateBitmap(Bitmap bitmap, String filePath) {
		ExifInterface exif;
		Bitmap rotatedBitmap = bitmap;
		try {
			exif = new ExifInterface(filePath);
			int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			int rotate = ImageUtil.exifOrientationToDegrees(exifOrientation);
			rotatedBitmap = ImageUtil.rotate(bitmap, rotate);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return rotatedBitmap;
	}

	/**
	 * 메시지 작성 화면으로 이동한다.
	 * 
	 * @param bitmap
	 *            사용자에 의해 선택된 이미지 Bitmap.
	 */
	public void startWriteStoryActivity(Bitmap bitmap) {
		Intent intent = new Intent(this, MakeMessageActivity.class);
		// The bitmap is handed over through TempDataManager's stored object rather than the Intent
		// extras.
		TempDataManager.getSingleTon(this).setObject(bitmap);
		startActivity(intent);
		overridePendingTransition(0, 0);
	}

	public boolean isMakeMessageLayoutVisible() {
		// False before initBottomButton has run.
		return makeMessageLayout != null && makeMessageLayout.getVisibility() == View.VISIBLE;
	}

	public void closeMakeMessageLayout() {
		// Removing the pending auto-hide first stops a stale post from hiding a panel reopened
		// later; requires initBottomButton to have run, since the field is not null-checked.
		makeMessageLayout.removeCallbacks(makeMessageLayoutGoneRunnable);
		makeMessageLayout.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// Back first closes the photo panel; only a further press leaves the screen.
		if (isMakeMessageLayoutVisible()) {
			closeMakeMessageLayout();
		} else {
			super.onBackPressed();
			overridePendingTransition(0, 0);
		}
	}
}
