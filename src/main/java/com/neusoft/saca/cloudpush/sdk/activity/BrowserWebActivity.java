package com.neusoft.saca.cloudpush.sdk.activity;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the extra "weburl" (an http(s) link or a downloaded file:// page) in a WebView.
 */
public class BrowserWebActivity extends BaseActivity {

    public static final String EXTRA_WEB_URL = "weburl";

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_WEB_URL);
        if (url == null) {
            finish();
            return;
        }
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // downloaded web messages are local files
        settings.setAllowFileAccess(url.startsWith("file://"));
        // links open here, not in another browser
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
