/*
 * Stores and reads single values in SharedPreferences, by default in the pritatix_sdk file. The
 * Java type of the written value, or of the default on reading, selects the typed accessor, so a
 * key must be read with a default of the same type it was written with.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences读写，按默认值或写入值的类型存取
 */
public class SharedPreferencesUtil {
    /**
     * Default file used by the three-argument put and get.
     */
    private static final String FILE_NAME = "pritatix_sdk";

    public static void put(Context context, String key, Object value) {
        put(context, FILE_NAME, key, value);
    }

    public static void put(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Everything else, including Double, String and null, is stored as text; null becomes
            // "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following get already sees the value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return get(context, FILE_NAME, key, defaultValue);
    }

    public static Object get(Context context, String fileName, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        if (defaultValue instanceof Boolean) {
            // If the stored value has another type, SharedPreferences throws ClassCastException,
            // e.g. when a string key is read with default false.
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A null default or one of another type reads a string; with a null default, an absent key
        // returns null.
        return sp.getString(key, defaultValue == null ? null : String.valueOf(defaultValue));
    }
}
