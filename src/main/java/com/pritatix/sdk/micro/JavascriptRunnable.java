/*
 * Runnable that MicroObject.runJavascript posts onto the WebView; it prefixes the given call text
 * with "javascript:" and runs it in the page, printing any exception.
 */
package com.pritatix.sdk.micro;

import android.os.Build;

/**
 * 往 WebView 中注入 JS 代码
 */
class JavascriptRunnable implements Runnable {
    final MicroObject microObject;
    final String method;

    JavascriptRunnable(MicroObject microObject, String method) {
        this.microObject = microObject;
        this.method = method;
    }

    public void run() {
        try {
            // evaluateJavascript exists only from API level 19, so older devices go through
            // loadUrl, which returns no value to the app.
            if (Build.VERSION.SDK_INT < 19) {
                microObject.mWebView.loadUrl("javascript:" + this.method);
            } else {
                microObject.mWebView.evaluateJavascript("javascript:" + this.method, new JavascriptValueCallback(this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
