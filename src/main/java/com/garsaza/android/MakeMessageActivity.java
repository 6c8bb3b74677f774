/*
 * Lets a logged-in user turn a bitmap held in TempDataManager into a timed message placed on a
 * map. The screen starts in a story-writing layout, where the title's right button opens a date
 * picker. A date after today switches to a map layout, where the user picks either their current
 * GPS fix or the map centre. Confirming the popup uploads the image, then sends the message fields
 * as a query string. A success reply plays a sound and flies the plane image off screen before a
 * final popup closes the activity. The chosen date, time and coordinates are fields filled in that
 * order and read at upload.
 */
package com.garsaza.android;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.garsaza.android.component.Title;
import com.garsaza.android.data.MemberInfo;
import com.garsaza.android.data.ServerAPIConstants;
import com.garsaza.android.downloader.IImageUploadListener;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.GPSInfo;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.utils.TempDataManager;
import com.garsaza.android.worker.MakeMessageWorker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

public class MakeMessageActivity extends BaseMapViewActivity {

	private static final String TAG = "WriteStoryActivity";

	private MapView mapView;
	private MapController mapController;

	private EditText storyEditText;

	private ImageView selectedImage;

	private FrameLayout storyWriteLayout;
	private FrameLayout locationSelectLayout;

	private Bitmap selectedBitmap;

	private ImageView planeImage;

	/**
	 * Filled by showDatePickerDialog and onDateSet. Once a date is accepted, selectedMonth is
	 * 1-based (Calendar's 0-based month plus one), and the hour and minute are two-digit strings
	 * of the current clock.
	 */
	private int selectedYear, selectedMonth, selectedDay;
	private String selectedHour, selectedMinute;

	/**
	 * Message coordinates are where the message is placed, either the GPS fix or the map centre.
	 * User coordinates are the device fix from requestCurrentLocation in both location handlers.
	 * All four stay null until one of those handlers runs.
	 */
	private String messageLatitude, messageLongitude;
	private String userLatitude, userLongitude;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLogger.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_make_message);

		initUi();

		// The bitmap must already be stored in TempDataManager; without it the screen has nothing
		// to send and closes.
		selectedBitmap = (Bitmap) TempDataManager.getSingleTon(this)
				.getObject();

		if (selectedBitmap == null) {
			finish();
		} else {
			setStoryWriteVisible();
			setSelectedImage(selectedBitmap);
		}
	}

	/**
	 * Builds a square image view whose side equals the display width, with FIT_XY stretching the
	 * bitmap to that square, and adds it to the story layout. It also looks up the text field, so
	 * initUi must call it before bringing that field to the front.
	 */
	private void initImageView() {
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		int width = d.getWidth(); // deprecated
		selectedImage = new ImageView(this);
		selectedImage.setScaleType(ImageView.ScaleType.FIT_XY);
		selectedImage.setLayoutParams(new LinearLayout.LayoutParams(width,
				width));
		storyWriteLayout.addView(selectedImage);
		storyEditText = (EditText) findViewById(R.id.edittext_story_input);

	}

	private void initUi() {
		mapView = (MapView) findViewById(R.id.maps_make);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		// Zoom level 14 is applied once here; later moves only animate the centre.
		mapController.setZoom(14);

		storyWriteLayout = (FrameLayout) findViewById(R.id.layout_set_story);
		locationSelectLayout = (FrameLayout) findViewById(R.id.layout_map);

		initImageView();

		planeImage = (ImageView) findViewById(R.id.imageview_plane);
		// Raises the text field above the image added in initImageView so it stays visible over
		// it.
		storyEditText.bringToFront();
	}

	/**
	 * Only one of the two layouts is shown at a time, and each switch also reconfigures the shared
	 * title bar.
	 */
	private void setStoryWriteVisible() {
		storyWriteLayout.setVisibility(FrameLayout.VISIBLE);
		locationSelectLayout.setVisibility(FrameLayout.GONE);

		setStoryWriteTitle();
	}

	private void setLocationSelectVisible() {
		storyWriteLayout.setVisibility(FrameLayout.GONE);
		locationSelectLayout.setVisibility(FrameLayout.VISIBLE);

		setLocationSelectTitle();
	}

	private void setStoryWriteTitle() {
		Title title = (Title) findViewById(R.id.layout_title);
		Drawable image = getResources().getDrawable(R.drawable.message_write);
		title.setTitleCenterImageView(image);

		Drawable drawable = getResources()
				.getDrawable(R.drawable.time_setting);
		title.setRightButtonDrawable(drawable);
		title.setRightButtonVisible(true);
		title.setRightButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePickerDialog();
			}
		});
	}

	private void setLocationSelectTitle() {
		Title title = (Title) findViewById(R.id.layout_title);
		Drawable image = getResources().getDrawable(R.drawable.set_location);
		title.setTitleCenterImageView(image);

		// Hiding the right button keeps the date picker from being reopened while a location is
		// being chosen.
		title.setRightButtonVisible(false);
	}

	private void showSelectLocationInfomationPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.infomation);
		builder.setMessage(R.string.msg_select_message_start_location);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.confirm, null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void showMessageCreatePopup(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.infomation);
		builder.setMessage(message);
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						makeMessage();
					}
				});
		builder.setNegativeButton(R.string.cancel, null);

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Checks connectivity and login, shows a progress dialog, then uploads the bitmap as JPEG.
	 * Only after a successful upload does upLoadData send the message record. The progress dialog
	 * is dismissed by whichever failure or completion callback ends the chain.
	 */
	private void makeMessage() {
		if (!isNetWorkConnectedAndShowDialog()) {
			return;
		}

		MemberInfo member = LogInHelper.getSingleInstance().getMemberInfo();

		if (member != null) {
			ProgressDialogHelper.show(this, false);

			// One timestamp is captured and reused, so the image file name and the message id
			// built in upLoadData share the same login id plus timestamp stem.
			final String makeTime = getMakeTime();

			final String fileName = member.getLoginId() + makeTime + ".jpg";

			ImageHelper.getSingleInstance().saveBitmapAndUploadImage(
					"http://www.photo-service.example/serendipUpMsg.php",
					Bitmap.CompressFormat.JPEG, selectedBitmap, fileName,
					new IImageUploadListener() {

						@Override
						public void onImageUploadFailed(ServerRequest request) {
							ProgressDialogHelper.dismiss();

							// Prefers the server's error text when there is one, else a generic
							// failure message.
							if (TextUtils.isEmpty(request.errorMessage)) {
								Toast.makeText(
										MakeMessageActivity.this,
										getString(R.string.msg_fail_to_make_message),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MakeMessageActivity.this,
										request.errorMessage,
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onImageUploaded(ServerRequest request) {
							DebugLogger.e(TAG, "upLoadData");
							
							upLoadData(makeTime);
						}

					}, new Handler());
		}
	}
	
	/**
	 * Builds a 14-character yyyyMMddHHmmss string from the current clock. Calendar months are
	 * 0-based, so a MONTH of 0 becomes "01".
	 */
	private String getMakeTime() {
		Calendar cal = Calendar.getInstance();
		
		String mYear = String.valueOf(cal.get(Calendar.YEAR));
		
		String mMonth = String.format("%02d",
				(cal.get(Calendar.MONTH) + 1));
		
		String mDay = String.format("%02d", cal.get(Calendar.DATE));

		String mHour = String.format("%02d", cal.get(Calendar.HOUR_OF_DAY));

		String mMinute = String.format("%02d", cal.get(Calendar.MINUTE));
		
		String mSec = String.format("%02d", cal.get(Calendar.SECOND));

		return mYear + mMonth + mDay + mHour + mMinute + mSec;
	}

	/**
	 * Same yyyyMMddHHmmss layout for the chosen return time. selectedMonth is already 1-based from
	 * onDateSet, so it is not incremented here, and seconds are fixed at "00".
	 */
	private String getReturnTime() {
		String mMonth = String.format("%02d", selectedMonth);
		String mDay = String.format("%02d", selectedDay);
		String mHour = selectedHour;
		String mMinute = selectedMinute;
		String mSec = "00";

		return selectedYear + mMonth + mDay + mHour + mMinute + mSec;
	}

	/**
	 * Assembles the addmessage query from the login id, both coordinate pairs, the return time,
	 * the message id and the text, then sends it through MakeMessageWorker.
	 */
	private void upLoadData(String makeTime) {
		DebugLogger.i(TAG, "upLoadData");
		MemberInfo info = LogInHelper.getSingleInstance()
				.getMemberInfo();

		String text = storyEditText.getText().toString();
		String messageText = text;

		// Only the text is URL-encoded; if encoding throws, the raw text is sent unchanged.
		try {
			messageText = URLEncoder.encode(new String(text.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		String userid = "?userid=" + info.getLoginId();
		String longitude = "&longitude=" + messageLongitude;
		String latitude = "&latitude=" + messageLatitude;
		String returntime = "&returntime=" + getReturnTime();
		String userlongitude = "&userlongitude=" + userLongitude;
		String userlatitude = "&userlatitude=" + userLatitude;
		String messageid = "&messageid=" + info.getLoginId() + makeTime;
		String messagetext = "&messagetext=" + messageText;

		final String url = "http://www.photo-service.example/Serendip/addmessage.php" + userid
				+ longitude + latitude + returntime + userlongitude
				+ userlatitude + messageid + messagetext;
		
		MakeMessageWorker worker = new MakeMessageWorker();
		// A null return from request is taken to mean no request went out, so the progress dialog
		// is closed right here.
		if (worker.request(url, new IServerRequestResultListener() {

			@Override
			public void onListFailed(ServerRequest request) {
				ProgressDialogHelper.dismiss();

				Toast.makeText(MakeMessageActivity.this,
						getString(R.string.msg_fail_to_make_message),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onListCompleted(ServerRequest request) {
				ProgressDialogHelper.dismiss();
				String result = (String) request.getResult();

				// Success requires the reply to equal MAKE_MESSAGE_SUCCEED exactly; an empty reply
				// or any other reply counts as failure.
				if (TextUtils.isEmpty(result) || !result.equals(ServerAPIConstants.MAKE_MESSAGE_SUCCEED)) {
					Toast.makeText(MakeMessageActivity.this,
							getString(R.string.msg_fail_to_make_message),
							Toast.LENGTH_SHORT).show();
				} else {
					// Sets the shared flag so message lists elsewhere know to reload.
					SerendipityConstants.isMessageRefresh = true;
					startAnimation();
				}
			}
		}) == null) {
			ProgressDialogHelper.dismiss();
		}
	}

	/**
	 * Plays the sound, releasing the player when it finishes, and moves the plane from its place
	 * to beyond the top-right corner over two seconds.
	 */
	private void startAnimation() {
		MediaPlayer mp = MediaPlayer.create(MakeMessageActivity.this,
				R.raw.make);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		int halfheight = screenHeight / 2;

		planeImage.setVisibility(View.VISIBLE);
		// The plane moves right by the screen width plus its own width and up by half the screen
		// height plus its own height. On a 480x800 screen with a 100x100 plane that is +580 x and
		// -500 y, so it ends fully off screen.
		TranslateAnimation animation = new TranslateAnimation(0,
				screenWidth + planeImage.getWidth(), 0, -(halfheight + planeImage.getHeight()));

		animation.setDuration(2000);
		animation.setFillAfter(false);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isAnimationStarted = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				planeImage.setVisibility(View.GONE);
				isAnimationStarted = false;
				showMessageMakeSuccessPopup();
			}
		});

		planeImage.setAnimation(animation);
	}

	/**
	 * Cancelling the popup and confirming it both finish the activity, so the screen closes either
	 * way after a successful send.
	 */
	private void showMessageMakeSuccessPopup() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.infomation);
		builder.setMessage(R.string.msg_fail_to_success_message);
		builder.setCancelable(true);

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});

		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Readable form of the chosen return time, yyyy-MM-dd HH:mm, shown in the confirmation popup.
	 */
	private String getMakeDate() {
		String mMonth = String.format("%02d", selectedMonth);
		String mDay = String.format("%02d", selectedDay);
		String mHour = selectedHour;
		String mMinute = selectedMinute;

		return selectedYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute;
	}

	/**
	 * Resets the selection to today before showing the picker, so each opening starts from the
	 * current date.
	 */
	private void showDatePickerDialog() {
		Calendar cal = Calendar.getInstance();

		selectedYear = cal.get(Calendar.YEAR);
		selectedMonth = cal.get(Calendar.MONTH);
		selectedDay = cal.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dpd = new DatePickerDialog(this, onDateSetListener,
				selectedYear, selectedMonth, selectedDay);
		dpd.setTitle(getString(R.string.set_time_to_come_back));
		dpd.show();
	}

	/**
	 * Returns true when the date is today or earlier, comparing year, then month, then day, with
	 * month 0-based like Calendar. Only a later date returns false.
	 */
	private boolean isBeforeToday(int year, int month, int day) {
		boolean isNotAfterToday = true;
		Calendar cal = Calendar.getInstance();

		int currentYear = cal.get(Calendar.YEAR);
		int currentMonth = cal.get(Calendar.MONTH);
		int currentDay = cal.get(Calendar.DAY_OF_MONTH);

		if (year == currentYear) {
			if (month == currentMonth) {
				if (day > currentDay) {
					isNotAfterToday = false;
				}
			} else if (month > currentMonth) {
				isNotAfterToday = false;
			}
		} else if (year > currentYear) {
			isNotAfterToday = false;
		}

		return isNotAfterToday;
	}

	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			selectedYear = year;
			selectedMonth = monthOfYear;
			selectedDay = dayOfMonth;

			// Only a date after today moves on; today or a past date shows a toast and reopens the
			// picker.
			if (!isBeforeToday(selectedYear, selectedMonth, selectedDay)) {
				
				// Converted to 1-based here because getReturnTime and getMakeDate format
				// selectedMonth as it stands.
				selectedMonth = selectedMonth + 1;

				// The return hour and minute come from the current clock, not from the user.
				selectedHour = String.format("%02d", Calendar.getInstance()
						.get(Calendar.HOUR_OF_DAY));

				selectedMinute = String.format("%02d", Calendar.getInstance()
						.get(Calendar.MINUTE));
				
				setLocationSelectVisible();
				showSelectLocationInfomationPopup();
			} else {
				Toast.makeText(MakeMessageActivity.this,
						getString(R.string.select_over_today),
						Toast.LENGTH_SHORT).show();
				showDatePickerDialog();
			}
		}
	};

	private void setSelectedImage(final Bitmap bitmap) {
		// A null bitmap shows the loading drawable instead.
		if (bitmap == null) {
			selectedImage.setImageResource(R.drawable.progress_loading);
		} else {
			selectedImage.setImageBitmap(bitmap);
		}
	}

	/**
	 * True while the plane flies, and onBackPressed ignores back for that time.
	 */
	private boolean isAnimationStarted = false;

	private void animateMapToLocation(double lat, double lng) {
		GeoPoint overlayGeoPoint = GPSInfo.getSingleInstance().getGeoPoint(lat,
				lng);
		mapController.animateTo(overlayGeoPoint);
	}

	/**
	 * Uses the device fix for both the message and the user coordinates, and centres the map on
	 * it.
	 */
	public void onMyLocationClicked(View view) {
		ProgressDialogHelper.show(this, false);
		requestCurrentLocation(new GPSInfo.ILocationChangedListener() {

			@Override
			public void onLocationChanged(final Location myLoc) {
				ProgressDialogHelper.dismiss();

				animateMapToLocation(myLoc.getLatitude(), myLoc.getLongitude());

				final String time = getMakeDate();

				messageLongitude = myLoc.getLongitude() + "";
				messageLatitude = myLoc.getLatitude() + "";

				userLongitude = myLoc.getLongitude() + "";
				userLatitude = myLoc.getLatitude() + "";

				String msg = String.format(
						getString(R.string.make_message_noti_with_currentlocation),
						time);

				showMessageCreatePopup(msg);
			}
		});
	}

	/**
	 * Places the message at the map centre while recording the device fix as the user position.
	 * The fix is fetched first, so both pairs are known before the popup.
	 */
	public void setLocationClicked(View view) {
		ProgressDialogHelper.show(this, false);
		requestCurrentLocation(new GPSInfo.ILocationChangedListener() {

			@Override
			public void onLocationChanged(final Location myLoc) {
				ProgressDialogHelper.dismiss();

				GeoPoint point = mapView.getMapCenter();
				// MapView gives microdegrees, so 37500000 becomes 37.5.
				double lat = point.getLatitudeE6() / 1E6;
				double lng = point.getLongitudeE6() / 1E6;

				final String time = getMakeDate();

				String locationStr = lat + ", " + lng;

				messageLongitude = lng + "";
				messageLatitude = lat + "";

				userLongitude = myLoc.getLongitude() + "";
				userLatitude = myLoc.getLatitude() + "";

				String msg = String.format(
						getString(R.string.make_message_noti_with_location),
						time, locationStr);

				showMessageCreatePopup(msg);
			}
		});
	}

	/**
	 * Back from the map layout returns to the story layout instead of leaving. From the story
	 * layout it leaves unless the plane animation is running.
	 */
	@Override
	public void onBackPressed() {
		if (locationSelectLayout.getVisibility() == FrameLayout.VISIBLE) {
			setStoryWriteVisible();
		} else {
			if (!isAnimationStarted) {
				super.onBackPressed();
			}
		}
	}

}
