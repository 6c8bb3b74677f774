/*
 * Runs up to five minimum-priority worker threads over one request list instead of a single
 * thread; each enqueue adds a thread while fewer than five are listed.
 */
package com.garsaza.android.downloader;

import java.util.ArrayList;

public class ImageDownloadQueue extends ServerRequestQueue {

	private static final int MAX_THUMBNAILDOWNLOAD_THREAD_COUNT = 5;

	private final ArrayList<ServerRequestThread> downloadThreadList = new ArrayList<ServerRequestThread>();

	@Override
	public void startRequestThread() {
		synchronized (downloadThreadList) {
			if (downloadThreadList.size() < MAX_THUMBNAILDOWNLOAD_THREAD_COUNT) {
				ServerRequestThread downloadThread = new ServerRequestThread(this);
				downloadThread.setPriority(Thread.MIN_PRIORITY);
				downloadThreadList.add(downloadThread);
				downloadThread.start();
			}
		}
	}

	/**
	 * Drops the ending thread so its slot counts as free for the next enqueue.
	 */
	@Override
	public void clearThread(Thread thread) {
		synchronized (downloadThreadList) {
			downloadThreadList.remove(thread);
		}
	}
}
