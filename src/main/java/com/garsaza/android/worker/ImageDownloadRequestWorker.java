/*
 * Queues image downloads and turns each response into either a saved JPEG file or an in-memory
 * Bitmap, then reports the outcome to the caller's listener through a Handler. One shared instance
 * owns the download queue and the Handler. request() wraps the URL in an ImageDownloadRequest that
 * names this worker as its response listener and enqueues it. The listener methods below then
 * receive that request: requestStarted marks it in progress, handleStream decodes and stores the
 * body, and requestProcessed or requestFailed post the callback. The result travels on the request
 * object itself, as a path or a bitmap.
 */
package com.garsaza.android.worker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garsaza.android.SerendipityApplication;
import com.garsaza.android.downloader.IImageDownloadListener;
import com.garsaza.android.downloader.IServerRequestResponseListener;
import com.garsaza.android.downloader.ImageDownloadQueue;
import com.garsaza.android.request.ImageDownloadRequest;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.BytesUtil;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.DiskMemoryEnvironment;
import com.garsaza.android.utils.ImageHelper;
import com.garsaza.android.utils.ImagePathCache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageDownloadRequestWorker implements IServerRequestResponseListener {

	/** TAG */
	private static final String TAG = "ImageDownloadRequestWorker";

	
	/** instance variable */
	private static ImageDownloadRequestWorker instance = null;

	/** http downloading queue */
	private ImageDownloadQueue imageRequestQueue = new ImageDownloadQueue();

	/**  post result on handler */
	private Handler handler;

	/**
	 * Singleton Mode
	 */
	private ImageDownloadRequestWorker() {

	}

	/**
	 * Get Singleton Instance
	 */
	public static ImageDownloadRequestWorker getSingleton() {
		// Created on first call and reused afterwards, so every caller shares the queue and
		// handler below.
		if (instance == null) {
			instance = new ImageDownloadRequestWorker();
		}
		return instance;
	}

	public void cancelAllImageDownloadRequest() {

		imageRequestQueue.cancelAllRequest();
	}

	/**
	 * Returns null and queues nothing when the URL is malformed, so callers must check the result;
	 * the index and ImageView are stored on the request.
	 */
	public ImageDownloadRequest request(String url, int index, ImageView imageView,
			IImageDownloadListener imageDownloadListener) {

		DebugLogger.e(TAG, "request url : " + url);

		
		URL convertUrlObj = null;

		try {
			convertUrlObj = new URL(url);
		} catch (MalformedURLException e) {

			e.printStackTrace();
			return null;

		}

		ImageDownloadRequest requestItem = new ImageDownloadRequest(convertUrlObj, index, imageView, this,
				imageDownloadListener);

		// new Handler() binds to the Looper of the calling thread, so completion callbacks run on
		// the thread that first called request; a thread without a Looper throws here.
		if (handler == null) {
			handler = new Handler();
		}

		// The field is set at declaration, so this only acts if it was set to null.
		if (imageRequestQueue == null) {

			imageRequestQueue = new ImageDownloadQueue();
		}

		imageRequestQueue.enqueue(requestItem);

		return requestItem;
	}

	/**
	 * Same flow as the overload above but with no ImageView on the request.
	 */
	public ImageDownloadRequest request(String url, int index, IImageDownloadListener imageDownloadListener) {

		DebugLogger.e(TAG, "request url : " + url);

		URL convertUrlObj = null;

		try {
			convertUrlObj = new URL(url);
		} catch (MalformedURLException e) {

			e.printStackTrace();
			return null;

		}

		ImageDownloadRequest requestItem = new ImageDownloadRequest(convertUrlObj, index, this, imageDownloadListener);

		if (handler == null) {
			handler = new Handler();
		}

		if (imageRequestQueue == null) {

			imageRequestQueue = new ImageDownloadQueue();
		}

		imageRequestQueue.enqueue(requestItem);

		return requestItem;
	}

	/**
	 * When requested data is loaded from server
	 */
	@Override
	public void requestStarted(ServerRequest request) {
		DebugLogger.i(TAG, "requestStarted");
		request.setRequestState(ServerRequest.STATE.PROCESS);
	}

	/**
	 * When requested data is loaded from server. handle stream
	 * 
	 * @param contentLength
	 * @param inputStream
	 */
	@Override
	public boolean handleStream(int contentLength, InputStream inputStream, ServerRequest request) {

		DebugLogger.i(TAG, "handleStream");
		boolean result = false;

		// Null or canceled requests skip all work and report false.
		if (request != null && request.getRequestState() != ServerRequest.STATE.CANCELED) {

			// The whole body is read into memory before decoding, and the stream is closed once it
			// has been read.
			byte[] data = BytesUtil.downloadStream(inputStream);

			try {
				inputStream.close();
			} catch (IOException e) {
				DebugLogger.e(TAG, "handleStream() : " + e.getLocalizedMessage());
			}

			// A null buffer means the read failed, so the request gets neither a path nor a
			// bitmap.
			if (data == null) {
				DebugLogger.e(TAG, "download failed");
				return false;
			}

			// Process/Save the image from current download.

			ImageDownloadRequest imageDownloadRequest = (ImageDownloadRequest) request;

			Bitmap resultBitmap = null;

			try {
				resultBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

				// Bytes that do not form a decodable image give null, not an exception.
				if (resultBitmap == null) {
					DebugLogger.e(TAG,
							"BitmapFactory decodeStream returned null for: "
									+ imageDownloadRequest.requestUrl.toString()
									);

					result = false;
					return false;
				}

				if (DiskMemoryEnvironment.externalMemoryAvailable()) {

					// Free external space is compared with the reported body length: with 2,000
					// bytes free and a 50,000-byte image, no file is written and the bitmap is
					// returned in memory with a null path.
					long free = DiskMemoryEnvironment.getAvailableExternalMemorySize();

					// if storage is full, return without save the image
					if (free < contentLength) {
					
						
						imageDownloadRequest.setPath(null);

						imageDownloadRequest.setBitmap(resultBitmap);
						
					    return true;
					}

					/** save thumbnail */

					String savePath = imageDownloadRequest.requestUrl.toString();

					// An empty name means the URL has no usable file name, so the bitmap is kept
					// in memory instead.
					savePath = getImageSavePath(savePath);

					DebugLogger.i(TAG, "filePath : " + savePath);

					if (TextUtils.isEmpty(savePath)) {

						DebugLogger.e(TAG, "filePath isempty");

						imageDownloadRequest.setPath(null);

						imageDownloadRequest.setBitmap(resultBitmap);

						return true;
					}

					File file = new File(savePath);
					File directory = file.getParentFile();

					// Creates the images directory on the first save.
					if (!directory.exists()) {

						directory.mkdirs();
					}

					// If the file cannot be opened, FileNotFoundException is thrown and handled
					// below by falling back to the in-memory bitmap.
					FileOutputStream fileOut = new FileOutputStream(file);

					// On a successful save only the path is set on the request; the bitmap is not
					// attached. A failed save keeps the bitmap instead.
					if (resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut)) {

						String path = file.getAbsolutePath();

						DebugLogger.i(TAG, "Thumbnail saved : " + path);

						imageDownloadRequest.setPath(path);

						// arrange saved image count

						ImageHelper.getSingleInstance().arrangeSavedImageCount();

						// Maps the request URL to the saved file path in ImagePathCache.
						ImagePathCache.putPath(imageDownloadRequest.requestUrl.toString(), path);

					} else {
						imageDownloadRequest.setBitmap(resultBitmap);
					}

					if (fileOut != null) {
						fileOut.close();
					}

				} else {
					// With no external storage available, the decoded bitmap is kept in memory
					// only.
					imageDownloadRequest.setPath(null);

					imageDownloadRequest.setBitmap(resultBitmap);
				}

				// Reached whether compress wrote the file or the bitmap was kept as a fallback.
				result = true;
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();

				imageDownloadRequest.setPath(null);

				imageDownloadRequest.setBitmap(resultBitmap);

				result = true;

			} catch (Exception e) {
				// Any other exception reports false, even when a bitmap was already decoded.
				e.printStackTrace();
				result = false;
			} catch (OutOfMemoryError error) {
				
				// Running out of memory while decoding or compressing is reported as a plain
				// failure.
				DebugLogger.e(TAG, "OutOfMemoryError");

				result = false;
			}
		}
		return result;
	}

	/**
	 * The name is the text between the last slash and the last dot: a URL ending in
	 * "/img/photo12.png" gives DIR_IMAGES + "photo12.jpg", since every image is saved as JPEG. If
	 * either character is missing, or the last dot comes before the last slash (as in
	 * host.com/img/photo), substring throws, the exception is caught and an empty string is
	 * returned. Two URLs with the same last segment map to the same file.
	 */
	public String getImageSavePath(String imageUrl) {

		DebugLogger.i(TAG, "getImageSavePath url : " + imageUrl);

		String name = "";
		try {
			int separator = imageUrl.lastIndexOf("/");
			int dot = imageUrl.lastIndexOf(".");

			if (separator == -1 || dot == -1) {
				return name;
			}

			name = imageUrl.substring(separator + 1, dot);

		} catch (Exception e) {

			DebugLogger.i(TAG, "getThumbnailPath Exception : " + e.getMessage());

			return "";
		}

		DebugLogger.i(TAG, "getImageSavePath fileName : " + name);

		name = SerendipityApplication.DIR_IMAGES + name + ".jpg";

		return name;

	}

	/**
	 * Creates the handler here as well if no request call has created it yet.
	 */
	private void postImageDownloaded(final ImageDownloadRequest request) {

		if (handler == null) {
			handler = new Handler();
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				DebugLogger.i(TAG, "requestProcessed onListCompleted");

				// This runs on the handler's thread, so listeners may touch views. A failed request
				// keeps the FAILURE state set by requestFailed.
				if (request.getRequestState() != ServerRequest.STATE.FAILURE) {
					request.setRequestState(ServerRequest.STATE.SUCCESS);
				}

				// Exceptions from the listener are caught and logged, so they do not escape into
				// the handler's looper.
				try {

					if (request.imageDownloadListener != null) {

						request.imageDownloadListener.onThumbnailDownloaded(request);
					}

				} catch (Exception e) {

					DebugLogger.i(TAG, "requestProcessed Exception : " + e.getMessage());
				}
			}

		});

	}

	/**
	 * When request processing is completed
	 */
	@Override
	public void requestProcessed(ServerRequest request) {
		DebugLogger.i(TAG, "requestProcessed");

		// Canceled requests get no listener callback.
		if (request != null && request.getRequestState() != ServerRequest.STATE.CANCELED) {
			postImageDownloaded((ImageDownloadRequest) request);
		}

	}

	/**
	 * When request has failed
	 */
	@Override
	public void requestFailed(ServerRequest request) {

		DebugLogger.i(TAG, "requestFailed");

		if (request != null && request.getRequestState() != ServerRequest.STATE.CANCELED) {
			// FAILURE is set before posting, so the posted runnable keeps it and does not mark
			// SUCCESS.
			request.setRequestState(ServerRequest.STATE.FAILURE);
			postImageDownloaded((ImageDownloadRequest) request);
		}
	}

	
}
