package com.ralvodor.log;

/**
 * 日志回调接口
 */
public interface LogCallback {

	/**
	 * 当应用抛出异常的时候调用该方法记录异常信息
	 *
	 * @param data
	 *            异常信息
	 */
	void onLogRecorded(String data);

}
