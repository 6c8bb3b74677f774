/*
 * Shows images in a dialog or a zoom screen, keeps the images directory within a file-count cap,
 * and passes download and upload requests on to the worker singletons, all through one lazily
 * created shared instance. Saved-path lookup goes to ImagePathCache. saveBitmapAndUploadImage
 * chains two steps: it first saves in the background through ImageUtil and then uploads the saved
 * file. If saving fails, it uploads the in-memory bitmap instead.
 */
package com.garsaza.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsaza.android.ImageZoomInOutActivity;
import com.garsaza.android.R;
import com.garsaza.android.SerendipityApplication;
import com.garsaza.android.SerendipityConstants;
import com.garsaza.android.downloader.IImageDownloadListener;
import com.garsaza.android.downloader.IImageUploadListener;
import com.garsaza.android.request.ImageDownloadRequest;
import com.garsaza.android.request.ImageUploadRequest;
import com.garsaza.android.worker.ImageDownloadRequestWorker;
import com.garsaza.android.worker.ImageUploadRequestWorker;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class ImageHelper
{
	/**
	 * Set on the first getSingleInstance call and reused after that.
	 */
	private static ImageHelper instance;
	
	/**
	 * Cap used by arrangeSavedImageCount: files beyond the 500 most recently modified are deleted.
	 */
	public static final int MAX_IMAGE_COUNT = 500;
	
	public static final String JPG_EXTENSION = ".jpg";
	public static final String PNG_EXTENSION = ".PNG";
	public static final String BACKGROUND_IMAGE_PARAMETER = "backimage";
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static ImageHelper getSingleInstance()
	{
		if(instance == null)
		{
			instance = new ImageHelper();
		}
		return instance;
	}
	
	/**
	 * ImageUtil.decode returns null for a missing or undecodable file, so the popup still opens,
	 * showing whatever image the layout itself sets.
	 */
	public void showImagePopup(Activity activity, String message, String profileFilePath)
	{
		Bitmap bitmap = ImageUtil.decode(profileFilePath);
		showImageBitmapPopup(activity, message, bitmap);
	}
	
	/**
	 * Returns without doing anything for a null activity or an empty path. The zoom activity reads
	 * the path from the EXTRA_FILEPATH extra.
	 */
	public void showImageFileByIntent(Activity activity, String profileFilePath)
	{
		if(activity == null || TextUtils.isEmpty(profileFilePath)) { return; }
		
		Intent intent = new Intent(activity, ImageZoomInOutActivity.class); 
		intent.putExtra(SerendipityConstants.EXTRA_FILEPATH, profileFilePath);
		activity.startActivity(intent);
	}
	
	/**
	 * 이미지를 보여주는 다이알로그 출력
	 * 
	 * @param activity
	 * @param message
	 * @param bitmap
	 */
	public void showImageBitmapPopup(final Activity activity, String message, Bitmap bitmap)
	{
		final Dialog dialog = new Dialog(activity, R.style.Theme_TransparentBackground);
		View customDialogViewProfile = getCustomDialogView();		
		
		ImageView imageViewProfileImage = (ImageView) customDialogViewProfile.findViewById(R.id.imageview_profile);
		if(bitmap != null)
		{
			imageViewProfileImage.setImageBitmap(bitmap);
		}
		
		// Tapping the image closes the dialog, and only while it is showing. setCancelable(true)
		// below also lets the back key close it.
		imageViewProfileImage.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{
				if (dialog != null && dialog.isShowing())
				{
					dialog.cancel();
				}
			}
		});
		
		TextView textviewImagePopup = (TextView) customDialogViewProfile.findViewById(R.id.textview_imagepopup);
		textviewImagePopup.setText(message);

		dialog.setContentView(customDialogViewProfile);
		dialog.setCancelable(true);
		dialog.show();
	}
	
	/**
	 * 이미지 다이알로그의 레이아웃 반환
	 * 
	 * @return
	 */
	public static View getCustomDialogView()
	{
		// Inflates with the application context and a null parent, so the dialog supplies the
		// layout's container when setContentView is called.
		LayoutInflater inflater = (LayoutInflater) SerendipityApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View customDialogView = inflater.inflate(R.layout.imageview_popup, null);
		
		return customDialogView;
	}
	
	/**
	 * 수정날짜 역순 비교 클래스
	 */
	public static class ModifiedDate implements Comparator<File>
	{
		/**
		 * Sorts newest first: for files modified at 200 and 100, compare returns -1, so the file
		 * from 200 comes first.
		 */
		@Override
		public int compare(File fileA, File fileB)
		{
			if (fileA.lastModified() > fileB.lastModified())
			{
				return -1;
			}
			else if(fileA.lastModified() == fileB.lastModified())
			{
				return 0;
			}
			return 1;
		}
	}
	
	/**
	 * 이미지의 최대 갯수를 유지하도록 정렬하는 메소드
	 */
	public void arrangeSavedImageCount()
	{
		File dir = new File(SerendipityApplication.DIR_IMAGES);
		try
		{
			// listFiles returns null when the directory is missing or unreadable, and in that case
			// nothing is trimmed.
			File files[] = dir.listFiles();
			
			if(files == null) { return; }
			
			int filesCount = files.length;
			// Only when the count exceeds the cap are the files sorted newest first and indices
			// 500 onward deleted. For example, 503 files lose their three oldest.
			if(filesCount > MAX_IMAGE_COUNT)
			{
				Arrays.sort(files, new ModifiedDate());
				
				for(int i = MAX_IMAGE_COUNT; i < filesCount; i++)
				{
					if(files[i] != null && files[i].exists())
					{
						files[i].delete();
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 저장된 이미지의 저장된 위치를 반환한다. 패스가 없는경우 null을 반환한다.
	 * @param url
	 * @return
	 */
	public String getSavedImageFilePath(String url)
	{
		// Returns the cached or worker-derived path only if that file exists, otherwise null.
		return ImagePathCache.getFilePath(url);
	}
	
	public String getBackGroundImageDownloadUrl(String userId)
	{
		// The user id, the parameter and the extension are joined with no separator, so user "abc"
		// yields a name ending in "abcbackimage.jpg".
		return "http://images.example/serendipBackImage/" + userId + BACKGROUND_IMAGE_PARAMETER + JPG_EXTENSION;
	}
	
	public void cancelAllImageDownloadRequest()
	{
		ImageDownloadRequestWorker.getSingleton().cancelAllImageDownloadRequest();
	}
	
	/**
	 * The save result is posted to a Handler created here on the calling thread, so that thread
	 * needs a Looper.
	 */
	public void saveBitmapAndUploadImage(final String serverUrl, Bitmap.CompressFormat compressFormat, final Bitmap bitmap, String saveFileName, final IImageUploadListener listener, Handler mHandler)
	{
		ImageUtil.saveFileWithBitmap(compressFormat, bitmap, saveFileName, new ImageUtil.ICompressListener()
		{
			@Override
			public void onSaveSuccess(String imagePath)
			{
				// Uploads the saved file, using saveFileName as the server-side file name.
				requestImageUpload(serverUrl, imagePath, saveFileName, listener);
			}
			
			@Override
			public void onSaveFailed(ImageUtil.ICompressListener.ResultCode resultCode)
			{
				DebugLogger.i("test", "saveBitmapAndUploadImage saveImage onSaveFailed");
				
				// 실패시, Bitmap 데이터로 업로드한다.
				requestImageUpload(serverUrl, bitmap, saveFileName, listener);
			}
		}, new Handler());
	}
	
	public ImageDownloadRequest requestImageDownload(String imageUrl, int restoreType, IImageDownloadListener downloadListener)
	{
		return ImageDownloadRequestWorker.getSingleton().request(imageUrl, restoreType, downloadListener);
	}
	
	/**
	 * Same as the overload above, but also hands the worker the ImageView for the downloaded
	 * image.
	 */
	public ImageDownloadRequest requestImageDownload(String imageUrl, int restoreType, ImageView imageView, IImageDownloadListener downloadListener)
	{
		return ImageDownloadRequestWorker.getSingleton().request(imageUrl, restoreType, imageView, downloadListener);
	}
	
	public ImageUploadRequest requestImageUpload(String url, String imagePath, String serverFileName, IImageUploadListener uploadListener)
	{
		return ImageUploadRequestWorker.getSingleton().request(url, imagePath, serverFileName, uploadListener);
	}
	
	public ImageUploadRequest requestImageUpload(String url, Bitmap bitmap, String serverFileName, IImageUploadListener uploadListener)
	{
		return ImageUploadRequestWorker.getSingleton().request(url, bitmap, serverFileName, uploadListener);
	}
}
