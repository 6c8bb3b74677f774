/*
 * Takes requests from its queue one at a time and runs each over HttpURLConnection, as a POST with
 * a form body or a GET with headers. The response stream goes to the request's listener, whose
 * handleStream result picks the processed or failed callback. An attempt that gets no stream is
 * run again, up to three tries, and once the queue is empty the thread calls clearThread and ends.
 */
package com.garsaza.android.downloader;

import android.text.format.DateUtils;

import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.DebugLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ServerRequestThread extends Thread {

	private static final String TAG = "ServerRequestThread";

	/**
	 * MINUTE_IN_MILLIS / 4 is 60000 / 4 = 15000 ms, so connecting and reading each wait up to 15
	 * seconds.
	 */
	private static final int CONNECTION_TIME_OUT = (int) DateUtils.MINUTE_IN_MILLIS / 4;
	private static final int READ_TIME_OUT = (int) DateUtils.MINUTE_IN_MILLIS / 4;

	public ServerRequestQueue requestQueue;
	public static final int MAX_RETRY_COUNT = 3;
	public int retryCount;

	/**
	 * Shared by doProcessRequest and the two process methods for one attempt; run disconnects it
	 * and resets it to null afterwards so the next attempt opens a fresh one.
	 */
	private HttpURLConnection httpUrlConnection;

	private ServerRequest serverRequest;
	private boolean canceled;

	ServerRequestThread(ServerRequestQueue requestQueue) {
		this.requestQueue = requestQueue;
	}

	private void sendRequestStarted(ServerRequest request) {
		if (request.serverRequestResponseListener != null) {
			request.serverRequestResponseListener.requestStarted(request);
		}
	}

	private void sendRequestProcessed(ServerRequest request) {
		if (request.serverRequestResponseListener != null) {
			request.serverRequestResponseListener.requestProcessed(request);
		}
	}

	private void sendRequestFailed(ServerRequest request) {
		if (request.serverRequestResponseListener != null) {
			request.serverRequestResponseListener.requestFailed(request);
		}
	}

	@Override
	public void run() {
		retryCount = 0;

		boolean isNext = true;
		boolean result;
		for (;;) {
			// 이전 요청이 성공했거나 retry 횟수를 초과하여 실패했거나 취소된 경우 다음 요청을 dequeue한다.
			if (isNext || retryCount >= MAX_RETRY_COUNT || serverRequest == null
					|| serverRequest.getRequestState() == ServerRequest.STATE.CANCELED) {
				serverRequest = requestQueue.dequeue();
				retryCount = 0;

				if (serverRequest == null) {
					break;
				}
			}

			if (serverRequest.getRequestState() != ServerRequest.STATE.CANCELED) {

				// Sent on every attempt, so a listener can see requestStarted up to three times
				// for one request.
				sendRequestStarted(serverRequest);

				result = doProcessRequest(serverRequest);

				if (httpUrlConnection != null) {
					httpUrlConnection.disconnect();
					httpUrlConnection = null;
				}

				// true means a stream was received, even when handleStream returned false; such a
				// request was already reported failed and is not retried. Two failed attempts then
				// a working one leave retryCount at 0.
				if (result) {
					isNext = true;
					retryCount = 0;
				} else {
					isNext = false;
					retryCount++;
					DebugLogger.e(TAG, "doProcessRequest retryCount : " + retryCount);

					// After the third failed attempt requestFailed is sent once, and the top of
					// the loop, seeing retryCount at 3, takes the next request.
					if (retryCount >= MAX_RETRY_COUNT) {
						sendRequestFailed(serverRequest);
					}
				}
			}
		}

		requestQueue.clearThread(this);
	}

	/**
	 * Returns false, which leads to a retry, when the URL is null, no connection opens, no stream
	 * comes back or an exception is thrown; returns true once a stream was read and closed.
	 */
	private boolean doProcessRequest(ServerRequest serverRequest) {
		boolean result = false;
		int contentLength;
		InputStream in = null;

		URL requestUrl = serverRequest.requestUrl;
		if (requestUrl == null) {
			result = false;
		} else {
			try {
				httpUrlConnection = (HttpURLConnection) requestUrl.openConnection();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (httpUrlConnection != null) {
				contentLength = -1;
				try {
					if (serverRequest.isHttpPost()) {
						DebugLogger.i(TAG, "request processPostRequest");
						in = processPostRequest(serverRequest, contentLength, requestUrl);
					} else {
						DebugLogger.i(TAG, "request processGetRequest");
						in = processGetRequest(serverRequest, contentLength, requestUrl);
					}

					// Read after the stream is obtained; HttpURLConnection gives -1 when the
					// length is unknown, and that value is passed to handleStream as is.
					contentLength = httpUrlConnection.getContentLength();

					if (in == null) {
						DebugLogger.e(TAG, "request stream == null");
						result = false;
						return result;
					} else {
						DebugLogger.i(TAG, "request contentLength : " + contentLength);
						boolean handleStreamResult = false;
						if (serverRequest.serverRequestResponseListener != null) {
							handleStreamResult = serverRequest.serverRequestResponseListener.handleStream(contentLength, in, serverRequest);
						}

						if (handleStreamResult) {
							sendRequestProcessed(serverRequest);
						} else {
							serverRequest.setResult(null);
							sendRequestFailed(serverRequest);
						}

						in.close();
						result = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return result;
	}

	private InputStream processPostRequest(ServerRequest request, int contentLength, URL requestUrl) {

		InputStream in = null;

		try {
			// Timeouts are set before inputPostData, since getOutputStream there opens the
			// connection.
			httpUrlConnection.setConnectTimeout(CONNECTION_TIME_OUT);
			httpUrlConnection.setReadTimeout(READ_TIME_OUT);
			PrintWriter postsend = inputPostData(request, httpUrlConnection);
			// PrintWriter does not throw on write errors, so checkError flushes and reports them;
			// on an error no stream is read and the attempt fails.
			if (!postsend.checkError()) {
				in = httpUrlConnection.getInputStream();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return in;
	}

	/**
	 * Only this GET path applies the request's header properties; any IOException, which
	 * getInputStream throws for HTTP error statuses, yields null.
	 */
	private InputStream processGetRequest(ServerRequest request, int contentLength, URL requestUrl) {
		InputStream in = null;

		try {
			HashMap<String, String> headerMap = request.getHeaderProperty();
			if (headerMap != null) {
				Set<Map.Entry<String, String>> set = headerMap.entrySet();
				for (Map.Entry<String, String> entry : set) {
					String key = entry.getKey();
					String value = entry.getValue();
					httpUrlConnection.setRequestProperty(key, value);
				}
			}

			httpUrlConnection.setConnectTimeout(CONNECTION_TIME_OUT);
			httpUrlConnection.setReadTimeout(READ_TIME_OUT);

			httpUrlConnection.connect();
			in = httpUrlConnection.getInputStream();
		} catch (IOException e1) {

		}
		return in;
	}

	// server request post data input
	private PrintWriter inputPostData(ServerRequest request, HttpURLConnection conn) throws ProtocolException, UnsupportedEncodingException, IOException {
		conn.setDefaultUseCaches(false);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");

		String postStr = "";
		HashMap<String, String> postdata = request.getBodyProperty();
		if (postdata != null && postdata.size() > 0) {
			StringBuilder sb = new StringBuilder();
			Set<Map.Entry<String, String>> set = postdata.entrySet();
			for (Map.Entry<String, String> entry : set) {
				sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
			}

			// Cuts the trailing & left by the loop.
			postStr = sb.toString().substring(0, sb.toString().length() - 1);
			// the body may carry the user's password, so only its length is logged
			DebugLogger.i(TAG, "request postStr length : " + postStr.length());
		}

		OutputStreamWriter os = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
		PrintWriter output = new PrintWriter(os);
		output.write(postStr);
		output.flush();

		return output;
	}

}
