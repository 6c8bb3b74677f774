/*
 * Loads thumbnails for the visible rows as the list scrolls, using an adapter that must be an
 * ImageListViewAdapter. Each scroll event cancels the pending batch and posts a new one 200 ms
 * later, so a burst of scrolling ends in one pass over the last visible range. That pass skips
 * rows that have a saved file or an image already marked set. It requests the rest through
 * ImageHelper and keeps each URL in a list until setImage receives its result. setImage checks
 * that the row is still on screen and still wants that URL before filling and marking the view.
 */
package com.garsaza.android.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garsaza.android.downloader.IImageDownloadListener;
import com.garsaza.android.request.ImageDownloadRequest;
import com.garsaza.android.utils.DebugLogger;
import com.garsaza.android.utils.ImageHelper;

import java.util.ArrayList;

public class ImageListView extends ListView implements AbsListView.OnScrollListener {

	private static final String TAG = "ImageListView";

	public static final int THUMBNAIL_REQ_DELAYED = 200;

	private final ArrayList<String> imageDownloadRequestQueue = new ArrayList<String>();
	private Runnable thumbnailDownloadRunnable;

	public ImageListView(Context context) {
		super(context);
	}

	public ImageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor registers the scroll listener; a list built with the one-argument
		// constructor never starts downloads on its own.
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(final AbsListView listView, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		// With no rows shown nothing is posted, and an earlier pending batch is left to run.
		if ((visibleItemCount > 0) && (totalItemCount > 0)) {
			// e.g. firstVisibleItem 10 and visibleItemCount 5 give lastItemIndex 14.
			final int lastItemIndex = (firstVisibleItem + visibleItemCount - 1);

			if (thumbnailDownloadRunnable != null) {
				listView.removeCallbacks(thumbnailDownloadRunnable);
				thumbnailDownloadRunnable = null;
			}

			thumbnailDownloadRunnable = new Runnable() {

				@Override
				public void run() {
					final ImageListViewAdapter adapter = (ImageListViewAdapter) getAdapter();
					if (adapter != null) {
						for (int i = firstVisibleItem; i <= lastItemIndex; i++) {
							final String savedFilePath = adapter.getSavedImageFilePath(i);
							if (TextUtils.isEmpty(savedFilePath)) {
								// The child index is relative to the first visible row captured at
								// the scroll event: item 12 with first 10 is child 2.
								final View view = listView.getChildAt(i - firstVisibleItem);
								if (view != null && adapter.isImageSetted(view) == ImageListViewAdapter.TAG_THUMB_EXIST) {
									continue;
								}

								final String requestUrl = adapter.getImageDownloadUrl(i);
								// The queue holds URLs in flight so one URL is not requested
								// twice. setImage removes a URL when its download finishes.
								if (!TextUtils.isEmpty(requestUrl) && !isImageDownloadRequestOnQueue(requestUrl)) {
									ImageHelper.getSingleInstance().requestImageDownload(requestUrl, i,
											new IImageDownloadListener() {

												@Override
												public void onThumbnailDownloaded(ImageDownloadRequest request) {
													setImage(request);
												}

											});

									addImageDownloadRequestUrl(requestUrl);
								}
							}
						}
					}
				}
			};
			listView.postDelayed(thumbnailDownloadRunnable, THUMBNAIL_REQ_DELAYED);
		}
	}

	private void setImage(ImageDownloadRequest request) {
		// The URL leaves the in-flight list before any check, so a row can request it again even
		// when this result is dropped.
		removeImageDownloadRequestUrl(request.requestUrl.toString());
		try {
			final int itemIndex = request.getItemIndex();
			final String savedFilePath = request.getSavedFilePath();

			DebugLogger.i(TAG, "onThumbnailDownloaded savedFilePath : " + savedFilePath);
			final View view = getViewAtPosition(this, itemIndex);
			if (view != null) {
				final ImageListViewAdapter adapter = (ImageListViewAdapter) getAdapter();
				if (adapter != null) {
					final String requestUrl = request.requestUrl.toString();
					final String currentItemImageDownloadUrl = adapter.getImageDownloadUrl(itemIndex);
					// Row views are reused, so the position may now show another item; a different
					// URL means the result is stale and is ignored.
					if (requestUrl.equals(currentItemImageDownloadUrl)) {
						DebugLogger.i(TAG,
								"onThumbnailDownloaded itemIndex : " + itemIndex + ", requestUrl : " + requestUrl);
						if (!TextUtils.isEmpty(savedFilePath)) {
							adapter.setImageView(itemIndex, view, savedFilePath);
						} else {
							adapter.setImageViewBitmap(view, request.getBitmap());
						}

						// The marker lets later batches skip this view through isImageSetted.
						adapter.setImageViewTag(view, ImageListViewAdapter.TAG_THUMB_EXIST);
					}
				}
			}
		} catch (Exception e) {
			DebugLogger.i(TAG, "onThumbnailDownloaded : " + e.getMessage());
		}

	}

	/**
	 * Returns null for a null list or a position outside the visible range: with first 10 and last
	 * 14, position 12 is child 2 and position 15 gives null.
	 */
	public static View getViewAtPosition(final ListView lv, final int position) {
		View rtnView = null;
		if (lv != null) {
			final int first = lv.getFirstVisiblePosition();
			final int last = lv.getLastVisiblePosition();

			if (position >= first && position <= last) {
				rtnView = lv.getChildAt(position - first);
			}
		}
		return rtnView;
	}

	private boolean isImageDownloadRequestOnQueue(String url) {
		return imageDownloadRequestQueue.contains(url);
	}

	private synchronized void addImageDownloadRequestUrl(String url) {
		imageDownloadRequestQueue.add(url);
	}

	private synchronized void removeImageDownloadRequestUrl(String url) {
		imageDownloadRequestQueue.remove(url);
	}

}
