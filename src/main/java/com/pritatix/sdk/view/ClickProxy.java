/*
 * Wraps a click listener and passes on only clicks that come at least 500 ms after the last click
 * it passed.
 */
package com.pritatix.sdk.view;

import android.os.SystemClock;
import android.view.View;

/**
 * 忽略短时间内的重复点击
 */
public class ClickProxy implements View.OnClickListener {
    private static final long INTERVAL = 500;

    private final View.OnClickListener mOrigin;
    private long mLastClick;

    public ClickProxy(View.OnClickListener origin) {
        this.mOrigin = origin;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClick != 0 && now - mLastClick < INTERVAL) {
            return;
        }
        // Only accepted clicks move the timestamp: taps at 1000, 1300 and 1600 ms pass, drop and
        // pass.
        mLastClick = now;
        mOrigin.onClick(v);
    }
}
