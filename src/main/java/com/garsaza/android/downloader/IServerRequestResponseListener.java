/*
 * Callbacks a ServerRequestThread makes per request: started, then the response stream, then
 * processed or failed depending on handleStream's boolean.
 */
package com.garsaza.android.downloader;

import com.garsaza.android.request.ServerRequest;

import java.io.InputStream;

public interface IServerRequestResponseListener {

	public void requestStarted(ServerRequest serverRequest);

	public void requestProcessed(ServerRequest serverRequest);

	public boolean handleStream(int contentLength, InputStream in, ServerRequest serverRequest);

	public void requestFailed(ServerRequest serverRequest);

}
