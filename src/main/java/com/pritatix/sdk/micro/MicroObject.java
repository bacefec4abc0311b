/*
 * Bridge object exposed to a page's JavaScript. Its @JavascriptInterface methods close the
 * activity, open or download the community app, change orientation, reload, save an image and
 * share text. Results go back to the page by name: runJavascript posts a JavascriptRunnable onto
 * the WebView, which calls downloadImageSuccess or triggerNativeShareSuccess with 1 or 0. UI work
 * is moved to the main thread with runOnUiThread or WebView.post, because WebView calls interface
 * methods on a background thread. mActivity and mWebView are set in the constructor and read by
 * the helper callback classes.
 */
package com.pritatix.sdk.micro;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.Collections;

/**
 * JsBridge类用于H5/Js与原生的交互
 */
public class MicroObject {
    /**
     * 当前Activity
     */
    Activity mActivity;

    /**
     * The page's WebView; runJavascript and reload post onto it, and JavascriptRunnable calls into
     * it.
     */
    WebView mWebView;

    /**
     * 雷霆村重新加载url地址
     */
    public static String reloadUrl;


    public MicroObject(Activity activity, WebView mWebView) {
        this.mActivity = activity;
        this.mWebView = mWebView;
    }

    /**
     * 关闭雷霆村页面
     */
    @JavascriptInterface
    public void closeThisWebView() {
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * 打开雷霆村
     */
    @JavascriptInterface
    public void openLTC(final String wakeUpUrl, final String downLoadUrl) {
        try {
            // A call for which BaseUtil.isFastClick returns true is dropped before any other
            // check.
            if (BaseUtil.isFastClick()) {
                return;
            }

            if (mActivity == null) {
                return;
            }

            // Both URLs are required even though each branch uses only one. The toast goes through
            // runOnUiThread because this method runs on the bridge thread.
            if (PreCheck.isAnyBlank(wakeUpUrl, downLoadUrl)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 打开或下载雷霆村参数缺失
                        Toast.makeText(mActivity, "参数缺失~", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            BaseUtil.logDebugMsg(ConstantUtil.TAG, "点击打开雷霆村：" + wakeUpUrl + "-" + downLoadUrl);
            String lteAppPackage = "com.gbits.rastar";
            // Whether this package is installed decides the branch. If it is installed, wakeUpUrl
            // is opened as a link into the app; otherwise downLoadUrl is opened in a browser.
            if (ApkUtil.hasInstallApp(mActivity, lteAppPackage)) {
                // 打开已安装的雷霆村App
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setData(Uri.parse(wakeUpUrl));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(intent);
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Uri uri = Uri.parse(downLoadUrl);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        intent.addCategory("android.intent.category.BROWSABLE");
                        mActivity.startActivity(intent);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 横竖屏切换
     *
     * @param flag： 1：竖屏； 其他：横屏
     */
    @JavascriptInterface
    public void switchWVOrientation(int flag) {
        try {
            if (mActivity == null) {
                return;
            }

            BaseUtil.logDebugMsg(ConstantUtil.TAG, "点击横竖屏切换：" + flag);
            int orientation;
            // Only 1 means portrait. 0, 2 or any other value gives sensor landscape, which follows
            // the device between the two landscape directions.
            if (flag == 1) {
                // 竖屏
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                // 横屏
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
            mActivity.setRequestedOrientation(orientation);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重载页面
     */
    @JavascriptInterface
    public void reload() {
        try {
            // Posting moves loadUrl onto the WebView's thread. The value used is whatever the
            // static reloadUrl holds when the runnable runs, not when reload was called.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(reloadUrl);
                    Toast.makeText(mActivity, "再次尝试打开页面", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void close() {
        try {
            // A null mActivity throws here and the catch absorbs it, so the page gets no signal
            // either way.
            mActivity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存图片到相册，结果回调页面的 downloadImageSuccess(1|0)
     */
    @JavascriptInterface
    public void downloadImage(final String imageUrl) {
        // The privacy tip is shown on the UI thread, and its answer goes to
        // PermissionResultCallback. That requests the storage permission; PhotoUtils then saves
        // imageUrl, or PermissionDeniedHandler answers, and the page receives
        // downloadImageSuccess(1|0).
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PermissionUtil.showPrivacyPermissionTip(mActivity, ResUtil.getString(mActivity, "lt_storage_permission_msg"),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new PermissionResultCallback(MicroObject.this, mActivity, imageUrl, new DownloadImageCallback(MicroObject.this)));
            }
        });
    }

    /**
     * 调用系统分享，结果回调页面的 triggerNativeShareSuccess(1|0)
     */
    @JavascriptInterface
    public void triggerNativeShare(final String content) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // status starts as "1" and becomes "0" only if building or launching the chooser
                // throws. A user who cancels the chooser still yields 1, since the status is
                // reported right after the chooser opens.
                String status = "1";
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, content);
                    mActivity.startActivity(Intent.createChooser(intent, "分享"));
                } catch (Exception e) {
                    e.printStackTrace();
                    status = "0";
                }
                // The status is wrapped as JSON such as {"status":"1"} and handed to
                // ShareResultCallback, which parses it back and calls the page.
                new ShareResultCallback(MicroObject.this).call(new Gson().toJson(Collections.singletonMap("status", status)));
            }
        });
    }

    /**
     * 在 WebView 所在线程中调用页面的 JS 方法
     */
    void runJavascript(String method) {
        // Posting puts the WebView call on the WebView's thread, so runJavascript can be called
        // from the bridge thread or from any callback.
        mWebView.post(new JavascriptRunnable(this, method));
    }
}
