/*
 * Picks an image without a screen of its own: on its first resume it reads a request code from the
 * launching intent and starts either the gallery picker or the camera, then relays the picture
 * back to its caller. A decoded bitmap goes into the TempDataManager singleton and the file path
 * into the result's EXTRA_FILEPATH extra. Two flags drive the flow: isFirstStart makes any later
 * resume finish the activity, and onActivityResult records that a result arrived. If the picture
 * can't be read, the activity ends without setting a result.
 */
package com.garsaza.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.TempDataManager;

import java.io.File;
import java.io.IOException;

public class ImageSelectActivity extends BaseActivity {

	private static final String TAG = "ImageSelectActivity";
	/**
	 * Cleared on the first resume that launches a picker; any later resume finishes the activity.
	 */
	private boolean isFirstStart = true;
	/**
	 * Set by onActivityResult; onResume launches a picker only while this is false.
	 */
	private boolean onActivityResult = false;
	
	/**
	 * Name of the camera output file under SerendipityApplication.DIR_IMAGES; the name is fixed,
	 * so each capture overwrites the last.
	 */
	private static final String TEMP_PHOTO_FILE = "temp.jpg";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLogger.e(TAG, "imagetest onCreate");
	}
	
	protected void onResume() {
		super.onResume();
		DebugLogger.e(TAG, "imagetest onResume isFirstStart : " + isFirstStart);

		//메시지 이전 화면으로 돌아왔는데 onActivityResult 가 호출되지 않으면 back 버튼이 눌러진 것으로 간주하고 다음 화면으로 처리
		if(!isFirstStart) {
			// Coming back a second time ends the activity, whether the picker returned a result or
			// was backed out of; a result has already been handled, because onActivityResult runs
			// before onResume.
			finish();
			
		} else {
			DebugLogger.e(TAG, "imagetest onResume onActivityResult : " + onActivityResult);
			
			if(!onActivityResult) {
				isFirstStart = false;
				
				// -1 means the launcher gave no request code, so there is nothing to pick and the
				// activity finishes.
				int requestCode = getIntent().getIntExtra(SerendipityConstants.REQUEST_CODE.NAME, -1);
				DebugLogger.e(TAG, "imagetest onResume requestCode : " + requestCode);
				if(requestCode == -1) {
					finish();
				} else {
					processRequestCode(requestCode);
				}
			}
		}
	}
	
	private void processRequestCode(int requestCode) {
		// Other request codes are ignored; the activity then stays open until its next resume
		// finishes it.
		switch (requestCode) {
		// select picture from gallery
		case SerendipityConstants.REQUEST_CODE.REQUEST_SELECT_PICTURE : 
			startSelectImage();
			break;
				
		// take picture with camera
		case SerendipityConstants.REQUEST_CODE.REQUEST_TAKE_PICTURE : 
			startCamera();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void loginWithLocalInfo() {}
	
	public void startCamera() {
		// The camera is told to write its photo to this file through EXTRA_OUTPUT.
		Uri tempUri = getTempUri();
		if (tempUri == null) {
			// no storage for the picture: the caller gets no result
			Toast.makeText(this, getString(R.string.msg_check_storage), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, SerendipityConstants.REQUEST_CODE.REQUEST_TAKE_PICTURE);
		// Passing 0, 0 turns off the transition animation.
		overridePendingTransition(0, 0);
	}
	
	public void startSelectImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, SerendipityConstants.REQUEST_CODE.REQUEST_SELECT_PICTURE);
        overridePendingTransition(0, 0);
    }
	
	private Uri getTempUri() {
		File tempFile = getTempFile();
		return tempFile == null ? null : Uri.fromFile(tempFile);
	}
	
	private File getTempFile() {
		File file = null;
		// Without mounted external storage this returns null and startCamera aborts. An
		// IOException from createNewFile is swallowed, so a File is still returned.
		if (isSDCARDMOUNTED()) {
			file = new File(SerendipityApplication.DIR_IMAGES, TEMP_PHOTO_FILE);
			try {
				file.createNewFile();
			} catch (IOException e) {}
		}
		return file;
	}
	
	private boolean isSDCARDMOUNTED() {
		String status = Environment.getExternalStorageState();
		return status.equals(Environment.MEDIA_MOUNTED);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		DebugLogger.e(TAG, "imagetest onActivityResult resultCode : " + resultCode);
				
		onActivityResult = true;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case SerendipityConstants.REQUEST_CODE.REQUEST_TAKE_PICTURE : {
					DebugLogger.e(TAG, "imagetest REQUEST_CODE.REQUEST_TAKE_PICTURE");
					try {
						// Built by concatenation rather than new File(dir, name), so it names the
						// same file as getTempFile only when DIR_IMAGES ends with a path
						// separator.
						String filePath = SerendipityApplication.DIR_IMAGES + TEMP_PHOTO_FILE;
						DebugLogger.i(TAG, "imagetest REQUEST_TAKE_PICTURE filePath : " + filePath );
						// decodeFile returns null for a missing or unreadable file; sendResult
						// then finishes without a result.
						Bitmap bitmap = BitmapFactory.decodeFile(filePath);
						sendResult(bitmap, filePath);
						
					} catch (Exception e){
						Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
					} catch (OutOfMemoryError e){
						// A photo too large to decode raises OutOfMemoryError, which is not an
						// Exception and needs its own catch; after either catch the activity stays
						// until its next resume finishes it.
						Toast.makeText(this, "OutOfMemorry Error", Toast.LENGTH_SHORT).show();
					}	
					
					break;
				}
				case SerendipityConstants.REQUEST_CODE.REQUEST_SELECT_PICTURE: {
					if (data != null) {
						Uri imageUri = data.getData();
						DebugLogger.i(TAG, "imagetest REQUEST_SELECT_PICTURE imageUri : " + imageUri);
						if (imageUri != null) {
							try {
								String[] filePathColumn = { MediaStore.Images.Media.DATA };
						         
						        // Resolves the picked content URI to a file path through the
						        // MediaStore DATA column; a failed query or a missing row ends in
						        // the catch block.
						        Cursor cursor = getContentResolver().query(imageUri, filePathColumn, null, null, null);
						        cursor.moveToFirst();
						         
						        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						        String filePath = cursor.getString(columnIndex);
						        cursor.close();
						         
							    DebugLogger.i(TAG, "imagetest REQUEST_SELECT_PICTURE filePath : " + filePath);
							    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
							    
								sendResult(bitmap, filePath);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
							}
						
						} else {
							// With no URI, the bitmap is read from the result extras under the key
							// "data", and an empty path is sent.
							Bitmap bitmap = (Bitmap) data.getExtras().get("data");
							sendResult(bitmap, "");
						}
					} 
					break;
				}

				default:
					break;
			}
		}
	}
	
	/**
	 * Only a non-null bitmap sets RESULT_OK, puts the path in the result and stores the bitmap in
	 * TempDataManager for the caller to read. The activity finishes either way; when nothing was
	 * set, the caller gets Android's default canceled result.
	 */
	private void sendResult(Bitmap bitmap, String filePath) {
		if(bitmap != null) {
			Intent intent = new Intent();
			intent.putExtra(SerendipityConstants.EXTRA_FILEPATH, filePath);
			setResult(RESULT_OK, intent);
			TempDataManager.getSingleTon(ImageSelectActivity.this).setObject(bitmap);
		}
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugLogger.i(TAG, "imagetest onConfigurationChanged");
	}
}
