/*
 * Process-wide logger, created lazily by getInstance. report fills a LogBean with context data,
 * serializes it to JSON and writes it to the log at logPath. It appends while that file is under
 * maxFileSize and otherwise switches to LogFileWriter.writeToFile. recordException turns a
 * throwable into text, reports it under code "101", and notifies the callback depending on the
 * ServerConfig switches. It also writes the trace to a separate timestamped file in logDir. File
 * output happens only while enabled is true.
 */
package com.ralvodor.log;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.LogBean;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class LogManager {
	private static LogManager instance;
	/**
	 * 发生异常处理对象
	 */
	private LogCallback callback;
	/**
	 * 默认日志文件最大保存大小为1M
	 */
	private long maxFileSize = 1024 * 1024;
	private long minFileSize = 1024 * 10;
	/**
	 * 默认日志最大保存时间为3天
	 */
	private long maxLogAge = 1000 * 60 * 60 * 72;
	/**
	 * 默认日志文件最大保存量为5
	 */
	private int maxLogFiles = 5;
	private boolean enabled;
	private Context context;
	/**
	 * 当前日志需要保存的路径
	 */
	private String logPath;
	/**
	 * 记录用户访问的位置
	 */
	private List<String> userPage = new ArrayList<>();
	/**
	 * 用户信息
	 */
	private HashMap<String, String> userData;
	/**
	 * 配置信息
	 */
	private HashMap<String, String> extData;
	private final long sendInterval = 62400000L;
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy_MM_dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private String fileSuffix = ".txt";
	private String lineSeparator = "\r\n";
	private String logDir = "";

	private LogManager() {

	}

	public static LogManager getInstance() {
		if (instance == null) {
			instance = new LogManager();
		}
		return instance;
	}

	private void writeLog(String log) {
		try {
			// File.length() is 0 for a missing file, so the first write appends. For example, a
			// file at exactly 1048576 bytes is not below the limit, so the next entry uses
			// writeToFile.
			boolean append = new File(logPath).length() < maxFileSize;
			writeLogFile(log, append);
		} catch (Exception e) {
			LogUtil.error("", e);
		}
	}

	private void writeLogFile(String log, boolean append) {
		if (enabled && !TextUtils.isEmpty(log)) {
			// Two separators follow each entry, leaving a blank line between JSON records.
			log = log + lineSeparator + lineSeparator;
			boolean flag = append ? LogFileWriter.getInstance().appendToFile(log, logPath) : LogFileWriter.getInstance().writeToFile(
					log, logPath);
			LogUtil.info("保存日志到文件，flag=" + flag + ",append=" + append
					+ ",path=" + logPath);
		}
	}

	/**
	 * With a null context or logging switched off, nothing is sent. Otherwise, non-crash logs
	 * always reach the callback, and crash logs only when crash reporting is enabled.
	 */
	private void notifyCallback(String log, boolean isAppCrash) {
		if (context == null || !ServerConfig.isLogEnabled(context)) {
			return;
		}
		if (ServerConfig.isCrashReportEnabled(context) || !isAppCrash) {
			if (callback != null) {
				callback.onLogRecorded(log);
			}
		}
	}

	public String stackTraceToString(Throwable ex) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		ex.printStackTrace(pw);
		Throwable cause = ex.getCause();
		// After the main trace, each cause in the chain has its own full trace printed again,
		// followed by a CRLF, until getCause returns null.
		while (cause != null) {
			cause.printStackTrace(pw);
			pw.append(lineSeparator);
			// report the causes
			cause = cause.getCause();
		}
		pw.close();
		return sw.toString();
	}

	public void report(LogBean data) {
		if (data == null) {
			return;
		}
		// 日志文件还不到200字节时附带用户信息
		if (logPath != null && new File(logPath).length() < 200) {
			data.userData = getUserData();
		}
		// The live page list is assigned, not copied, so the serialized entry reflects the list at
		// the moment of writing.
		data.userPage = userPage;
		// 配置信息部分将会每次都获取，实现动态更新
		getExtData().put("currentTime", timeFormat.format(new Date()));
		data.extData = extData;
		writeLog(JsonUtil.toJson(data));
	}

	/**
	 * 异常崩溃信息记录
	 *
	 * @param isAppCrash 当前异常是否导致应用崩溃和程序异常退出
	 */
	public void recordException(Throwable ex, boolean isAppCrash) {
		try {
			String stackTrace = stackTraceToString(ex);
			LogBean data = new LogBean("101");
			data.errorData = stackTrace;
			// 记录日志
			report(data);
			notifyCallback(stackTrace, isAppCrash);
			// 保存日志到单独的文件
			String logFile = timeFormat.format(new Date()) + fileSuffix;
			// This local logPath shadows the field, so the main log path is unchanged. Two
			// exceptions in the same second produce the same 14-digit name followed by .txt.
			String logPath = new File(logDir, logFile).getAbsolutePath();
			LogFileWriter.getInstance().writeToFile(stackTrace, logPath);
		} catch (Exception e) {
			LogUtil.error("", e);
		}
	}

	/**
	 * User data is fetched once and then cached, unlike extData, which is refreshed on every call.
	 */
	public HashMap<String, String> getUserData() {
		if (userData == null) {
			userData = ServerConfig.getUserData(context);
		}
		return userData;
	}

	public HashMap<String, String> getExtData() {
		if (extData == null) {
			extData = ServerConfig.getExtData(context);
		} else {
			// putAll merges fresh values over the cached map, so keys no longer returned by
			// ServerConfig remain with their old values.
			extData.putAll(ServerConfig.getExtData(context));
		}
		return extData;
	}

}
