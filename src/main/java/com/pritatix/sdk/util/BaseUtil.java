/*
 * Thin wrappers over android.util.Log, a channel-number prefix test and a process-wide guard
 * against fast repeated clicks.
 */
package com.pritatix.sdk.util;

import android.os.SystemClock;
import android.util.Log;

/**
 * 日志、渠道判断等基础工具
 */
public class BaseUtil {
    /**
     * 两次点击的最短间隔（毫秒）
     */
    private static final long FAST_CLICK_INTERVAL = 1000;

    /**
     * Time of the previous isFastClick call on the elapsed-realtime clock, where 0 means no call
     * yet; all callers share it.
     */
    private static long sLastClickTime;

    public static void logDebugMsg(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logErrorMsg(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * 官方渠道的渠道号以10开头
     */
    public static boolean isOfficial(String channelNo) {
        return channelNo != null && channelNo.startsWith("10");
    }

    /**
     * 是否为间隔过短的重复点击
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Every call, fast or not, moves the timestamp, so taps at 1000, 1800 and 2600 ms each
        // count as fast after the first, being 800 ms apart.
        boolean fast = sLastClickTime != 0 && now - sLastClickTime < FAST_CLICK_INTERVAL;
        sLastClickTime = now;
        return fast;
    }
}
