/*
 * Reads device facts (display cutout, locale country and language, IMEI) and converts dp to
 * pixels; getOAID answers through a callable with fixed values.
 */
package com.pritatix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowInsets;

import com.pritatix.sdk.callback.Callable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 设备信息工具
 */
public class PhoneUtil {

    /**
     * 是否为刘海屏
     */
    public static boolean getNotchInfo(Activity activity) {
        boolean hasNotch = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
            // Root insets exist only once the decor view is attached to a window, so an early call
            // yields false; below Android 9 the result is always false.
            hasNotch = insets != null && insets.getDisplayCutout() != null;
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "刘海屏：" + hasNotch);
        return hasNotch;
    }

    /**
     * 设备所在地区
     */
    public static String getArea() {
        // Country code of the default locale, which can be empty.
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage(Context context) {
        // Language of the first locale in the app's configuration; getLocales needs API 24.
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /**
     * 本项目未集成移动安全联盟的OAID服务，回调空的oaid和错误码-1
     */
    public static void getOAID(Context context, Callable<Object> callable) {
        Map<String, Object> map = new HashMap<>();
        map.put("oaid", "");
        map.put("oaidCode", -1);
        callable.call(map);
    }

    public static int dp2px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, and adding 0.5 before
        // truncation gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 无权限读取时返回空串
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            // Without READ_PHONE_STATE this throws SecurityException, which is caught below; a
            // null id also becomes an empty string.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
