/*
 * Shows one message's route on a map and lets the user delete the message from there. The message
 * comes from the shared TempDataManager slot, each user in its user list becomes a marker, and
 * consecutive users are joined by path overlays. onCreate reads the launch flags, builds the
 * views, clears a badge, draws the route and plays a plane fly-in followed by an alpha-scale
 * animation. While isAnimationStarted is true, back presses and popup taps are ignored and the map
 * is not clickable. Deleting goes through a confirm dialog to one of two server workers, and a
 * completed delete returns the message id to the caller and finishes.
 */
package com.garsaza.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.garsaza.android.balloon.MyItemizedOverlay;
import com.garsaza.android.balloon.NumberItemOverlay;
import com.garsaza.android.component.DirectionPathOverlay;
import com.garsaza.android.component.MessageInfoPopUpLayout;
import com.garsaza.android.data.ServerAPIConstants;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.entry.User;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.BadgeManager;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.GPSInfo;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.utils.TempDataManager;
import com.garsaza.android.worker.DeleteInterestMessageWorker;
import com.garsaza.android.worker.DeleteMessageWorker;

import java.util.ArrayList;
import java.util.List;

public class MessageRouteActivity extends BaseMapViewActivity {
	private static final String TAG = "MessageRouteActivity";

	public static final String EXTRA_FROM_INTEREST_MESSAGE = "EXTRA_FROM_FAVORITE_MESSAGE";
	public static final String EXTRA_FROM_TRAVELED_MESSAGE = "EXTRA_FROM_TRAVELED_MESSAGE";
	public static final String EXTRA_NEW_MESSAGE = "EXTRA_NEW_MESSAGE";

	private MapView mapView;
	private MapController mapController;
	private LinearLayout messageInfoPopup;
	private MessageInfoPopUpLayout messageInfoPopupLayout;
	private SerendipMessage currentMessage;
	/**
	 * Launch-source flags read from the intent. They decide badge removal, profile visibility in
	 * the popup, which delete request is sent and which result extra carries the id.
	 */
	private boolean isFromOtherMemberHome;
	private boolean isFromInterestMessage;
	private boolean isFromTraveledMessage;
	private boolean isFromNewMessage;
	private LinearLayout titleRightButtonLayout;
	private ImageButton deleteButton;
	/**
	 * Middle stops use a NumberItemOverlay, while the first and last users get plain
	 * MyItemizedOverlay markers. initOverlayItems creates each one once and clears it on reuse.
	 */
	private MyItemizedOverlay processLocationOverlay;
	private MyItemizedOverlay startLocationOverlay;
	private MyItemizedOverlay endLocationOverlay;

	private ImageView planeImage;
	/**
	 * True from the fly-in's start until the alpha-scale animation ends. The back, now-button and
	 * empty-popup handlers check it.
	 */
	private boolean isAnimationStarted = false;
	/**
	 * Replaced by the message's own list in setMapViewInfo.
	 */
	private ArrayList<User> userList = new ArrayList<User>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLogger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_message_route);

		// The message is handed over through the TempDataManager singleton, not the intent.
		// Without one there is nothing to draw, so the activity closes at once.
		currentMessage = (SerendipMessage) TempDataManager.getSingleTon(this).getObject();

		if (currentMessage == null) {
			finish();
			return;
		}

		// get extra info from the intent
		Intent getIntent = getIntent();
		// Flags missing from the intent default to false.
		if (getIntent != null) {
			isFromOtherMemberHome = getIntent.getBooleanExtra(OtherMemberHomeActivity.EXTRA_ISOTHERMEMBER_HOME, false);
			isFromNewMessage = getIntent().getBooleanExtra(EXTRA_NEW_MESSAGE, false);
			isFromInterestMessage = getIntent().getBooleanExtra(EXTRA_FROM_INTEREST_MESSAGE, false);
			isFromTraveledMessage = getIntent().getBooleanExtra(EXTRA_FROM_TRAVELED_MESSAGE, false);
		}

		// initUi must run after the flags are read, because it uses them to set up the popup. It
		// must also run before setMapViewInfo and startAnimation, which need mapView and
		// planeImage.
		initUi();

		// The delete button area is shown only when the screen was opened from the interest or
		// traveled lists.
		if (isFromInterestMessage || isFromTraveledMessage) {
			titleRightButtonLayout.setVisibility(View.VISIBLE);
		}

		updateBadgeInfo();

		setMapViewInfo();

		startAnimation();
	}

	/**
	 * Shows the popup with an animated pan to the last user, but only once the intro animation is
	 * over.
	 */
	public void onNowClicked(View v) {
		if (!isAnimationStarted) {
			showMessageInfoPopUp(true);
		}
	}

	public void onPopupClicked(View v) {

	}

	/**
	 * A tap outside the popup hides it, but only after the animation.
	 */
	public void onPopupEmptyClicked(View v) {
		if (!isAnimationStarted) {
			messageInfoPopup.setVisibility(View.GONE);
		}
	}

	/**
	 * Flies the plane image in over two seconds, then plays the alpha-scale resource animation.
	 * Only the end of the second animation unlocks the map and shows the popup.
	 */
	private void startAnimation() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		// Example: on a 480x800 screen with a 60x40 plane, the image starts 540 px to the left of
		// and 440 px above its laid-out position, and slides to it.
		int halfScreenHeight = screenHeight / 2;
		planeImage.setVisibility(View.VISIBLE);
		// the plane flies in from the upper left corner towards its place
		TranslateAnimation animation = new TranslateAnimation(-(screenWidth + planeImage.getWidth()), 0,
				-(halfScreenHeight + planeImage.getHeight()), 0);
		animation.setDuration(2000);
		// With fillAfter false the plane returns to its layout position after the slide, and the
		// second animation takes over from there.
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The flag is set when the animation actually starts running, not when it is
				// attached.
				isAnimationStarted = true;
				mapView.setClickable(false);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Animation alphaScaleAnimation = AnimationUtils.loadAnimation(MessageRouteActivity.this, R.anim.alpha_scale_animation);
				// Clears the finished translation before the next animation starts on the same
				// view.
				planeImage.clearAnimation();
				alphaScaleAnimation.reset();
				// fillAfter true holds the last alpha/scale frame until the listener hides the
				// view.
				alphaScaleAnimation.setFillAfter(true);
				alphaScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						// The plane is hidden, the map unlocked and the flag cleared before
						// showMessageInfoPopUp, which then centers without animation.
						planeImage.setVisibility(View.GONE);
						mapView.setClickable(true);
						isAnimationStarted = false;

						showMessageInfoPopUp(false);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				});
				planeImage.startAnimation(alphaScaleAnimation);
			}
		});
		// setAnimation only attaches the animation, which begins when the view is drawn. The start
		// listener therefore fires after onCreate returns.
		planeImage.setAnimation(animation);

	}

	/**
	 * Re-centers on the last user first, animated if requested, and then shows the popup.
	 */
	private void showMessageInfoPopUp(boolean setAnimation) {
		movingMapView(setAnimation);

		messageInfoPopup.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the intro animation runs.
		if (!isAnimationStarted) {
			super.onBackPressed();
		}
	}

	/**
	 * Badges are cleared only when the user views their own new or passed messages; other-member
	 * and interest views leave badges alone. Example: opened with EXTRA_NEW_MESSAGE true, the
	 * "new" badge for this message id is removed, otherwise the "pass" badge.
	 */
	private void updateBadgeInfo() {
		if (isFromOtherMemberHome || isFromInterestMessage) {
			return;
		}

		String msgType = null;

		if (isFromNewMessage) {
			msgType = "new";
		} else {
			msgType = "pass";
		}

		DebugLogger.i(TAG, "updateBadgeInfo : " + msgType);
		BadgeManager.removeBadgeInfo(msgType, currentMessage.getMessageId());
	}

	/**
	 * Sends the message id and the login id as query parameters. Only a result equal to
	 * ServerAPIConstants.SUCCEEDED, compared case-insensitively, returns the id and finishes; an
	 * empty result, any other result or a failure shows a toast.
	 */
	private void requestDeleteFavoriteMessage(SerendipMessage message) {
		// Nothing is sent when isNetWorkConnectedAndShowDialog returns false.
		if (isNetWorkConnectedAndShowDialog()) {
			String messageId = message.getMessageId();
			DeleteInterestMessageWorker worker = new DeleteInterestMessageWorker();

			String url = "http://www.server.example/Serendip/deleteinterestmsg.php";
			url += "?coinseq=" + messageId;
			url += "&userid=" + LogInHelper.getSingleInstance().getLoginId();

			ServerRequest request = worker.request(url, new IServerRequestResultListener() {
				@Override
				public void onListFailed(ServerRequest request) {
					ProgressDialogHelper.dismiss();
					Toast.makeText(MessageRouteActivity.this, getString(R.string.msg_error_delete_interest_message), Toast.LENGTH_SHORT)
							.show();
				}

				@Override
				public void onListCompleted(ServerRequest request) {
					ProgressDialogHelper.dismiss();

					String result = (String) request.getResult();
					if (!TextUtils.isEmpty(result) && result.equalsIgnoreCase(ServerAPIConstants.SUCCEEDED)) {
						Intent intent = new Intent();
						intent.putExtra(InterestMessageActivity.EXTRA_DELETED_MESSAGE_ID, currentMessage.getMessageId());
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(MessageRouteActivity.this, getString(R.string.msg_error_delete_interest_message), Toast.LENGTH_SHORT)
								.show();
					}
				}
			});

			// A null request means nothing was sent, so no progress dialog is shown.
			if (null != request) {
				ProgressDialogHelper.show(this, false);
			}
		}
	}

	/**
	 * Deletes a message by id. Any completed response finishes the activity through
	 * finishActivityAfterDelete; only onListFailed keeps it open and shows a toast.
	 */
	private void requestDeleteMessage(SerendipMessage message) {
		if (isNetWorkConnectedAndShowDialog()) {
			String messageId = message.getMessageId();

			DeleteMessageWorker worker = new DeleteMessageWorker();
			String url = "http://www.server.example/Serendip/enddeletemsg.php";
			url += "?coinseq=" + messageId;

			ServerRequest request = worker.request(url, new IServerRequestResultListener() {
				@Override
				public void onListFailed(ServerRequest request) {
					ProgressDialogHelper.dismiss();
					Toast.makeText(MessageRouteActivity.this, getString(R.string.msg_error_delete_message), Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onListCompleted(ServerRequest request) {
					ProgressDialogHelper.dismiss();

					finishActivityAfterDelete();
				}
			});

			if (null != request) {
				ProgressDialogHelper.show(this);
			}
		}
	}

	/**
	 * Puts the id under NewMessageActivity's sent-id key when opened from new messages, otherwise
	 * under the interest list's deleted-id key. It then removes badge info for the id with the
	 * one-argument overload and finishes with RESULT_OK.
	 */
	private void finishActivityAfterDelete() {
		Intent intent = new Intent();
		intent.putExtra(isFromNewMessage ? NewMessageActivity.EXTRA_SENDED_MESSAGE_ID : InterestMessageActivity.EXTRA_DELETED_MESSAGE_ID,
				currentMessage.getMessageId());

		BadgeManager.removeBadgeInfo(currentMessage.getMessageId());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Yes sends the interest-message delete when opened from the interest list and the regular
	 * delete otherwise. No only closes the dialog.
	 */
	private void showDeletePopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm);
		builder.setMessage(getString(R.string.msg_delete));
		builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (isFromInterestMessage) {
					requestDeleteFavoriteMessage(currentMessage);
				} else {
					requestDeleteMessage(currentMessage);
				}
			}
		});
		builder.setNegativeButton(android.R.string.no, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Binds the views, sets zoom level 14 and fills the popup from currentMessage. It therefore
	 * needs currentMessage and the launch flags to be set already.
	 */
	private void initUi() {
		titleRightButtonLayout = (LinearLayout) findViewById(R.id.layout_title_right);
		deleteButton = (ImageButton) findViewById(R.id.button_message_delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeletePopup();
			}
		});
		planeImage = (ImageView) findViewById(R.id.imageview_plane);
		mapView = (MapView) findViewById(R.id.maps);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(14);
		messageInfoPopup = (LinearLayout) findViewById(R.id.layout_message_info_popup);
		messageInfoPopupLayout = (MessageInfoPopUpLayout) findViewById(R.id.layout_message_detail_popup);
		messageInfoPopupLayout.setIsMessagePopup(true);
		// for traveled even if from newMessage
		boolean isShowProfileInfo = !(isFromOtherMemberHome || isFromTraveledMessage);
		messageInfoPopupLayout.setProfileInfoLayoutVisible(isShowProfileInfo, false);
		messageInfoPopupLayout.setMessage(currentMessage, isFromNewMessage);
		// Tapping the message image opens the postman screen.
		messageInfoPopupLayout.getMessageImageView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startMessagePostManActivity();
			}
		});

		Drawable messagePopupDrawable = getResources().getDrawable(R.drawable.message_popup_back);
		// Uses the helper below so the drawable's own padding is added to the layout's padding.
		setBackgroundAndKeepPadding(messageInfoPopupLayout, messagePopupDrawable);
	}

	/**
	 * Setting a background drawable can replace the view's padding with the drawable's padding. So
	 * the current padding is captured first, the drawable's padding is added and the sum is
	 * applied again. Example: padding 10 on every side plus 8 px drawable insets gives 18. A null
	 * drawable clears the background and keeps the old padding.
	 */
	private void setBackgroundAndKeepPadding(View view, Drawable d) {
		int bottom = view.getPaddingBottom();
		int top = view.getPaddingTop();
		int right = view.getPaddingRight();
		int left = view.getPaddingLeft();

		if (d != null) {
			Rect p = new Rect();
			d.getPadding(p);
			top += p.top;
			left += p.left;
			right += p.right;
			bottom += p.bottom;
		}

		view.setBackgroundDrawable(d);
		view.setPadding(left, top, right, bottom);
	}

	/**
	 * Puts currentMessage back into the shared TempDataManager slot, the same slot this activity
	 * read it from, and forwards all four launch flags. An OK result comes back through
	 * onActivityResult.
	 */
	private void startMessagePostManActivity() {
		TempDataManager.getSingleTon(this).setObject(currentMessage);

		Intent intent = new Intent(this, MessagePostManActivity.class);
		intent.putExtra(OtherMemberHomeActivity.EXTRA_ISOTHERMEMBER_HOME, isFromOtherMemberHome);
		intent.putExtra(EXTRA_NEW_MESSAGE, isFromNewMessage);
		intent.putExtra(EXTRA_FROM_INTEREST_MESSAGE, isFromInterestMessage);
		intent.putExtra(EXTRA_FROM_TRAVELED_MESSAGE, isFromTraveledMessage);

		startActivityForResult(intent, SerendipityConstants.REQUEST_CODE.REQUEST_NEW_MESSAGE_POSTMAN_MODE);
	}

	/**
	 * Rebuilds every map overlay from the message's users. User 0 goes to the start overlay, the
	 * last user to the end overlay and the rest to the numbered process overlay, each with its
	 * list index as snippet. Example: with 4 users the markers are start(0), process(1, 2) and
	 * end(3), joined by segments 0-1, 1-2 and 2-3. With one user only the start marker is drawn
	 * and there is no path.
	 */
	private void setMapViewInfo() {
		this.userList = currentMessage.getUserList();

		List<Overlay> mapOverlays = mapView.getOverlays();
		// Clearing first keeps repeated calls from stacking overlays.
		mapOverlays.clear();

		initOverlayItems();

		GeoPoint geoPoint = null;
		User user = null;
		int listSize = userList.size();
		for (int i = 0; i < listSize; i++) {
			user = userList.get(i);
			geoPoint = getGeoPoint(user);

			OverlayItem overlayItem = new OverlayItem(geoPoint, user.getUserId(), i + "");
			DebugLogger.i("test", "user.getUserId() : " + user.getUserId());
			if (i == 0) {
				startLocationOverlay.addOverlay(overlayItem);
			} else if (i == (listSize - 1)) {
				endLocationOverlay.addOverlay(overlayItem);
			} else {
				processLocationOverlay.addOverlay(overlayItem);
			}

			// connect each stop with the previous one
			if (i > 0) {
				GeoPoint lastGeoPoint = getGeoPoint(userList.get(i - 1));
				DirectionPathOverlay pathOverlay = new DirectionPathOverlay(lastGeoPoint, geoPoint);
				mapOverlays.add(pathOverlay);
			}
		}

		// The paths were added during the loop, so the markers come after them in the list and
		// draw on top. Empty marker overlays are left out.
		if (startLocationOverlay.size() > 0) {
			mapOverlays.add(startLocationOverlay);
		}

		if (endLocationOverlay.size() > 0) {
			mapOverlays.add(endLocationOverlay);
		}

		if (processLocationOverlay.size() > 0) {
			mapOverlays.add(processLocationOverlay);
		}

		// The first centering on the last user is animated.
		movingMapView(true);
	}

	/**
	 * Centers on the user that getLastUser returns for the isFromNewMessage case. It pans when
	 * setAnimation is true and jumps otherwise, and postInvalidate redraws the map.
	 */
	private void movingMapView(boolean setAnimation) {
		User lastUser = currentMessage.getLastUser(isFromNewMessage);
		if (setAnimation) {
			mapController.animateTo(getGeoPoint(lastUser));
		} else {
			mapController.setCenter(getGeoPoint(lastUser));
		}
		mapView.postInvalidate();
	}

	/**
	 * A missing latitude or longitude yields the point 0,0 instead of an error. Non-empty strings
	 * are parsed with Double.parseDouble and converted by GPSInfo.
	 */
	private GeoPoint getGeoPoint(User user) {
		String writeLatitude = user.getWriteLatitude();

		String writeLongitude = user.getWriteLongitude();

		if (TextUtils.isEmpty(writeLatitude) || TextUtils.isEmpty(writeLongitude)) {
			return GPSInfo.getSingleInstance().getGeoPoint(0.0, 0.0);
		}

		return GPSInfo.getSingleInstance().getGeoPoint(Double.parseDouble(writeLatitude), Double.parseDouble(writeLongitude));
	}

	/**
	 * Creates each overlay once with its marker drawable and clears it on later calls, so
	 * setMapViewInfo always fills empty overlays. Bounds are set to the intrinsic size so each
	 * marker has a size when drawn.
	 */
	private void initOverlayItems() {
		if (processLocationOverlay == null) {
			Drawable mapMarker = getResources().getDrawable(R.drawable.process);
			mapMarker.setBounds(0, 0, mapMarker.getIntrinsicWidth(), mapMarker.getIntrinsicHeight());
			processLocationOverlay = new NumberItemOverlay(mapMarker, mapView);
		} else {
			processLocationOverlay.clear();
		}

		if (startLocationOverlay == null) {
			Drawable mapMarker = getResources().getDrawable(R.drawable.start);
			mapMarker.setBounds(0, 0, mapMarker.getIntrinsicWidth(), mapMarker.getIntrinsicHeight());
			startLocationOverlay = new MyItemizedOverlay(mapMarker, mapView);
		} else {
			startLocationOverlay.clear();
		}

		if (endLocationOverlay == null) {
			Drawable mapMarker = getResources().getDrawable(R.drawable.end);
			mapMarker.setBounds(0, 0, mapMarker.getIntrinsicWidth(), mapMarker.getIntrinsicHeight());
			endLocationOverlay = new MyItemizedOverlay(mapMarker, mapView);
		} else {
			endLocationOverlay.clear();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			if (requestCode == SerendipityConstants.REQUEST_CODE.REQUEST_NEW_MESSAGE_POSTMAN_MODE) {
				finishActivityAfterDelete();
			}
		}
	}

}
