/*
 * Builds server requests from URL strings, attaches the caller's result listener (and optionally a
 * body map), and puts them on a queue that every worker shares; the worker itself is the request's
 * response listener. When a response stream arrives, handleStream gets a parser from the subclass,
 * parses the stream, and lets the subclass copy the parsed values onto the request. Success and
 * failure callbacks are posted to a shared Handler, which sets the final request state and
 * notifies the result listener unless the request was canceled. Both the Handler and the queue are
 * static and are created on first use.
 */
package com.garsaza.android.worker;

import android.os.Handler;

import com.garsaza.android.downloader.IServerRequestResponseListener;
import com.garsaza.android.downloader.IServerRequestResultListener;
import com.garsaza.android.downloader.ServerRequestQueue;
import com.garsaza.android.model.xmlparser.XmlParser;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.DebugLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public abstract class ServerRequestWorker implements
		IServerRequestResponseListener {
	private static final String TAG = "ServerRequestWorker";

	/**
	 * Returns null when the URL string cannot be parsed, so callers must check the result;
	 * otherwise the request is queued and returned to the caller.
	 */
	public ServerRequest request(String url,
			IServerRequestResultListener comListener) {

		DebugLogger.e(TAG, "request url : " + url);
		URL requestURL = null;
		try {
			requestURL = new URL(url);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			return null;
		}

		ServerRequest request = new ServerRequest(requestURL, this);
		request.setServerRequestResultListener(comListener);
		// A Handler made with no arguments binds to the looper of the thread that first reaches
		// this line, so later posts from requestProcessed and requestFailed run on that thread.
		if (handler == null) {
			handler = new Handler();
		}
		if (requestQueue == null) {
			requestQueue = new ServerRequestQueue();
		}
		requestQueue.enqueue(request);
		return request;

	}

	/**
	 * Same as the single-URL overload, except that the body map is stored on the request before it
	 * is queued.
	 */
	public ServerRequest request(final String mainUrl,
			HashMap<String, String> bodyProperty,
			IServerRequestResultListener comListener) {
		DebugLogger.e(TAG, "request url : " + mainUrl);
		URL requestURL = null;
		try {
			requestURL = new URL(mainUrl);
		} catch (MalformedURLException ex) {
			ex.printStackTrace();
			return null;
		}

		ServerRequest request = new ServerRequest(requestURL, this);
		request.setServerRequestResultListener(comListener);
		request.setBodyProperty(bodyProperty);
		if (handler == null) {
			handler = new Handler();
		}
		if (requestQueue == null) {
			requestQueue = new ServerRequestQueue();
		}
		requestQueue.enqueue(request);
		return request;
	}

	@Override
	public void requestStarted(ServerRequest request) {
		DebugLogger.i(TAG, "requestStarted");
		// Only the in-progress state is set here; the success or failure state is set later inside
		// the posted runnables.
		request.setRequestState(ServerRequest.STATE.PROCESS);
	}

	protected abstract XmlParser getXmlParser();

	/**
	 * Called only after parse reports success, so subclasses can rely on the parser holding a
	 * complete result.
	 */
	protected abstract void applyParsedItems(XmlParser parser,
			ServerRequest request);

	@Override
	public boolean handleStream(int size, InputStream inputStream,
			ServerRequest request) {
		DebugLogger.i(TAG, "handleStream");
		XmlParser parser = getXmlParser();
		// Logging reads the whole stream and so uses it up, which is why the stream passed to the
		// parser is replaced with an in-memory copy.
		if (DebugLogger.IS_DEBUG) {
			inputStream = logStream(inputStream);
		}
		boolean flag = parser.parse(inputStream);

		if (flag) {
			applyParsedItems(parser, request);
		}
		return flag;
	}

	/**
	 * LOG_MAX_SIZE is the size of each read, not a limit on the total: a 3 MiB response takes
	 * several reads and is all kept. Any read error yields null.
	 */
	private InputStream logStream(InputStream inputStream) {
		InputStreamReader isr = new InputStreamReader(inputStream);
		final int LOG_MAX_SIZE = 1024 * 1024;
		char[] buf = new char[LOG_MAX_SIZE];
		BufferedReader in = new BufferedReader(isr);
		StringBuilder sb = new StringBuilder();

		int count = -1;
		try {
			while (((count = in.read(buf)) != -1)) {
				// A partial read appends only the first count chars, so leftover chars from an
				// earlier, longer read are not added; for example, a count of 10 appends buf[0]
				// through buf[9].
				if(count == LOG_MAX_SIZE){
					sb.append(buf);
				}else {
					for (int i = 0; i < count; i++)
						sb.append(buf[i]);
				}
			}

			String streamStr = sb.toString();
			DebugLogger.i(TAG, "logStream stream : " + streamStr);
			// String.getBytes() encodes with the platform default charset.
			inputStream = new ByteArrayInputStream(streamStr.getBytes());
			return inputStream;
		} catch (Exception e) {
			DebugLogger.i(TAG, "logStream exception e : " + e.getMessage());
			return null;
		}
	}

	private static ServerRequestQueue requestQueue;
	private static Handler handler;

	@Override
	public void requestProcessed(final ServerRequest request) {
		DebugLogger.i(TAG, "requestProcessed");
		// A canceled request gets no callback, and its state is left as it is.
		if (request == null
				|| request.getRequestState() == ServerRequest.STATE.CANCELED) {
			return;
		}

		if (handler == null) {
			handler = new Handler();
		}

		// The state change and the listener call happen together on the Handler's thread.
		handler.post(new Runnable() {

			public void run() {
				DebugLogger.i(TAG,
						"requestProcessed onListCompleted");
				request.setRequestState(ServerRequest.STATE.SUCCESS);
				if (request.getServerRequestResultListener() != null) {
					request.getServerRequestResultListener().onListCompleted(
							request);
				}
			}

		});
	}

	@Override
	public void requestFailed(final ServerRequest request) {
		DebugLogger.i(TAG, "requestFailed");
		// Same cancel rule as requestProcessed: a canceled request never reaches onListFailed.
		if (request == null
				|| request.getRequestState() == ServerRequest.STATE.CANCELED) {
			return;
		}
		if (handler == null) {
			handler = new Handler();
		}
		handler.post(new Runnable() {

			public void run() {
				DebugLogger.i(TAG,
						"requestFailed onListFailed");
				request.setRequestState(ServerRequest.STATE.FAILURE);
				if (request.getServerRequestResultListener() != null) {
					request.getServerRequestResultListener().onListFailed(
							request);
				}
			}
		});

	}

}
