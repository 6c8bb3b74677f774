/*
 * Describes one image upload whose bytes come from a local file path or, when that path is empty,
 * from a Bitmap; the upload worker also requires a server file name.
 */
package com.garsaza.android.request;

import android.graphics.Bitmap;

import com.garsaza.android.downloader.IImageUploadListener;
import com.garsaza.android.downloader.IServerRequestResponseListener;

import java.net.URL;

public class ImageUploadRequest extends ServerRequest {
	
	private Bitmap			bitmap		= null;
	public IImageUploadListener imageUploadListener;
	
	private String resultString;
	
	private String serverFileName; // 上传到服务器端的文件名
	
	private String filePath;
	
	public ImageUploadRequest(URL url,
			IServerRequestResponseListener requestResponseListener,
			IImageUploadListener imageListener) {
		super(url, requestResponseListener);
		imageUploadListener = imageListener;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public String getServerFileName() {
		return serverFileName;
	}
	
	public void setServerFileName(String fileName) {
		this.serverFileName = fileName;
	}
	
	public String getLocalSavedFilePath() {
		return filePath;
	}
	
	public void setLocalSavedFilePath(String path) {
		this.filePath = path;
	}
	
	@Override
	public String getResult() {
		return resultString;
	}
	
	/**
	 * Overloads rather than overrides ServerRequest.setResult(Object): a value stored through the
	 * base method goes to the inherited result field, which getResult here does not read.
	 */
	public void setResult(String resultString) {
		this.resultString = resultString;
	}
}
