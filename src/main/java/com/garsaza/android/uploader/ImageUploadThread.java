/*
 * Runs as a single worker that drains an ImageUploadRequestQueue, uploading each request in turn
 * and exiting once the queue is empty. For each request it takes the bytes from the local file if
 * a path is set, and otherwise from the Bitmap encoded as JPEG. It sends them as one
 * multipart/form-data POST part and reports to the request's response listener. Only HTTP status
 * 200 counts as processed; missing input, other statuses and any exception are reported as failed.
 */
package com.garsaza.android.uploader;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.garsaza.android.request.ImageUploadRequest;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.DebugLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUploadThread extends Thread {
	
	private static final String		TAG	= "ImageUploadThread";
	
	public ImageUploadRequestQueue	requestQueue;
	
	/**
	 * Current request, set in run and read by doImageUploadRequest; only this thread touches it.
	 */
	private ImageUploadRequest	imageUploadRequest;
	
	ImageUploadThread(ImageUploadRequestQueue queue) {
		this.requestQueue = queue;
	}
	
	private void sendRequestProcessed(ServerRequest serverRequest) {
		if (serverRequest.serverRequestResponseListener != null) {
			serverRequest.serverRequestResponseListener.requestProcessed(serverRequest);
		}
	}
	
	private void sendRequestFailed(ServerRequest serverRequest) {
		if (serverRequest.serverRequestResponseListener != null) {
			serverRequest.serverRequestResponseListener.requestFailed(serverRequest);
		}
	}
	
	public void run() {
		for (;;) {
			// dequeue returns null once the list is empty, which ends the worker.
			imageUploadRequest = requestQueue.dequeue();
			if (imageUploadRequest == null) {
				// clearThread shares the queue's lock with enqueue and starts a fresh worker if
				// requests arrived after the null dequeue, so none is left waiting.
				requestQueue.clearThread(this);
				break;
			}
			// Cancelled requests are dropped here with no listener callback.
			if (imageUploadRequest.getRequestState() == ServerRequest.STATE.CANCELED) {
				continue;
			}
			
			doImageUploadRequest();
		}
	}
	
	private void doImageUploadRequest() {
		try {
			URL connectUrl = imageUploadRequest.requestUrl;
			if (connectUrl == null) {
				DebugLogger.e(TAG, "doImageUploadRequest connectUrl == null");
				sendRequestFailed(imageUploadRequest);
				return;
			}
			
			InputStream fileInputStream = null;
			String localFilePath = imageUploadRequest.getLocalSavedFilePath();
			// TextUtils.isEmpty is true for null or an empty string, so the Bitmap is used only
			// when no path is set; a set path wins even if a Bitmap is also present.
			if (!TextUtils.isEmpty(localFilePath)) {
				File localFile = new File(localFilePath);
				if (!localFile.exists()) {
					DebugLogger.e(TAG, "doImageUploadRequest localFile.exists() == false");
					sendRequestFailed(imageUploadRequest);
					return;
				}
				fileInputStream = new FileInputStream(localFile);
			} else {
				DebugLogger.e(TAG, "doImageUploadRequest upload bitmap");
				Bitmap imageBitmap = imageUploadRequest.getBitmap();
				if (imageBitmap == null) {
					DebugLogger.e(TAG, "doImageUploadRequest imageBitmap == null");
					sendRequestFailed(imageUploadRequest);
					return;
				} else {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// The whole image is encoded in memory at quality 100 before anything is sent.
					imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] bitmapdata = bos.toByteArray();
					fileInputStream = new ByteArrayInputStream(bitmapdata);
				}
			}
			String fileName = imageUploadRequest.getServerFileName();
			if (TextUtils.isEmpty(fileName)) {
				DebugLogger.e(TAG, "doImageUploadRequest TextUtils.isEmpty(serverFileName)");
				sendRequestFailed(imageUploadRequest);
				return;
			}
			
			// For file name a.jpg the body is --**********, the Content-Disposition line, a blank
			// line, the image bytes, CRLF, then --**********-- and CRLF.
			String lineEnd = "\r\n";
			String twoHyphens = "--";
			String boundary = "**********";
			String receiveName = "userfile";
			
			HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			
			DataOutputStream dataOutputStream = new DataOutputStream(
					conn.getOutputStream());
			dataOutputStream.writeBytes(twoHyphens + boundary + lineEnd);
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + receiveName
					+ "\";filename=\"" + fileName + "\"" + lineEnd);
			dataOutputStream.writeBytes(lineEnd);
			DebugLogger.e(TAG, "Headers are written");
			DebugLogger.i(TAG, "HttpFileUpload localFilePath is " + localFilePath);
			DebugLogger.i(TAG, "HttpFileUpload fileName is " + fileName);
			
			int bytesAvailable = fileInputStream.available();
			DebugLogger.i(TAG, "HttpFileUpload fileInputStream.available() " + bytesAvailable);
			int maxBufferSize = 1024;
			// With 2500 bytes available, the reads take 1024, 1024 and 452 bytes; after that
			// available is 0, so the zero-length read returns 0 and the loop stops. An empty
			// source gives a zero-length buffer and writes no data.
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			
			byte buffer[] = new byte[bufferSize];
			DebugLogger.e(TAG, "File is written start");
			int readBufferSize = fileInputStream.read(buffer, 0, bufferSize);
			while (readBufferSize > 0) {
				dataOutputStream.write(buffer, 0, bufferSize);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				readBufferSize = fileInputStream.read(buffer, 0, bufferSize);
			}
			dataOutputStream.writeBytes(lineEnd);
			dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			
			fileInputStream.close();
			dataOutputStream.flush();
			
			// getResponseCode completes the request and waits for the status line.
			String response = String.valueOf(conn.getResponseCode());
			DebugLogger.e(TAG, "File is written end Response: " + response);
			// For status 400 and above, getInputStream throws IOException, so those uploads end in
			// the catch block and record an error message.
			InputStream is = conn.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			// The response body is only logged; it is not stored on the request.
			String result = b.toString();
			DebugLogger.e(TAG, "result = " + result);
			dataOutputStream.close();
			
			if (!TextUtils.isEmpty(response) && response.equals("200")) {
				DebugLogger.e(TAG, "sendRequestProcessed");
				sendRequestProcessed(imageUploadRequest);
			} else {
				DebugLogger.e(TAG, "sendRequestFailed");
				sendRequestFailed(imageUploadRequest);
				return;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			DebugLogger.e(TAG, "doImageUploadRequest Exception : " + e.getMessage());
			// Only this path sets the error message; the earlier failure returns leave it
			// unchanged.
			imageUploadRequest.setErrorMessage(e.getMessage());
			sendRequestFailed(imageUploadRequest);
		}
	}
}
