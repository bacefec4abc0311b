/*
 * Writes one value into a named SharedPreferences file, using the type rules of
 * SharedPreferencesUtil.
 */
package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 按文件名保存偏好设置
 */
public class PreferencesUtil {

    public static void savePreferences(Context context, String fileName, String key, Object value) {
        SharedPreferencesUtil.put(context, fileName, key, value);
    }
}
