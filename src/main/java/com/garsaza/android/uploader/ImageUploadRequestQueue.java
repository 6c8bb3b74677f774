package com.garsaza.android.uploader;

import com.garsaza.android.request.ImageUploadRequest;
import com.garsaza.android.request.ServerRequest;

import java.util.ArrayList;

/**
 * FIFO of uploads, drained by a worker thread that is started on demand.
 */
public class ImageUploadRequestQueue {
	
	private static final String	TAG	= "ImageUploadRequestQueue";
	
	private ImageUploadThread	requestThread;
	
	public ArrayList<ImageUploadRequest>	requests		= new ArrayList<ImageUploadRequest>();


/**
 * Every add tries to start a worker. A new one starts only when none exists or the old one has
 * died.
 */
public synchronized void enqueue(ImageUploadRequest imageUploadRequest) {
	if (requests == null) {
		requests = new ArrayList<ImageUploadRequest>();
	}
	synchronized (requests) {
		requests.add(imageUploadRequest);
	}
	startRequestThread();
}

/**
 * Returns null when the list is empty, and the worker ends on that null.
 */
public ImageUploadRequest dequeue() {
	ImageUploadRequest imageUploadRequest = null;
	if (requests != null) {
		synchronized (requests) {
			if (requests.size() > 0) {
				imageUploadRequest = requests.remove(0);
			}
		}
	}

	return imageUploadRequest;
}

public void startRequestThread() {
	if (requestThread == null || !requestThread.isAlive()) {
		requestThread = new ImageUploadThread(this);
		requestThread.start();
	}
}

public void cancelAllRequest() {
	if (requests != null) {
		synchronized (requests) {
			for (ServerRequest serverRequest : requests) {
				serverRequest.cancel();
			}
		}
	}
}

/**
 * Called by the worker as it exits, so the next enqueue starts a new thread. A request enqueued
 * while the exiting worker still looked alive gets a new thread here.
 */
public synchronized void clearThread(Thread thread) {
	requestThread = null;
	if (requests != null && requests.size() > 0) {
		startRequestThread();
	}
}
}
