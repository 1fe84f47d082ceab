/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written from this app's callers.
 * Requests go through Apache HttpClient 4.5 on a small shared background pool;
 * callbacks come back on the Android main thread. Plain http only: android-all carries
 * old copies of some org.apache.http.conn classes that break HttpClient's TLS set-up.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends HTTP requests and hands the body, read as text, to a {@link RequestCallBack}.
 */
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15 * 1000;
    private static final int DEFAULT_RETRY_COUNT = 3;

    /** Shared by all instances; daemon threads so they never keep the process alive. */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils #" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    private volatile int timeout;
    private volatile int retryCount = DEFAULT_RETRY_COUNT;
    private volatile String responseCharset = "UTF-8";
    private volatile String userAgent;
    /** Only stored: this stand-in keeps no HTTP cache. */
    private volatile long cacheExpiry = HttpCache.getDefaultExpiryTime();

    public HttpUtils() {
        this(DEFAULT_TIMEOUT);
    }

    public HttpUtils(int timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    /** Stored only; no response is cached. */
    public void setCacheExpiry(long millis) {
        this.cacheExpiry = millis;
    }

    /** Charset the response body is read in. */
    public void setResponseCharset(String charset) {
        this.responseCharset = charset;
    }

    /** How often a request is repeated after an IOException. */
    public void setRetryCount(int count) {
        this.retryCount = count;
    }

    /** Connect and socket timeout. */
    public void setTimeout(int millis) {
        this.timeout = millis;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callback) {
        return send(method, url, null, callback);
    }

    /**
     * Starts the request on a background thread. onLoading and then onSuccess, or onFailure,
     * are called on the main thread.
     */
    public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            RequestCallBack<T> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Callers only use RequestCallBack<String>; the body is always delivered as a String.
        @SuppressWarnings("unchecked")
        final RequestCallBack<String> stringCallback = (RequestCallBack<String>) callback;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Response response = execute(method, url, params);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (stringCallback == null) {
                                return;
                            }
                            stringCallback.onLoading(response.contentLength, response.bytesRead, false);
                            stringCallback.onSuccess(new ResponseInfo<String>(response.statusCode, response.text));
                        }
                    });
                } catch (final HttpException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (stringCallback == null) {
                                return;
                            }
                            stringCallback.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
        return new HttpHandler<T>();
    }

    /**
     * Runs the request on the calling thread, repeating it after an IOException up to the retry count.
     *
     * @throws HttpException with the status for a status of 300 or more, or with 0 when no response came back
     */
    Response execute(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
        HttpRequestBase request;
        try {
            if (method == HttpRequest.HttpMethod.POST) {
                HttpPost post = new HttpPost(url);
                if (params != null && params.getBodyEntity() != null) {
                    post.setEntity(params.getBodyEntity());
                }
                request = post;
            } else {
                request = new HttpGet(url);
            }
        } catch (IllegalArgumentException e) {
            throw new HttpException(0, "Bad URL: " + url, e);
        }
        if (params != null) {
            for (Header header : params.getHeaders()) {
                request.addHeader(header);
            }
        }
        IOException lastError = null;
        for (int attempt = 0; attempt <= Math.max(0, retryCount); attempt++) {
            try (CloseableHttpClient client = buildClient();
                 CloseableHttpResponse httpResponse = client.execute(request)) {
                StatusLine status = httpResponse.getStatusLine();
                HttpEntity entity = httpResponse.getEntity();
                if (status.getStatusCode() >= 300) {
                    EntityUtils.consumeQuietly(entity);
                    throw new HttpException(status.getStatusCode(),
                            status.getStatusCode() + " " + status.getReasonPhrase());
                }
                return readBody(status.getStatusCode(), entity);
            } catch (IOException e) {
                lastError = e;
                request.reset();
            } catch (RuntimeException | LinkageError e) {
                // Not retried. LinkageError: a class clash with android-all (e.g. its older
                // ConnectTimeoutException) must still end in onFailure instead of a lost callback.
                throw new HttpException(0, String.valueOf(e), e);
            }
        }
        throw new HttpException(0, String.valueOf(lastError), lastError);
    }

    /**
     * A client for one attempt, with the timeout and user agent, no automatic retries and an
     * http-only connection manager (building the default one would set up TLS, see top comment).
     */
    private CloseableHttpClient buildClient() {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(timeout)
                .setSocketTimeout(timeout)
                .setConnectionRequestTimeout(timeout)
                .build();
        Registry<ConnectionSocketFactory> sockets = RegistryBuilder.<ConnectionSocketFactory>create()
                .register("http", PlainConnectionSocketFactory.getSocketFactory())
                .build();
        HttpClientBuilder builder = HttpClientBuilder.create()
                .setConnectionManager(new BasicHttpClientConnectionManager(sockets))
                .setDefaultRequestConfig(config)
                .disableAutomaticRetries();
        if (userAgent != null) {
            builder.setUserAgent(userAgent);
        }
        return builder.build();
    }

    private Response readBody(int statusCode, HttpEntity entity) throws IOException {
        if (entity == null) {
            return new Response(statusCode, "", 0, 0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = entity.getContent()) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        String charset = responseCharset != null ? responseCharset : "UTF-8";
        return new Response(statusCode, out.toString(charset), entity.getContentLength(), out.size());
    }

    /** A response read by {@link #execute}. */
    static final class Response {
        final int statusCode;
        final String text;
        final long contentLength;
        final long bytesRead;

        Response(int statusCode, String text, long contentLength, long bytesRead) {
            this.statusCode = statusCode;
            this.text = text;
            this.contentLength = contentLength;
            this.bytesRead = bytesRead;
        }
    }
}
