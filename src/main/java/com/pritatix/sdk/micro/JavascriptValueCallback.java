/*
 * Receives the string the page returns after JavascriptRunnable calls evaluateJavascript; one
 * instance is made for each call.
 */
package com.pritatix.sdk.micro;

import android.webkit.ValueCallback;

/**
 * Js方法回调
 */
class JavascriptValueCallback implements ValueCallback<String> {

    final JavascriptRunnable runnable;

    JavascriptValueCallback(JavascriptRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onReceiveValue(String value) {
        //此处为 js 返回的结果
    }
}
