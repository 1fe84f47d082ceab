/*
 * Passes the URL of any download the web view starts to BrowserUtil.openUrl. User agent, content
 * disposition, MIME type and length are not used, and this listener downloads nothing itself.
 */
package com.ralvodor.busattence.activity;

import android.webkit.DownloadListener;

import com.ralvodor.busattence.util.BrowserUtil;

/**
 * A download goes to the browser.
 */
class WebDownloadListener implements DownloadListener {

    final WebViewActivity activity;

    WebDownloadListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        BrowserUtil.openUrl(activity, url);
    }
}
