/*
 * Receives the body text of every successful request made through RequestUtil, after any
 * decryption, whether or not the listener was called.
 */
package com.ralvodor.http;

/**
 * 网络请求返回结果回调接口
 */
public interface StringCallback {
	public void onResult(String result);
}
