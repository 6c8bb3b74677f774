/*
 * Queues image uploads, taken from either a local file path or an in-memory Bitmap, and reports
 * the outcome to the caller's IImageUploadListener through a Handler. One shared instance owns the
 * upload queue and the Handler. Each request names this worker as its response listener. The
 * response body is never read, because handleStream reports success at once. requestProcessed and
 * requestFailed set the final state inside the posted runnable before calling the listener.
 */
package com.garsaza.android.worker;

import android.graphics.Bitmap;
import android.os.Handler;

import com.garsaza.android.downloader.IImageUploadListener;
import com.garsaza.android.downloader.IServerRequestResponseListener;
import com.garsaza.android.request.ImageUploadRequest;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.uploader.ImageUploadRequestQueue;
import com.garsaza.android.utils.DebugLogger;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageUploadRequestWorker implements IServerRequestResponseListener {

	/** TAG */
	private static final String TAG = "ImageUploadRequestWorker";

	/** instance variable */
	private static ImageUploadRequestWorker instance = null;

	/** http uploading queue */
	private ImageUploadRequestQueue requestQueue = new ImageUploadRequestQueue();

	/** post result on handler */
	private Handler handler;

	/**
	 * Singleton Mode
	 */
	private ImageUploadRequestWorker() {

	}

	/**
	 * Get Singleton Instance
	 */
	public static ImageUploadRequestWorker getSingleton() {
		// Created on first call and reused, so every upload shares the queue and handler below.
		if (instance == null) {
			instance = new ImageUploadRequestWorker();
		}
		return instance;
	}

	/**
	 * Uploads the file at path under serverFileName; returns null and queues nothing when the URL
	 * is malformed.
	 */
	public ImageUploadRequest request(String url, String path, String serverFileName,
			IImageUploadListener imageUploadListener) {

		DebugLogger.e(TAG, "request url : " + url);

		URL convertUrlObj = null;

		try {
			convertUrlObj = new URL(url);
		} catch (MalformedURLException e) {

			e.printStackTrace();
			return null;

		}

		ImageUploadRequest requestItem = new ImageUploadRequest(convertUrlObj, this, imageUploadListener);

		requestItem.setLocalSavedFilePath(path);
		requestItem.setServerFileName(serverFileName);

		// new Handler() binds to the calling thread's Looper, so result callbacks run on the
		// thread of the first request.
		if (handler == null) {
			handler = new Handler();
		}

		if (requestQueue == null) {

			requestQueue = new ImageUploadRequestQueue();
		}

		requestQueue.enqueue(requestItem);

		return requestItem;
	}

	/**
	 * Bitmap variant: the image is held on the request instead of a file path, and a malformed URL
	 * likewise returns null.
	 */
	public ImageUploadRequest request(String url, Bitmap bitmap, String serverFileName,
			IImageUploadListener imageUploadListener) {

		DebugLogger.e(TAG, "request bitmap upload url : " + url);

		URL convertUrlObj = null;

		try {
			convertUrlObj = new URL(url);
		} catch (MalformedURLException e) {

			e.printStackTrace();
			return null;

		}

		ImageUploadRequest requestItem = new ImageUploadRequest(convertUrlObj, this, imageUploadListener);

		requestItem.setBitmap(bitmap);

		requestItem.setServerFileName(serverFileName);

		if (handler == null) {
			handler = new Handler();
		}

		if (requestQueue == null) {

			requestQueue = new ImageUploadRequestQueue();
		}

		requestQueue.enqueue(requestItem);

		return requestItem;
	}

	/**
	 * When requested data is loaded from server
	 */
	@Override
	public void requestStarted(ServerRequest request) {

	}

	/**
	 * When requested data is loaded from server. handle stream
	 * 
	 * @param contentLength
	 * @param inputStream
	 */
	@Override
	public boolean handleStream(int contentLength, InputStream inputStream, ServerRequest request) {

		// Reports the response as handled without reading or closing the stream.
		return true;
	}

	/**
	 * When request processing is completed
	 */
	@Override
	public void requestProcessed(final ServerRequest request) {
		DebugLogger.i(TAG, "requestProcessed");

		// Canceled requests get no listener callback.
		if (request != null && request.getRequestState() != ServerRequest.STATE.CANCELED) {

			if (handler == null) {
				handler = new Handler();
			}

			handler.post(new Runnable() {

				@Override
				public void run() {
					DebugLogger.i(TAG, "requestProcessed onListCompleted");

					// The state changes only when the runnable runs on the handler thread, so
					// until then the request still shows its earlier state.
					request.setRequestState(ServerRequest.STATE.SUCCESS);

					if (((ImageUploadRequest) request).imageUploadListener != null) {

						((ImageUploadRequest) request).imageUploadListener.onImageUploaded(request);
					}
				}

			});
		}

	}

	/**
	 * When request has failed
	 */
	@Override
	public void requestFailed(final ServerRequest request) {

		DebugLogger.i(TAG, "requestFailed");

		// Canceled requests are skipped; FAILURE is set inside the posted runnable, not before
		// posting.
		if (request != null && request.getRequestState() != ServerRequest.STATE.CANCELED) {

			if (handler == null) {
				handler = new Handler();
			}

			handler.post(new Runnable() {

				@Override
				public void run() {
					DebugLogger.i(TAG, "requestFailed onListFailed");

					request.setRequestState(ServerRequest.STATE.FAILURE);

					if (((ImageUploadRequest) request).imageUploadListener != null) {

						((ImageUploadRequest) request).imageUploadListener.onImageUploadFailed(request);
					}
				}

			});
		}
	}

}
