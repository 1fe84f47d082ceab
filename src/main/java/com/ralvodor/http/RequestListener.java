/*
 * Defines the callbacks for a request, each tagged with the caller's requestType; RequestCallback
 * reports progress as a percentage from 0 to 100.
 */
package com.ralvodor.http;

public interface RequestListener {
	public void onProgress(int requestType,float progress);
	public void onSuccess(int requestType,String result);
	public void onError(int requestType, Throwable throwable);
}
