/*
 * Describes one image download: besides the inherited URL and listeners, it carries the caller's
 * item index, an optional ImageView target, the decoded Bitmap and the path of the saved file. The
 * path lives in the inherited result field, so setPath and getSavedFilePath share storage with
 * ServerRequest's getResult and setResult.
 */
package com.garsaza.android.request;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garsaza.android.downloader.IImageDownloadListener;
import com.garsaza.android.downloader.IServerRequestResponseListener;

import java.net.URL;

public class ImageDownloadRequest extends ServerRequest {
	
	private Bitmap			bitmap		= null;
	public IImageDownloadListener imageDownloadListener;
	private final int		itemIndex;
	private ImageView imageView;
	
	public ImageDownloadRequest(URL url, int itemIndex,
			IServerRequestResponseListener requestResponseListener,
			IImageDownloadListener imageListener) {
		super(url, requestResponseListener);
		imageDownloadListener = imageListener;
		this.itemIndex = itemIndex;
	}
	
	public ImageDownloadRequest(URL url, int itemIndex,ImageView imageView,
			IServerRequestResponseListener requestResponseListener,
			IImageDownloadListener imageListener) {
		super(url, requestResponseListener);
		imageDownloadListener = imageListener;
		this.itemIndex = itemIndex;
		this.imageView = imageView;
	}
	
	public int getItemIndex() {
		return itemIndex;
	}
	
	public ImageView getImageView(){
		return this.imageView;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Casts the shared result field, so it returns null until a path is set and throws
	 * ClassCastException if setResult stored a non-String value.
	 */
	public String getSavedFilePath() {
		return (String) result;
	}
	
	public void setPath(String path) {
		this.result = path;
	}
}
