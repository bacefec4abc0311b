package com.pritatix.sdk.pay.wechatpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.custom.toast.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信H5支付中间页：带Referer打开支付页，把weixin://交给微信，从微信返回后结束并返回结果
 */
public class WechatH5Activity extends Activity {
    /**
     * Set once WeChat is started, so onResume can tell the return from WeChat apart from the first
     * resume.
     */
    private boolean mToWechat;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("weixin://")) {
                    // Returning false lets the WebView load every other URL itself.
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    mToWechat = true;
                } catch (Exception e) {
                    ToastUtils.show("请先安装微信");
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                }
                return true;
            }
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("Referer", getIntent().getStringExtra("referer"));
        webView.loadUrl(getIntent().getStringExtra("webUrl"), headers);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mToWechat) {
            // OK only means WeChat was opened; the payment outcome is not checked here.
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }
}
