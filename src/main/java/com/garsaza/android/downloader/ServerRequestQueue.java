/*
 * Keeps pending server requests in first-in first-out order and runs one ServerRequestThread over
 * them. enqueue adds a request and starts a thread unless one is alive; the thread dequeues until
 * the list is empty and then calls clearThread.
 */
package com.garsaza.android.downloader;

import com.garsaza.android.request.ServerRequest;

import java.util.ArrayList;

public class ServerRequestQueue {

	private static final String TAG = "ServerRequestQueue";
	public ArrayList<ServerRequest> requests = new ArrayList<ServerRequest>();
	private ServerRequestThread requestThread;

	public synchronized void enqueue(ServerRequest serverRequest) {
		if (requests == null) {
			requests = new ArrayList<ServerRequest>();
		}

		synchronized (requests) {
			requests.add(serverRequest);
		}
		startRequestThread();
	}

	/**
	 * Takes from the front and returns null when nothing is left, which is what ends a worker's
	 * loop.
	 */
	public ServerRequest dequeue() {
		ServerRequest serverRequest = null;
		if (requests != null) {
			synchronized (requests) {
				if (requests.size() > 0) {
					serverRequest = requests.remove(0);
				}
			}
		}

		return serverRequest;
	}

	public void startRequestThread() {
		if (requestThread == null || requestThread.isAlive() == false) {
			requestThread = new ServerRequestThread(this);
			requestThread.start();
		}

	}

	/**
	 * Calls cancel on each queued request but leaves it in the list; a worker still dequeues it
	 * and skips it if its state is CANCELED.
	 */
	public void cancelAllRequest() {
		if (requests != null) {
			synchronized (requests) {
				for (ServerRequest request : requests) {
					request.cancel();
				}
			}
		}

	}

	/**
	 * A request enqueued while the ending thread still looked alive gets a new thread here.
	 */
	public synchronized void clearThread(Thread thread) {
		requestThread = null;
		if (requests != null && requests.size() > 0) {
			startRequestThread();
		}
	}

}
