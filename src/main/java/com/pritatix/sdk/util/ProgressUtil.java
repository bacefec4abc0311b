/*
 * Shows at most one modal progress dialog. Both calls post to the main thread, where sDialog is
 * read and written, so they take effect in the order they were made.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * 等待提示框，可在任意线程中调用
 */
public class ProgressUtil {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static ProgressDialog sDialog;

    public static void showTip(final Activity activity, final String msg) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // A dialog still showing is closed first, so repeated showTip calls replace the
                // message instead of stacking dialogs.
                if (sDialog != null) {
                    sDialog.dismiss();
                }
                sDialog = new ProgressDialog(activity);
                sDialog.setMessage(msg);
                sDialog.setCancelable(false);
                sDialog.show();
            }
        });
    }

    public static void dismiss() {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (sDialog != null) {
                    sDialog.dismiss();
                    // Cleared so that a second dismiss does nothing.
                    sDialog = null;
                }
            }
        });
    }

    /**
     * 关闭下单时的等待提示
     */
    public static void dismissPayTip() {
        // Closes whatever tip is showing, exactly as dismiss does.
        dismiss();
    }
}
