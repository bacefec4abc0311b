/*
 * Modal dialog showing one privacy-policy text chosen by type, with agree and refuse buttons
 * looked up by resource name. Agree closes it and calls the listener set through
 * setOnClickBottomListener; refuse closes it and finishes the activity without calling the
 * listener.
 */
package com.pritatix.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

/**
 * 隐私协议弹窗：同意后回调，不同意则退出游戏
 */
public class PrivacyPolicyIndexDialog extends Dialog {

    public interface OnClickBottomListener {
        void onPositiveClick();
    }

    private OnClickBottomListener mListener;

    /**
     * @param type "lt" 或 "jys"，决定展示的协议
     */
    public PrivacyPolicyIndexDialog(final Activity activity, String type) {
        super(activity);
        // Must come before setContentView, which fixes the window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps cannot close it, so one of the two buttons decides.
        setCancelable(false);
        setContentView(ResUtil.getResId(activity, "layout", "lt_privacy_policy_dialog"));
        ((TextView) findViewById(ResUtil.getResId(activity, "id", "lt_tv_policy"))).setText(ResUtil.getString(activity, "lt_privacy_policy_" + type));
        findViewById(ResUtil.getResId(activity, "id", "lt_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A listener set after construction is still used, because it is read at click
                // time.
                if (mListener != null) {
                    mListener.onPositiveClick();
                }
            }
        });
        findViewById(ResUtil.getResId(activity, "id", "lt_refuse")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                activity.finish();
            }
        });
    }

    public void setOnClickBottomListener(OnClickBottomListener listener) {
        this.mListener = listener;
    }
}
