/*
 * Holds the shared data of one server request: target URL, response and result listeners,
 * lifecycle state, optional header and body maps, a POST flag, an untyped result and an error
 * message. Subclasses add their own payload and may store values in the protected result field.
 * Cancelling only changes the state; the upload worker checks it when it dequeues a request, so a
 * request already being sent still runs to the end.
 */
package com.garsaza.android.request;

import com.garsaza.android.downloader.IServerRequestResponseListener;
import com.garsaza.android.downloader.IServerRequestResultListener;

import java.net.URL;
import java.util.HashMap;

public class ServerRequest {
	
	public URL											requestUrl;
	
	public IServerRequestResponseListener				serverRequestResponseListener;
	
	public String errorMessage;
	
	private HashMap<String, String> headerProperty;
	
	private HashMap<String, String> bodyProperty;
	
	public enum STATE
	{
		WAIT, PROCESS, SUCCESS, FAILURE, CANCELED
	}
	
	public IServerRequestResultListener serverRequestResultListener;
	
	/**
	 * Protected so subclasses can store typed values in it; ImageDownloadRequest keeps its saved
	 * file path here.
	 */
	protected Object result;
	
	private boolean isHttpPost = false;
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public IServerRequestResultListener getServerRequestResultListener() {
		return serverRequestResultListener;
	}

	public void setServerRequestResultListener(
			IServerRequestResultListener serverRequestResultListener) {
		this.serverRequestResultListener = serverRequestResultListener;
	}

	/**
	 * Starts as WAIT and is public, so code can change it directly as well as through
	 * setRequestState or cancel.
	 */
	public STATE	requestState		= STATE.WAIT;

	public STATE getRequestState() {
		return requestState;
	}

	public void setRequestState(STATE requestState) {
		this.requestState = requestState;
	}

	public ServerRequest(URL url,
						 IServerRequestResponseListener requestResponseListener)
	{
		this.requestUrl = url;
		this.serverRequestResponseListener = requestResponseListener;
	}
	
	public void cancel() {
		requestState = STATE.CANCELED;
	}

	public HashMap<String, String> getBodyProperty() {
		return bodyProperty;
	}

	public void setBodyProperty(HashMap<String, String> bodyProperty) {
		this.bodyProperty = bodyProperty;
	}

	public HashMap<String, String> getHeaderProperty() {
		return headerProperty;
	}

	public void setHeaderProperty(HashMap<String, String> headerProperty) {
		this.headerProperty = headerProperty;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public boolean isHttpPost() {
		return isHttpPost;
	}

	public void setHttpPost(boolean isHttpPost) {
		this.isHttpPost = isHttpPost;
	}
}
