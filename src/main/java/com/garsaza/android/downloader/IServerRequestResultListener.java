/*
 * Callbacks telling whether a list request completed or failed, each given the request.
 */
package com.garsaza.android.downloader;

import com.garsaza.android.request.ServerRequest;

public interface IServerRequestResultListener {

	public void onListCompleted(ServerRequest serverRequest);

	public void onListFailed(ServerRequest serverRequest);

}
