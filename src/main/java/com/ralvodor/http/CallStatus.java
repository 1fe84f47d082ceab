/*
 * Request outcome labels that RequestUtil writes into its logs.
 */
package com.ralvodor.http;

/**
 * 请求状态
 */
enum CallStatus {
	CACHE,
	ERROR,
	SUCCESS,
	FAILURE
}
