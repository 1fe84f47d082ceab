/*
 * Copies each page title that WebView reports into the web screen's titleText, so the header
 * follows the page even after in-view navigation.
 */
package com.ralvodor.busattence.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Puts the page title into the header.
 */
class WebTitleClient extends WebChromeClient {

    final WebViewActivity activity;

    WebTitleClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        activity.titleText.setText(title);
    }
}
