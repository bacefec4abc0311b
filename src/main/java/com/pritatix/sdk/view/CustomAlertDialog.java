/*
 * Builder that remembers the dialog it last built, so the caller can dismiss it later.
 */
package com.pritatix.sdk.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 能关闭自己所建弹窗的AlertDialog.Builder
 */
public class CustomAlertDialog extends AlertDialog.Builder {
    private AlertDialog mDialog;

    public CustomAlertDialog(Context context) {
        super(context);
    }

    @Override
    public AlertDialog create() {
        // Builder.show() calls create(), so dialogs opened with show() are captured too.
        mDialog = super.create();
        return mDialog;
    }

    public void dismiss() {
        // Does nothing until create has run.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}
