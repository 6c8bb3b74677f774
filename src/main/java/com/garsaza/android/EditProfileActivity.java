/*
 * Lets a logged-in member edit their profile: nickname, sex, city, nation, birthday, a profile
 * photo and a background image. The form is filled from the cached MemberInfo, and both images
 * come from a saved file or an async download. Picking a new image records which slot is being
 * changed in SharedPreferenceHelper and marks that slot as updated. Saving runs a callback chain:
 * the profile image upload, then the background image upload, then the text-field update request.
 * Each step skips ahead when there is nothing to send, and on success the new values are written
 * back into MemberInfo and persisted.
 */
package com.garsaza.android;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garsaza.android.component.Title;
import com.garsaza.android.data.MemberInfo;
import com.garsaza.android.data.ServerAPIConstants;
import com.garsaza.android.downloader.IImageDownloadListener;
import com.garsaza.android.downloader.IImageUploadListener;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.entry.User;
import com.garsaza.android.request.ImageDownloadRequest;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.ImageUtil;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.ProgressDialogHelper;
import com.garsaza.android.utils.SharedPreferenceHelper;
import com.garsaza.android.utils.ViewAnimationHelper;
import com.garsaza.android.worker.UpdateProfileWorker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

public class EditProfileActivity extends BaseActivity
{
	private final static String TAG = "EditProfileActivity";
	
	/**
	 * Slot codes stored through SharedPreferenceHelper when an image edit starts. They are read
	 * back later in getResizedBitmap and processImageData to decide which image the picked picture
	 * belongs to.
	 */
	private static final int SELECT_PROFILE = 0;
	private static final int SELECT_BACKGROUND = 1;
	private ImageView profileImageView;
	private ImageView backGroundImageView;
	
	/**
	 * Bitmaps currently shown in the two image views, which are also the ones uploaded on save.
	 * The draw methods set them, so a downloaded image ends up here too, even though only a
	 * user-picked image sets the matching updated flag.
	 */
	private Bitmap profileBitmap;
	private Bitmap backGroundBitmap;
	
	private TextView infoTextView;
	private EditText nameEditText;
	private RadioButton maleRadioButton;
	private RadioButton femaleradioButton;
	private TextView nationTextView;
	private EditText cityEditText;
	private TextView birthdayTextView;
	
	private LinearLayout albumEditLayout;
	
	/**
	 * True while the album edit panel is open, so that onBackPressed closes the panel instead of
	 * leaving the activity.
	 */
	private boolean isSubViewVisible = false;
	/**
	 * Non-null only while the profile update request started by uploadProfileInfo belongs to a
	 * live activity. Its callbacks check it before touching the UI.
	 */
	private ServerRequest updateProfileRequest = null;
	/**
	 * Set by processImageData when the user picks a new image, and cleared only after a successful
	 * save. These flags decide which upload steps saveProfile and the chain run.
	 */
	private boolean isProfileImageUpdated = false;
	private boolean isbackGroundImageUpdated = false;
	private MemberInfo memberInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The order matters: the views must exist before setData fills them, and setTitle wires
		// the save button that starts saveProfile.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_edit_profile);
		
		initUi();
		setTitle();
		setData();
		setAdViewGone();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clearing the request makes any late server callback skip its dialog and toast work,
		// because both listener methods test this field first.
		updateProfileRequest = null;
	}
	
	private void setTitle()
	{
		Title title = (Title)findViewById(R.id.layout_title);
		title.setTitleCenterImageView(getResources().getDrawable(R.drawable.edit_profile_title));
		title.setRightButtonDrawable(getResources().getDrawable(R.drawable.save));
		title.setRightButtonVisible(true);
		title.setRightButtonClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				saveProfile();
			}
		});
	}
	
	private void initImageView()
	{
		Display display = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		
		// Splits the screen width, less 80 pixels of margin, into thirds. For example, a 1080 px
		// wide display gives (1080 - 80) / 3 = 333, so the profile view is 333x333 and the
		// background view is 666x333.
		int profileWidth = (width  - 20 - 60) / 3;
		int profileHeight = profileWidth;
		
		LinearLayout layoutProfileImage = (LinearLayout)findViewById(R.id.layout_profile_image);
		profileImageView = new ImageView(this);
		profileImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		profileImageView.setLayoutParams(new LinearLayout.LayoutParams(profileWidth, profileHeight));
		
		profileImageView.setImageResource(R.drawable.profile_picture);
		// Inserted at index 0 so the image view comes before any children already declared in the
		// layout.
		layoutProfileImage.addView(profileImageView,0);
		
		LinearLayout layoutBGImage = (LinearLayout)findViewById(R.id.layout_background_image);
		backGroundImageView = new ImageView(this);
		backGroundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		backGroundImageView.setLayoutParams(new LinearLayout.LayoutParams(profileWidth*2, profileHeight));
		backGroundImageView.setImageResource(R.drawable.bg_image);
		layoutBGImage.addView(backGroundImageView, 0);
	}
	
	private void initUi()
	{
		initImageView();
		
		infoTextView = (TextView)findViewById(R.id.textview_id);
		nameEditText = (EditText)findViewById(R.id.edittext_name);
		maleRadioButton = (RadioButton)findViewById(R.id.radiobutton_male);
		femaleradioButton = (RadioButton)findViewById(R.id.radiobutton_female);
		nationTextView = (TextView)findViewById(R.id.textview_nation);
		cityEditText = (EditText)findViewById(R.id.edittext_city);
		birthdayTextView = (TextView)findViewById(R.id.textview_birthday);
		
		birthdayTextView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showDatePickerDialog();
			}
		});
		
		albumEditLayout = (LinearLayout)findViewById(R.id.layout_image_edit);
		// The empty listener makes the panel take its own clicks, so taps on it do nothing instead
		// of reaching the views behind it.
		albumEditLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
			}
		});
	}
	
	/**
	 * Opens on the current date. The listener reopens this dialog whenever the pick is rejected,
	 * so the user stays in the picker until a past date is chosen.
	 */
	private void showDatePickerDialog()
	{
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog dpd = new DatePickerDialog(this, onDateSetListener, year, month, day);
		dpd.setTitle(getString(R.string.set_time_birthday));
		dpd.show();
	}
	
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
		{
			// isOverToday also returns true for today itself, so only dates strictly before today
			// are accepted.
			if(isOverToday(year, monthOfYear, dayOfMonth))
			{
				 Toast.makeText(EditProfileActivity.this, getString(R.string.select_before_today), Toast.LENGTH_SHORT).show();
				 showDatePickerDialog();
			}
			else
			{
				// DatePicker months are zero-based, so one is added. For example, monthOfYear 0
				// and day 5 in year Y produce the text Y-01-05, which uploadProfileInfo later
				// sends as-is.
				String selectedMonth = String.format("%02d", monthOfYear + 1);
				String selectedDay = String.format("%02d", dayOfMonth);
				birthdayTextView.setText(String.valueOf(year)+"-"+selectedMonth+"-"+selectedDay);
			}
		}
	};

	// Returns true when the given date is today or later.
	private boolean isOverToday(int year, int month, int day)
	{
		// Starts as true and is only cleared when a year, month or day comparison shows the date
		// is earlier. For example, with the same year and an earlier month the result is false,
		// and with the same year and month and an equal day it stays true.
		boolean overToday = true;
		Calendar cal = Calendar.getInstance();
		int todayYear = cal.get(Calendar.YEAR);
		int todayMonth = cal.get(Calendar.MONTH);
		int todayDay = cal.get(Calendar.DAY_OF_MONTH);
		
		if(year == todayYear)
		{
			if(month == todayMonth)
			{
				if(day < todayDay)
				{
					overToday = false;
				}
			}
			else if(month < todayMonth)
			{
				overToday = false;
			}
		}
		else if (year < todayYear)
		{
			overToday = false;
		}
		return overToday;
	}

	private void hideSubViews()
	{
		isSubViewVisible = false;
		albumEditLayout.setVisibility(View.GONE);
	}
	
	public void onEmptyViewClicked(View view)
	{
		
	}
	
	/**
	 * Opens the nation picker. The chosen name comes back through onActivityResult under the same
	 * request code.
	 */
	public void onNationClicked(View view)
	{
		Intent intent = new Intent(EditProfileActivity.this, NationSelectActivity.class);
		startActivityForResult(intent, SerendipityConstants.REQUEST_CODE.REQUEST_SELECT_NATION);
		overridePendingTransition(0, 0);
	}
	
	public void onInterestAddClicked(View view)
	{
		Toast.makeText(this, getString(R.string.prepare_service), Toast.LENGTH_SHORT).show();
	}
	
	private void setData()
	{
		// If no member is logged in, the form keeps its layout defaults and the image views keep
		// their placeholder drawables.
		memberInfo = LogInHelper.getSingleInstance().getMemberInfo();
		if(memberInfo != null)
		{
			setProfileImageView(memberInfo.getLoginId());
			setBackGroundImageView(memberInfo.getLoginId());
			
			infoTextView.setText(String.format(getString(R.string.base_item), memberInfo.getLoginId()));
			nameEditText.setText(memberInfo.getNickName());
			cityEditText.setText(memberInfo.getUserCity());
			// Any sex value other than MemberInfo.M checks the female button, so exactly one radio
			// button is always checked after this.
			if(memberInfo.getSex().equals(MemberInfo.M))
			{
				maleRadioButton.setChecked(true);
				femaleradioButton.setChecked(false);
			}
			else
			{
				maleRadioButton.setChecked(false);
				femaleradioButton.setChecked(true);
			}
			birthdayTextView.setText(memberInfo.getBirthday());
			nationTextView.setText(memberInfo.getUserNation());
		}
	}
	
	private void setBackGroundImageView(String userId)
	{
		// Resets the view to the placeholder and clears backGroundBitmap before looking up the
		// image, so no earlier bitmap stays on screen while a download is pending.
		drawBackgroundImageView(null);
		ImageHelper imageHelper = ImageHelper.getSingleInstance();
		String backGroundImageDownloadUrl = imageHelper.getBackGroundImageDownloadUrl(userId);
		String savedBGImageFilePath = imageHelper.getSavedImageFilePath(backGroundImageDownloadUrl);
		// A previously saved file is decoded at once. Otherwise a download is queued and the
		// bitmap is drawn in the callback.
		if(!TextUtils.isEmpty(savedBGImageFilePath))
		{
			drawBackgroundImageView(ImageUtil.decode(savedBGImageFilePath));
		}
		else
		{
			imageHelper.requestImageDownload(backGroundImageDownloadUrl, 0, new IImageDownloadListener()
			{
				@Override
				public void onThumbnailDownloaded(ImageDownloadRequest request) 
				{
					Bitmap bitmap = null;
					String savedFilePath = request.getSavedFilePath();
					DebugLogger.i("test", "onThumbnailDownloaded savedFilePath : " + savedFilePath);
					ImageView imageView = request.getImageView();
					if(imageView != null)
					{
						// Prefers the file the downloader saved, and falls back to the bitmap held
						// in the request when no path was recorded.
						if(!TextUtils.isEmpty(savedFilePath))
						{
							bitmap = ImageUtil.decode(savedFilePath);
						}
						else
						{
							bitmap = request.getBitmap();
						}
						drawBackgroundImageView(bitmap);
					}
				}
			});
		}
	}
	
	private void setProfileImageView(String userId)
	{
		// Same flow as setBackGroundImageView, but the URL comes from User.getImageDownloadUrl and
		// the result feeds the profile view and profileBitmap.
		drawProfileImageView(null);
		String imageDownloadUrl = User.getImageDownloadUrl(userId);
		ImageHelper imageHelper = ImageHelper.getSingleInstance();
		String savedUserImageFilePath = imageHelper.getSavedImageFilePath(imageDownloadUrl);
		if(!TextUtils.isEmpty(savedUserImageFilePath))
		{
			drawProfileImageView(ImageUtil.decode(savedUserImageFilePath));
		}
		else
		{
			imageHelper.requestImageDownload(imageDownloadUrl, 0, new IImageDownloadListener()
			{
				@Override
				public void onThumbnailDownloaded(ImageDownloadRequest request) 
				{
					Bitmap bitmap = null;
					String savedFilePath = request.getSavedFilePath();
					DebugLogger.i("test", "onThumbnailDownloaded savedFilePath : " + savedFilePath);
					ImageView imageView = request.getImageView();
					if(imageView != null)
					{
						if(!TextUtils.isEmpty(savedFilePath))
						{
							bitmap = ImageUtil.decode(savedFilePath);
						}
						else
						{
							bitmap = request.getBitmap();
						}
						drawProfileImageView(bitmap);
					}
				}
			});
		}
	}

	private void saveProfile()
	{
		// The progress dialog shown here stays up across the whole upload chain. It is dismissed
		// only on a failure, a validation error or the final server response.
		if(isNetWorkConnectedAndShowDialog())
		{
			ProgressDialogHelper.show(this,false);
			// Picks the first pending step. Each step passes control to the next one from its own
			// success callback, so the steps run one after another rather than in parallel.
			if(isProfileImageUpdated)
			{
				uploadProfileImage();
			}
			else if(isbackGroundImageUpdated)
			{
				uploadBackgroundImage();
			}
			else
			{
				uploadProfileInfo();
			}
		}
   }
	
	private void uploadProfileImage()
	{
		DebugLogger.i(TAG, "uploadProfileImage");
		// A null bitmap means there is nothing to upload, so the chain moves straight to the next
		// step instead of stopping.
		if(profileBitmap == null)
		{
			if(isbackGroundImageUpdated)
			{
				uploadBackgroundImage();
			}
			else
			{
				uploadProfileInfo();
			}
		}
		else
		{
			String profileFileName;
			String idText = memberInfo.getLoginId();
			// The file name is the login id plus .jpg, so each upload replaces that member's
			// single profile image name.
			profileFileName = idText+".jpg";
			DebugLogger.i(TAG, "uploadProfileImage profileFileName : " + profileFileName);
			String uploadServerUrl = "http://www.app-host.example/serendipupface.php";

			ImageHelper.getSingleInstance().saveBitmapAndUploadImage(uploadServerUrl,Bitmap.CompressFormat.JPEG, profileBitmap,
				profileFileName, new IImageUploadListener() 
				{
					@Override
					public void onImageUploaded(ServerRequest request)
					{
						DebugLogger.i(TAG, "uploadProfileImage onImageUploaded");
						if(isbackGroundImageUpdated)
						{
							uploadBackgroundImage();
						}
						else
						{
							uploadProfileInfo();
						}
					}
					
					@Override
					public void onImageUploadFailed(ServerRequest request)
					{
						DebugLogger.i(TAG, "uploadProfileImage onImageUploadFailed");
						// A failed upload ends the chain: the background image and text fields are
						// not sent, and the updated flags stay set, so a later save retries
						// everything.
						ProgressDialogHelper.dismiss();
						Toast.makeText(EditProfileActivity.this, getString(R.string.msg_fail_uploadprofile_image),Toast.LENGTH_SHORT).show();
					}
				}, new Handler());
		}
	}
	
	private void uploadBackgroundImage()
	{
		DebugLogger.i(TAG, "uploadBackgroundImage");
		if(backGroundBitmap == null)
		{
			uploadProfileInfo();
		}
		else
		{
			String backgroundFileName;
			String idText = memberInfo.getLoginId();
			// The background file name differs from the profile one only by the backimage suffix
			// before .jpg.
			backgroundFileName = idText+"backimage"+".jpg";

			DebugLogger.i(TAG, "background image upload saveImage backgroundFileName : " + backgroundFileName);
			String uploadServerUrl = "http://www.app-host.example/serendipupbackimage.php";
			ImageHelper.getSingleInstance().saveBitmapAndUploadImage(uploadServerUrl,Bitmap.CompressFormat.JPEG, backGroundBitmap,
				backgroundFileName, new IImageUploadListener() 
				{
					@Override
					public void onImageUploaded(ServerRequest request)
					{
						DebugLogger.i(TAG, "uploadBackgroundImage onImageUploaded");
						uploadProfileInfo();
					}
					
					@Override
					public void onImageUploadFailed(ServerRequest request)
					{
						DebugLogger.i(TAG, "uploadBackgroundImage onImageUploadFailed");
						ProgressDialogHelper.dismiss();
						Toast.makeText(EditProfileActivity.this, getString(R.string.msg_fail_uploadbg_image),Toast.LENGTH_SHORT).show();
					}
				}, new Handler());
		}
	}
	
	private void uploadProfileInfo()
	{
		String nickName = nameEditText.getText().toString();
		String nation = nationTextView.getText().toString();
		// Nickname and nation must contain something other than whitespace. City and birthday may
		// be empty and are sent as they are.
		if(!TextUtils.isEmpty(nickName) && nickName.trim().length() > 0)
		{
			if(!TextUtils.isEmpty(nation) && nation.trim().length() > 0)
			{
				String userCity = cityEditText.getText().toString();
				String userBirthDay = birthdayTextView.getText().toString();
				String userSex;
				if(maleRadioButton.isChecked())
				{
					userSex = MemberInfo.M;
				}
				else 
				{
					userSex = MemberInfo.F;
				}
				
				String nickNameUTF8 = nickName;
				String userCityUTF8 = userCity;
				String sexUTF8 = userSex;
				String nationUTF8 = nation;
				
				try
				{
					// If the UTF-8 encoding is reported unsupported, the catch leaves the
					// unencoded values assigned above in place.
					nickNameUTF8 = URLEncoder.encode(new String(nickName.getBytes("UTF-8")));
					userCityUTF8 = URLEncoder.encode(new String(userCity.getBytes("UTF-8")));
					sexUTF8 = URLEncoder.encode(new String(userSex.getBytes("UTF-8")));
					nationUTF8 = URLEncoder.encode(new String(nation.getBytes("UTF-8")));
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				
				// Only the nickname, city, sex and nation values are URL-encoded. The login id and
				// the birthday are appended to the query exactly as they are.
				String userIdParam = "?userid="+memberInfo.getLoginId();
				String nameParam = "&username="+nickNameUTF8;
				String cityParam = "&userdosi="+userCityUTF8;
				String sexParam = "&usersex="+sexUTF8;
				String birthdayParam = "&userbirthday="+userBirthDay;
				String nationParam = "&userNation="+nationUTF8;
			
				UpdateProfileWorker worker = new UpdateProfileWorker();
				String serverRequestUrl = "http://www.app-host.example/Serendip/serendipInfoUpdate.php"+userIdParam+nameParam+cityParam+sexParam+birthdayParam+nationParam;
				updateProfileRequest = worker.request(serverRequestUrl, new IServerRequestResultListener() 
				{
					@Override
					public void onListFailed(ServerRequest request)
					{
						// Skips all UI work when onDestroy has already cleared the request.
						if(updateProfileRequest != null)
						{
							ProgressDialogHelper.dismiss();
							Toast.makeText(EditProfileActivity.this, getString(R.string.msg_fail_profile_save), Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onListCompleted(ServerRequest request)
					{
						if(updateProfileRequest != null)
						{
							ProgressDialogHelper.dismiss();
							String result = (String)request.getResult();
							
							// A result equal to ServerAPIConstants.SUCCEEDED, ignoring case,
							// counts as success. Any other non-empty text is shown to the user in
							// an alert, and an empty result gets a generic failure toast.
							if(!TextUtils.isEmpty(result))
							{
								if(result.equalsIgnoreCase(ServerAPIConstants.SUCCEEDED))
								{
									SerendipityConstants.isMessageRefresh = true;
									// Clearing both flags means the next save will not upload the
									// same images again unless the user picks new ones.
									isProfileImageUpdated = false;
									isbackGroundImageUpdated = false;
									// Copies the values that were sent into the cached MemberInfo
									// and persists them, so later screens and the next setData see
									// the saved profile without fetching it again.
									memberInfo.setNickName(nickName);
									memberInfo.setUserNation(nation);
									memberInfo.setUserCity(userCity);
									memberInfo.setSex(userSex);
									memberInfo.setBirthday(userBirthDay);
									LogInHelper.getSingleInstance().saveMemberInfo();
									Toast.makeText(EditProfileActivity.this, getString(R.string.msg_success_profile_save), Toast.LENGTH_SHORT).show();
								}
								else
								{
									showAlertOkPopup(result);
								}
							}	
							else
							{
								Toast.makeText(EditProfileActivity.this, getString(R.string.msg_fail_profile_save), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
				// A null return means no request was started, so no callback will arrive to
				// dismiss the dialog. In that case it is not shown.
				if(updateProfileRequest != null)
				{
					ProgressDialogHelper.show(this,false);
				}
			}
			else
			{
				// A validation failure can be reached from inside the upload chain, so the dialog
				// opened by saveProfile is dismissed here.
				ProgressDialogHelper.dismiss();
				Toast.makeText(this, getString(R.string.msg_input_nation), Toast.LENGTH_SHORT).show();
			}
		}
		else
		{
			ProgressDialogHelper.dismiss();
			Toast.makeText(this, getString(R.string.msg_input_nickname), Toast.LENGTH_SHORT).show();
		}
   }
	
    @Override
	public void onBackPressed()
	{
    	if(isSubViewVisible)
    	{
    		hideSubViews();
    	}
    	else
    	{
    		super.onBackPressed();
    	}
    }
    
	public void onEditProfilePhotoClicked(View view)
	{
		// Ignored while the panel is already open, so a second tap cannot switch the target slot
		// in the middle of an edit.
		if(albumEditLayout.getVisibility() != View.VISIBLE)
		{
			hideSubViews();
			// Stores the slot so that the picked picture, which arrives later through the base
			// class callbacks, is applied to the profile view.
			SharedPreferenceHelper.getInstance().setSelectedImageView(SELECT_PROFILE);
			isSubViewVisible = true;
			ViewAnimationHelper.setViewVisible(albumEditLayout, true);
		}
	}
	
	public void onCancelClicked(View view)
	{
		hideSubViews();
	}
	
	public void onChangeBackGroundClicked(View view)
	{
		if(albumEditLayout.getVisibility() != View.VISIBLE)
		{
			hideSubViews();
			SharedPreferenceHelper.getInstance().setSelectedImageView(SELECT_BACKGROUND);
			isSubViewVisible = true;
			ViewAnimationHelper.setViewVisible(albumEditLayout, true);
		}
	}
	
	public void onTakePictureClicked(View view)
	{
		startCamera();
	}
	
	public void onSelectFromAlbumClicked(View view)
	{
		startSelectImage();
	}
	
	/**
	 * A null bitmap restores the placeholder drawable. In both cases the field is overwritten, so
	 * it always matches what is displayed.
	 */
	private void drawBackgroundImageView(Bitmap bitmap)
	{
		backGroundBitmap = bitmap;
		if(backGroundBitmap == null)
		{
			backGroundImageView.setImageResource(R.drawable.bg_image);
		}
		else
		{
			backGroundImageView.setImageBitmap(backGroundBitmap);
		}
	}
	
	private void drawProfileImageView(Bitmap bitmap)
	{
		profileBitmap = bitmap;
		if(profileBitmap == null)
		{
			profileImageView.setImageResource(R.drawable.profile_picture);
		}
		else
		{
			profileImageView.setImageBitmap(profileBitmap);
		}
	}
	
	@Override
	public Bitmap getResizedBitmap(Bitmap bitmap)
	{
		Bitmap resizedBitmap = null;
		// A background pick is scaled to the SerendipityConstants background size, and any other
		// slot value falls back to the 500x500 profile size.
		if(SharedPreferenceHelper.getInstance().getSelectedImageView() == SELECT_BACKGROUND)
		{
			resizedBitmap = ImageUtil.resizeBitmap(bitmap, SerendipityConstants.BACKGROUND_IMAGE_WIDTH, SerendipityConstants.BACKGROUND_IMAGE_HEIGHT);
		}
		else
		{
			resizedBitmap = ImageUtil.resizeBitmap(bitmap, 500, 500);
		}
		return resizedBitmap;
	}
	
	@Override
	public Bitmap getResizedBitmap(String filePath)
	{
		DebugLogger.i("test", "getSelectedBitmap filePath : " + filePath);
		Bitmap selectedBitmap = null;
		if (SharedPreferenceHelper.getInstance().getSelectedImageView() == SELECT_BACKGROUND)
		{
			selectedBitmap = ImageUtil.resizeBitmap(filePath, SerendipityConstants.BACKGROUND_IMAGE_WIDTH, SerendipityConstants.BACKGROUND_IMAGE_HEIGHT);
		}
		else
		{
			selectedBitmap = ImageUtil.resizeBitmap(filePath, 500, 500);
		}
		// After scaling, the bitmap is passed through rotateBitmap with the source path, which
		// turns it to match the file's orientation.
		return rotateBitmap(selectedBitmap, filePath);
	}
	
	@Override
	public void processImageData(Bitmap bitmap)
	{
		// Uses the slot stored when the panel was opened to decide which view and which updated
		// flag the new bitmap belongs to.
		int selectedImageView = SharedPreferenceHelper.getInstance().getSelectedImageView();
		if(selectedImageView == SELECT_BACKGROUND)
		{
			isbackGroundImageUpdated = true;
			drawBackgroundImageView(bitmap);
		}
		else
		{
			isProfileImageUpdated = true;
			drawProfileImageView(bitmap);
		}
		
		// Closes the edit panel and resets isSubViewVisible once the image has been applied.
		hideSubViews();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) 
		{
			case SerendipityConstants.REQUEST_CODE.REQUEST_SELECT_NATION:
			// A cancelled nation pick leaves the current nation text unchanged.
			if (resultCode == RESULT_OK)
			{
				String nationName = data.getStringExtra(NationSelectActivity.EXTRA_SELECTED_NATION);
				nationTextView.setText(nationName);
			}
			break;
		}
	}
}
