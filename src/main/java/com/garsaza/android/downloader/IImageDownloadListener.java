/*
 * Callback receiving an image download request once its thumbnail has arrived.
 */
package com.garsaza.android.downloader;

import com.garsaza.android.request.ImageDownloadRequest;

public interface IImageDownloadListener {
	public void onThumbnailDownloaded(ImageDownloadRequest imageRequest);

}
