/*
 * Looks up resources of this package by type and name instead of through generated R fields.
 */
package com.pritatix.sdk.util;

import android.content.Context;

/**
 * 按名称查找资源
 */
public class ResUtil {

    public static int getResId(Context context, String type, String name) {
        // Returns 0 when no resource matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // A missing name gives id 0, for which getString throws Resources.NotFoundException.
        return context.getString(getResId(context, "string", name));
    }

    public static int getMipmapId(Context context, String name) {
        return getResId(context, "mipmap", name);
    }
}
