/*
 * Runs a blocking GET from HttpUtilsNew on a fresh thread and hands the response text to the
 * callable on the main thread.
 */
package com.pritatix.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.pritatix.sdk.callback.Callable;

/**
 * 异步HTTP请求：在工作线程中请求，在主线程中回调
 */
public class HttpUtils {

    /**
     * 回调应答文本；失败时回调网络不佳的提示
     */
    public static void asyncGet(final String url, final String params, final Callable<String> callable) {
        // Bound to the main looper, so asyncGet may be called from any thread and the callback
        // still runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Never null: failures arrive as HttpUtilsNew.NETWORK_BUSY, which callers compare
                // against to detect an error.
                final String result = HttpUtilsNew.get(url, params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callable.call(result);
                    }
                });
            }
        }).start();
    }
}
