/*
 * Callbacks for an image upload: one on success, one on failure, each given the request.
 */
package com.garsaza.android.downloader;

import com.garsaza.android.request.ServerRequest;

public interface IImageUploadListener {
	public void onImageUploaded(ServerRequest serverRequest);

	public void onImageUploadFailed(ServerRequest serverRequest);
}
