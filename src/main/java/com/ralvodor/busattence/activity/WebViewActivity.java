/*
 * In-app browser: it loads the URL passed in the "url" intent extra into a WebView after enabling
 * JavaScript, DOM storage, databases and file access. Title, page and download handling go to
 * helper classes given this activity, and the back button only finishes the screen.
 */
package com.ralvodor.busattence.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.busattence.R;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private LinearLayout backButton;
    /**
     * titleText has package access, unlike the other fields.
     */
    TextView titleText;

    private void configureWebView() {
        //启用支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);
        //提高渲染优先级
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The default cache mode lets the WebView use its cache by normal HTTP rules.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // The database lives in the app cache directory, so clearing the cache removes it.
        String dir = getApplicationContext().getCacheDir().getAbsolutePath();
        //设置数据库缓存路径
        webView.getSettings().setDatabasePath(dir);
        // Title, navigation and download events go to WebTitleClient, WebPageClient and
        // WebDownloadListener.
        webView.setWebChromeClient(new WebTitleClient(this));

        webView.setWebViewClient(new WebPageClient(this));
        webView.setDownloadListener(new WebDownloadListener(this));
    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.activity_webview);
    }

    @Override
    protected void bindViews() {
        webView = (WebView) findViewById(R.id.webview);
        titleText = (TextView) findViewById(R.id.text_title);
        backButton = (LinearLayout) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        // Settings and clients are applied before loadUrl, so the first page already loads with
        // them.
        configureWebView();
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
