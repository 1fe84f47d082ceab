/*
 * Rewrites request URLs to use an IP address obtained through an HTTP DNS service. resolveUrl
 * swaps the host for a cached IP while the entry is fresh. Otherwise it starts an asynchronous
 * lookup through prefetch and DnsCallback, and returns the URL unchanged. The first request for a
 * host therefore always uses the original hostname, and later ones use the IP once the cache is
 * filled. dnsCache is shared, static and concurrent because DnsCallback writes to it from HTTP
 * callbacks.
 */
package com.ralvodor.http;

import android.text.TextUtils;

import com.ralvodor.log.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HostResolver {

    /** HTTP DNS 服务URL模板, from the HTTP_DNS setting (RequestUtil.init) */
    static String dnsUrlFormat;

    static Map<String, DnsEntry> dnsCache = new ConcurrentHashMap<String, DnsEntry>();

    /**
     * Timeout in milliseconds passed to HttpUtils for each DNS lookup request.
     */
    private static int timeout = 5 * 1000;

    /**
     * 把URL中的host部分解析成真正的ip地址
     */
    public static String resolveUrl(String url) {
        try {
            String host = getHost(url);
            DnsEntry entry = dnsCache.get(host);
            if (entry != null) {
                long interval = (System.currentTimeMillis() - entry.timestamp) / 1000;
                // An entry counts as stale after three quarters of its TTL; for example, a TTL of
                // 600 seconds stops being used after 450 seconds, which triggers a new lookup.
                boolean isExpired = interval >= entry.ttl * 0.75f;
                if (!TextUtils.isEmpty(entry.value) && !isExpired) {
                    // String.replace swaps every occurrence of the host text in the URL, not only
                    // the host part.
                    String value = url.replace(host, entry.value);
                    LogUtil.v("host=" + host + ", value=" + value);
                    return value;
                }
            }
            // Reached when there is no entry, an empty value or a stale entry; each such call
            // sends a new lookup, and this request keeps the hostname.
            prefetch(url);
        } catch (Exception e) {
            LogUtil.e("", e);
        }
        // Any exception also falls back to the unmodified URL.
        return url;
    }

    public static String getHost(String url) {
        String host = null;
        try {
            // The query string is dropped before parsing, and the method returns null if the URL
            // cannot be parsed.
            String[] segment = url.split("\\?");
            URL urlObj = new URL(segment[0]);
            host = urlObj.getHost();
        } catch (Exception e) {
            LogUtil.e("", e);
        }
        return host;
    }

    private static void prefetch(String url) {
        try {
            HttpUtils httpUtils = new HttpUtils(timeout);
            String host = getHost(url);
            // dnsUrlFormat must contain one %s, which receives the bare host.
            String requestUri = String.format(dnsUrlFormat, getHost(url));
            httpUtils.send(HttpRequest.HttpMethod.GET, requestUri, new DnsCallback(host, requestUri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
