/*
 * Handles the HTTP DNS lookup response. It takes the text before the first comma, and within that
 * the part before the first semicolon, as the IP address. The second comma field is parsed as the
 * TTL. It stores the result in HostResolver.dnsCache under the looked-up host. A malformed body is
 * printed and leaves the cache unchanged. A failed lookup is only logged.
 */
package com.ralvodor.http;

import com.ralvodor.log.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

final class DnsCallback extends RequestCallBack<String> {
    final String host;
    final String requestUrl;

    DnsCallback(String host, String requestUrl) {
        super();
        this.host = host;
        this.requestUrl = requestUrl;
    }

    @Override
    public void onFailure(HttpException e, String s) {
        LogUtil.w("reason=" + s);
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        String result = responseInfo.result;
        try {
            String[] val = result.split(",");
            String ip = val[0].split(";")[0];
            String ttl = val[1];
            // The timestamp is taken on arrival, so HostResolver measures the TTL from when this
            // response was processed.
            DnsEntry entry = new DnsEntry(ip, System.currentTimeMillis(), Integer.parseInt(ttl));
            HostResolver.dnsCache.put(this.host, entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("requestUri=" + requestUrl + ", result=" + result);
    }
}
