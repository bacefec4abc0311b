/*
 * Opens the URL from the "url" extra in a full-screen WebView. JavaScript is on, and a MicroObject
 * bridge is exposed to pages under that name.
 */
package com.pritatix.sdk.micro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 微社区页面
 */
public class MicroWebActivity extends Activity {

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new MicroObject(this, webView), "MicroObject");
        // Stored in MicroObject's static reloadUrl before loading, so the bridge sees the current
        // page URL.
        MicroObject.reloadUrl = getIntent().getStringExtra("url");
        webView.loadUrl(MicroObject.reloadUrl);
    }
}
