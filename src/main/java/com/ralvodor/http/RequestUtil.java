/*
 * Singleton that sends form requests to the configured API servers and routes the outcome to
 * listeners. init must run first: it stores the context, reads the server addresses and the
 * HTTP-DNS format from ServerConfig, and configures the HttpUtils client. request builds the URL
 * from apiServer3 plus the action's string resource and goes through sendRequest. sendRequest
 * merges the per-call params with the shared commonParams, applies the host mapping and hands off
 * to RequestCallback. The package-level methods handleResponse, handleFailure, cacheResponse and
 * the dialog helpers deliver results to the listener and manage dialogs.
 */
package com.ralvodor.http;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import app.common.util.PrefsUtil;

import com.ralvodor.log.Config;
import com.ralvodor.log.LogUtil;
import com.ralvodor.log.ServerConfig;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.client.HttpRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONObject;

/**
 * 访问网络接口
 * 
 */
public class RequestUtil {

	/**
	 * Declared volatile so that the double-checked locking in getInstance publishes a fully
	 * constructed instance.
	 */
	private static volatile RequestUtil instance;

	public static RequestUtil getInstance() {
		if (instance == null) {
			synchronized (RequestUtil.class) {
				if (instance == null)
					instance = new RequestUtil();
			}
		}
		return instance;
	}

	private RequestUtil() {

	}

	/** 上下文 */
	private static Context appContext;
	/**
	 * Read once when the class loads and applied to the client in configureHttp.
	 */
	private static final long cacheTime = com.lidroid.xutils.http.HttpCache.getDefaultExpiryTime();
	/** 用户代理标识 */
	public static String userAgent = "ibeiliao-parent-android";

	/**
	 * These keys look up ServerConfig entries; init stores each result in the matching apiServer
	 * field.
	 */
	private final String apiKey = "SERVER_API";
	private final String api2Key = "SERVER_API2";
	private final String api3Key = "SERVER_API3";
	private final String api3HttpsKey = "SERVER_API3_HTTPS";
	private final String communityKey = "SERVER_API_COMMUNITY";
	private final String mashupKey = "SERVER_API_MASHUP";
	private String apiServer;
	private String apiServer2;
	private String apiServer3;
	private String apiServer3Https;
	private String apiServerCommunity;
	private String apiServerMashup;
	Config config;

	/**
	 * Shared by every request through the singleton. putParam adds entries, and sendRequest
	 * overwrites accesstoken and openid on each call.
	 */
	private RequestParams commonParams = new RequestParams();
    StringCallback callback;
	private Dialog loadingDialog;
	private DialogFactory loadingDialogProvider;
	private Dialog progressDialog;
	private DialogFactory progressDialogProvider;
	private int lastRequestId = -1;
	String tag = "";

	HttpHandler httpHandler;
	HashMap<Object, HttpHandler> requestHandles = new HashMap<Object, HttpHandler>();

	com.lidroid.xutils.HttpUtils httpUtils = new com.lidroid.xutils.HttpUtils();

	/**
	 * Returns "" for an unknown id, or when init has not stored a context yet, because the
	 * resulting exception is swallowed.
	 */
	private String getResString(int resId) {
		String action = "";
		try {
			action = appContext.getString(resId);
		} catch (Exception ex) {
		}
		return action;
	}

	/**
	 * Builds a readable string from the action, version, openid and the per-call params in
	 * KeyComparator order. Values longer than 20 characters are cut, so a 32-character token
	 * contributes only its first 20. Two calls that differ only after that point therefore produce
	 * the same string, and a null value appears as "null".
	 */
	String buildUrl(int reqType, RequestParams params) {
		StringBuilder sb = new StringBuilder(getResString(reqType)).append("&version=").append(commonParams.getParams().get("version"))
				.append("&openid=").append(commonParams.getParams().get("openid"));

		if (params != null) {
			List<Map.Entry<String, String>> lstParams = new ArrayList<Map.Entry<String, String>>(params.getParams().entrySet());
			Collections.sort(lstParams, new KeyComparator(this));
			for (Map.Entry<String, String> p : lstParams) {
				sb.append("&").append(p.getKey()).append("=");
                String value=p.getValue();
				if (value != null && value.length() > 20) {
					sb.append(value.substring(0, 20));
				} else {
                    sb.append(value);
				}
			}
		}

		return sb.toString();
	}

	private void sendRequest(int methodType, String url, int actionId, RequestParams params, RequestListener listener) {
		RequestParams requestParams = new RequestParams(params);
		com.lidroid.xutils.http.RequestParams httpParams = requestParams.getRequestParams();
		// 按映射关系设置 Host 头，并替换请求地址
		String host = HostResolver.getHost(url);
		if (host != null) {
			httpParams.addHeader("Host", host);
		}
		// The resolved address is the one sent, while requestParams.url below keeps the caller's
		// original url.
		String requestUrl = HostResolver.resolveUrl(url);
		String action = getResString(actionId);
		if (!TextUtils.isEmpty(action)) {
			requestParams.put("action", action);
		}
		// Read from preferences on every request, so a changed token or openid takes effect on the
		// next call.
		String token = PrefsUtil.getString("accesstoken", "");
		String openid = PrefsUtil.getString("openid", "");
		commonParams.put("accesstoken", token);
		commonParams.put("openid", openid);
		logInvalidParams(token, openid, requestParams);
		requestParams.putAll(commonParams.getParams());
		requestParams.requestType = methodType;
		requestParams.flags = actionId;
		requestParams.url = url;
		requestParams.listener = listener;
		HttpRequest.HttpMethod method;
		// 1 表示 GET，参数拼接到地址上；其余为 POST
		if (methodType == 1) {
			method = HttpRequest.HttpMethod.GET;
			// The query string is built from the caller's params only, without the action or
			// common params, and its values are not URL-encoded.
			requestUrl = buildUrlWithParams(requestUrl, params != null ? params.getParams() : null);
		} else {
			method = HttpRequest.HttpMethod.POST;
			// The body carries the merged set: caller params, action and common params,
			// form-encoded as UTF-8.
			httpParams.setBodyEntity(new UrlEncodedFormEntity(requestParams.toNameValuePairs(), StandardCharsets.UTF_8));
		}
		new RequestCallback(this, actionId, requestParams, params, listener).sendRequest(method, requestUrl, httpParams);
	}

	/**
	 * 处理调用结果
	 * 
	 * @param callback
	 * @param reqType
	 *            请求类型
	 * @param result
	 *            原始字符串
	 * @param isFromCache
	 *            是否来之缓存
	 * @param status
	 * @param params
	 */
	final void handleResponse(RequestListener callback, int reqType, String result, boolean isFromCache, CallStatus status, RequestParams params) {
		// Empty results and null callbacks are dropped silently. Otherwise the JSON gains an
		// isFromCache flag before delivery. A result that is not JSON, or an exception thrown by
		// the listener, goes to handleFailure with ERROR.
		try {
			LogUtil.info(String.format("action=%s, isFromCache=%s, status=%s, param=%s", getResString(reqType), isFromCache, status, params));
			LogUtil.debug(String.format("action=%s, result=%s", getResString(reqType), result));
			if (TextUtils.isEmpty(result) || callback == null)
				return;

			// 添加isFromCache字段
			JSONObject json = new JSONObject(result);
			json.put("isFromCache", isFromCache);
			result = json.toString();

			if (callback instanceof AbstractRequestListener) {
				AbstractRequestListener acb = (AbstractRequestListener) callback;
				acb.onSuccessParams(reqType, params, result);
			} else {
				callback.onSuccess(reqType, result);
			}
		} catch (Exception e) {
			handleFailure(callback, reqType, result, isFromCache, e, CallStatus.ERROR, params);
		}
	}

	/**
	 * 处理失败结果
	 * 
	 * @param callback
	 * @param reqType
	 *            请求类型
	 * @param cacheStr
	 *            缓存
	 * @param isFromCache
	 * @param exp
	 * @param status
	 * @param params
	 */
	final void handleFailure(RequestListener callback, int reqType, String cacheStr, boolean isFromCache, Throwable exp, CallStatus status, RequestParams params) {
		// Exceptions thrown by the listener's error method are caught and logged here, so failure
		// handling does not call itself again.
		try {
			LogUtil.warn(String.format("action=%s, isFromCache=%s, status=%s, param=%s", getResString(reqType), isFromCache, status, params));
			LogUtil.warn(String.format("action=%s, cacheStr=%s", getResString(reqType), cacheStr));
			LogUtil.error("", exp);

			if (callback != null) {
				if (callback instanceof AbstractRequestListener) {
					AbstractRequestListener acb = (AbstractRequestListener) callback;
					acb.onErrorParams(reqType, params, exp);
				} else {
					callback.onError(reqType, exp);
				}
			}
		} catch (Exception ex) {
			LogUtil.debug("param=" + params);
			LogUtil.warn("cacheStr=" + cacheStr);
			LogUtil.error("处理数据时出现异常", ex);
		}
	}

	/**
	 * Any earlier loading dialog is dismissed first, even when this request does not ask for one.
	 */
	void showLoadingDialog(RequestParams params) {
		try {
			dismissLoadingDialog();
			if (!params.isShowProgress() || loadingDialogProvider == null)
				return;
			loadingDialog = loadingDialogProvider.createDialog(params.getActivity(), params);
			loadingDialog.show();
		} catch (Exception ex) {
			LogUtil.error("", ex);
		}
	}




	/**
	 * Routes through configureHttp so a replacement client gets the same cache, charset, retry,
	 * timeout and user-agent settings.
	 */
	private void setHttpUtils(com.lidroid.xutils.HttpUtils httpUtils) {
		this.httpUtils = httpUtils;
		configureHttp();
	}

	/**
	 * Only responses whose errcode is exactly 0 are written to the cache. A missing errcode counts
	 * as -1, and a response that is not JSON is only logged, so error responses are never cached.
	 */
	final void cacheResponse(String url, int reqType, RequestParams params, String responseInfo) {
		try {
			JSONObject json = new JSONObject(responseInfo);
			int errcode = json.optInt("errcode", -1);
			if (errcode == 0)
				// 写入缓存
				new CacheWriteTask(this).execute(url, responseInfo);
		} catch (Exception ex) {
			LogUtil.error("", ex);
		}
	}

	/**
	 * 日志输出不正常的参数
	 * 
	 * @param token
	 * @param openid
	 * @param reqParam
	 */
	private void logInvalidParams(String token, String openid, RequestParams reqParam) {
		// Logs only while logging is enabled and openid is empty. A non-empty token is masked as
		// ***, and only an empty token is shown as it is.
		if (!LogUtil.enabled || !TextUtils.isEmpty(openid))
			return;
		LogUtil.verbose(String.format("异常数据：token=%s,openid=%s,reqParam=%s", TextUtils.isEmpty(token) ? token : "***", openid, reqParam == null ? "null" : reqParam.getParams()));
	}

	final void dismissLoadingDialog() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing())
				loadingDialog.dismiss();
		} catch (Exception ex) {
			LogUtil.error("", ex);
		}
	}

    /**
     * Mirrors showLoadingDialog, but checks isShowDialog and uses the progress-dialog provider.
     */
    final void showProgressDialog(RequestParams params) {
        try {
            dismissProgressDialog();
            if (!params.isShowDialog() || progressDialogProvider == null)
                return;
            progressDialog = progressDialogProvider.createDialog(params.getActivity(), params);
            progressDialog.show();
        } catch (Exception ex) {
            LogUtil.error("", ex);
        }
    }

	final void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception ex) {
			LogUtil.error("", ex);
		}
	}

	private void configureHttp() {
		httpUtils.setCacheExpiry(cacheTime);
		httpUtils.setResponseCharset("utf-8");
		httpUtils.setRetryCount(3);
		httpUtils.setTimeout(15000);
		httpUtils.setUserAgent(userAgent);
	}

	/**
	 * Puts ? before the first key and & before each later one, in the map's iteration order, with
	 * no encoding. For example, /x with an ordered {a=1,b=2} gives /x?a=1&b=2. The url must not
	 * already contain a query, and a null map returns the url unchanged.
	 */
	public String buildUrlWithParams(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null) {
			int i = 0;
			for (String key : params.keySet()) {
				if (i == 0) {
					i++;
					sb.append("?");
				} else {
					sb.append("&");
				}
				String finalValue = params.get(key);

				sb.append(key).append("=").append(finalValue);
			}
		}
		return sb.toString();
	}

	/**
	 * 网络请求
	 * @param actionId
	 * @param param
	 * @param callback
	 */
    public void request(int actionId, RequestParams param, RequestListener callback) {
        // Always a POST (methodType 0) to apiServer3 plus the action's string. Before init,
        // apiServer3 is null, so the URL starts with "null".
        sendRequest(0, apiServer3 + getResString(actionId), actionId, param, callback);
    }

    // ====================以上是核心访问部分==========================

	/**
	 * 初始化，必须调用
	 */
	public void init(Context context) {
		// Runs first because sendRequest and CryptoUtil read their tokens and keys from
		// preferences.
		PrefsUtil.init(context);
		appContext = context;
		config = Config.getInstance(context);
		apiServer = ServerConfig.getValue(context, apiKey);
		apiServer2 = ServerConfig.getValue(context, api2Key);
		apiServer3 = ServerConfig.getValue(context, api3Key);
		apiServer3Https = ServerConfig.getValue(context, api3HttpsKey);
		apiServerCommunity = ServerConfig.getValue(context, communityKey);
		apiServerMashup = ServerConfig.getValue(context, mashupKey);
		HostResolver.dnsUrlFormat = ServerConfig.getValue(context, "HTTP_DNS");
		// Re-applies configureHttp to the existing client.
		setHttpUtils(httpUtils);
	}


	/**
	 * Sets the provider that showLoadingDialog uses.
	 */
	public void setDialogProvider(DialogFactory provider) {
		loadingDialogProvider = provider;
	}

    /**
     * 设置接口返回处理
     * @param callback
     */
    public void setCallback(StringCallback callback) {
        this.callback = callback;
    }
    /**
     * 设置请求公共参数
     *
     * @param key
     * @param value
     */
    public void putParam(String key, String value) {
        // Null values are ignored rather than clearing the key, and whitespace anywhere in the
        // value is removed, so "1.2 .0" is stored as "1.2.0".
        if(value != null) {
            //将字符串中的空格全部去除
            String temp = value.replaceAll("\\s", "");
            commonParams.put(key, temp);
        }

    }
}
