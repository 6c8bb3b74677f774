/*
 * Abstract contract through which ImageListView reads each row's saved path and download URL, and
 * hands back downloaded images and the set-image marker.
 */
package com.garsaza.android.component;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.BaseAdapter;

public abstract class ImageListViewAdapter extends BaseAdapter {
	
	public static final Object TAG_THUMB_NULL = null;
	/**
	 * ImageListView compares with this instance by ==, so only it counts as set.
	 */
	public static final Object TAG_THUMB_EXIST = new Object();
	
	public abstract String getSavedImageFilePath(int itemIndex);
	
	public abstract void setImageView(int itemIndex, View view, String savedFilePath);

	public abstract String getImageDownloadUrl(int itemIndex);
	
	public abstract void setImageViewBitmap(View view, Bitmap bitmap);
	
	public abstract void setImageViewTag(View view, Object object);

	public abstract Object isImageSetted(View view);

}
