/*
 * Downloads an image from a URL on a new thread, writes it to the public pictures directory and
 * broadcasts a media scan so galleries pick it up. Failures are logged, and the callback then runs
 * on the UI thread with a Boolean result.
 */
package com.pritatix.sdk.micro;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 图片保存到相册
 */
public class PhotoUtils {

    /**
     * 在工作线程中下载path处的图片，存入相册目录并通知媒体库，在主线程中回调是否成功
     */
    @SuppressWarnings("deprecation")
    public static void sendToCamera(final Activity activity, final String path, final Callable callable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                try {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    // If the directory can't be made, opening the output stream throws and the
                    // result becomes false.
                    dir.mkdirs();
                    // The millisecond timestamp in the name, as in micro_<ms>.jpg, gives separate
                    // saves distinct files unless they share a millisecond.
                    File file = new File(dir, "micro_" + System.currentTimeMillis() + ".jpg");
                    // try-with-resources closes both streams even when the copy fails partway.
                    try (InputStream in = new URL(path).openStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    }
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    // Set only once the copy and the scan broadcast finish without an exception.
                    success = true;
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "保存图片失败：" + e);
                }
                // Copied into a final local so the UI runnable can capture it.
                final boolean result = success;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callable.call(result);
                    }
                });
            }
        }).start();
    }
}
