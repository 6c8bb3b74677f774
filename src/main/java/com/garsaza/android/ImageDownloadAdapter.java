/*
 * Base for list adapters whose rows show a remote image: subclasses give each position's download
 * URL and the ImageView inside a row view, and call setImageView while binding a row. A local file
 * that decodes is shown at once; otherwise the row gets the default picture and a download is
 * requested through the ImageHelper singleton, unless the same URL is already pending. The
 * pending-URL list stops duplicate requests, and the per-ImageView position map lets a late
 * callback check what the recycled view now shows before the image is applied.
 */
package com.garsaza.android;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garsaza.android.downloader.IImageDownloadListener;
import com.garsaza.android.request.ImageDownloadRequest;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.ImageUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

/*
 * 이미지다운로드기능을 가지고 있는 Adapter 설계
 */
public abstract class ImageDownloadAdapter extends BaseAdapter {

	public static final Object TAG_THUMB_NULL = null;
	/**
	 * The ImageView tag marks what is shown: TAG_THUMB_EXIST after a real bitmap is set,
	 * TAG_THUMB_NULL (null) while the default picture is shown.
	 */
	public static final Object TAG_THUMB_EXIST = new Object();
	
	//현재 이미지 다운로드 요청이 들어가 있는 RequestQueue
	private final ArrayList<String> imageDownloadRequestQueue = new ArrayList<String>();
	
	//각 ImageView가 지금 보여주는 위치 (재사용된 View에 이전 위치의 이미지가 들어가지 않도록)
	private final WeakHashMap<ImageView, Integer> shownPositions = new WeakHashMap<ImageView, Integer>();
	
	//따라가야 할것들
	public abstract String getImageDownloadUrl(int position);
	/**
	 * Must return the ImageView inside the row view; a null return makes setImageView do nothing.
	 */
	public abstract ImageView getImageView(View convertView);
	
	public void setImageView(final int position, View convertView, String localFilePath) {
		final ImageView imageView = getImageView(convertView);
		
		if (imageView != null) {
			// Recorded before any early return, so a download started for an earlier position of
			// this recycled view is later checked against the position it shows now.
			shownPositions.put(imageView, position);
			//현재 트래킹되어있는 이미지다운로드요청보다 로컬파일이 있으면 우선 사용!
			if(!TextUtils.isEmpty(localFilePath)) {
				// A local file that fails to decode falls through to the default picture and a
				// download, as if no path were given.
				Bitmap bitmap = ImageUtil.decode(localFilePath);
				if(bitmap != null) {
					imageView.setImageBitmap(bitmap);
					imageView.setTag(TAG_THUMB_EXIST);
					return;
				}
			}
			
			//기본이미지로셋팅
			imageView.setImageResource(R.drawable.profile_picture);
			imageView.setTag(TAG_THUMB_NULL);
			String url = getImageDownloadUrl(position);
			
			//다운로드요청
			if (!TextUtils.isEmpty(url) && !isImageDownloadRequestOnQueue(url)) {
				// Reached only for a non-empty URL that is not pending, so two rows with the same
				// URL start one download; the callback updates only the view that made the
				// request.
				IImageDownloadListener imageDownloadListener = new IImageDownloadListener() {

					@Override
					public void onThumbnailDownloaded(ImageDownloadRequest request) {
						try {
							if (ImageDownloadAdapter.this != null) {
								//받은 이미지가 현재 위치의 이미지를 받아온것인지 아닌지에 따라 처리한다.
								int itemIndex = shownPositions.get(imageView);
								String filePath = request.getSavedFilePath();
								String requestUrl = request.requestUrl.toString();
								// The URL leaves the pending list before the position check, so
								// even a discarded result lets a later bind request that URL
								// again.
								removeImageDownloadRequestUrl(requestUrl);
								String imageDownloadUrl = getImageDownloadUrl(itemIndex);
								// Example: a request made for position 3 whose view has since been
								// rebound to position 8 is compared with position 8's URL; if they
								// differ, the downloaded image is dropped.
								if (requestUrl.equals(imageDownloadUrl)) {
									if(!TextUtils.isEmpty(filePath)) {
										// A saved file path is preferred over the bitmap the
										// request carries in memory.
										setImage(imageView, filePath);
									} else {
										setBitmap(imageView, request.getBitmap());
									}
								}
							}
						} catch (Exception e) {
							// Any exception in the callback is only logged, leaving the default
							// picture in place.
							DebugLogger.i("ImageDownloadAdapter", "onThumbnailDownloaded : " + e.getMessage());
						}
					}
				};
				ImageHelper.getSingleInstance().requestImageDownload(url, position, imageDownloadListener);
				// Added after the request is issued; the download callback removes it.
				addImageDownloadRequestUrl(url);
			}
		}
	}

	/**
	 * Shows the decoded file and marks the tag; an empty path or a file that fails to decode falls
	 * back to the default picture and leaves the tag unchanged.
	 */
	private void setImage(ImageView imageView, String localFilePath) {
		if(imageView != null) {
			if(!TextUtils.isEmpty(localFilePath)) {
				Bitmap bitmap = ImageUtil.decode(localFilePath);
				if(bitmap != null) {
					imageView.setImageBitmap(bitmap);
					imageView.setTag(TAG_THUMB_EXIST);
					return;
				}
			} 
			imageView.setImageResource(R.drawable.profile_picture);
		}
	}
	
	/**
	 * A null bitmap leaves the view as it was.
	 */
	private void setBitmap(ImageView imageView, Bitmap bitmap) {
		if(imageView != null && bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setTag(TAG_THUMB_EXIST);	
		}
	}
	
	private boolean isImageDownloadRequestOnQueue(String imageDownloadUrl) {
		return imageDownloadRequestQueue.contains(imageDownloadUrl);
	}
	
	private synchronized void addImageDownloadRequestUrl(String url) {
		imageDownloadRequestQueue.add(url);
	}
	
	private synchronized void removeImageDownloadRequestUrl(String url) {
		// Removes one occurrence of the URL from the list.
		imageDownloadRequestQueue.remove(url);
	}
	
}
