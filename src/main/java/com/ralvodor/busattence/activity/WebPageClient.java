/*
 * Keeps link navigation inside the web view: each URL a page asks for is loaded into the same
 * view.
 */
package com.ralvodor.busattence.activity;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Links open in the same view, not in the browser.
 */
class WebPageClient extends WebViewClient {

    final WebViewActivity activity;

    WebPageClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.loadUrl(request.getUrl().toString());
        // Returning true tells WebView that this method handled the load, so it does not load the
        // URL a second time itself.
        return true;
    }
}
