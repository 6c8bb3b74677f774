package com.garsaza.android.downloader;

import com.garsaza.android.request.ServerRequest;

import java.util.ArrayList;

public class ServerRequestQueue {

	private static final String TAG = "ServerRequestQueue";
	public ArrayList<ServerRequest> requests = new ArrayList<ServerRequest>();
	private ServerRequestThread requestThread;

	public void enqueue(ServerRequest serverRequest) {
		if (requests == null) {
			requests = new ArrayList<ServerRequest>();
		}

		requests.add(serverRequest);
		startRequestThread();
	}

	public ServerRequest dequeue() {
		ServerRequest serverRequest = null;
		if (requests != null && requests.size() > 0) {
			synchronized (requests) {
				serverRequest = requests.remove(0);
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

	public void cancelAllRequest() {
		if (requests != null) {
			synchronized (requests) {
				for (ServerRequest request : requests) {
					request.cancel();
				}
			}
		}

	}

	public void clearThread(Thread thread) {
		requestThread = null;
	}

}
