/*
 * Reads facts about installed apps and this app's manifest meta-data from the PackageManager. The
 * two meta-data getters share one private lookup that yields null when it fails, and each getter
 * turns that null into its own default.
 */
package com.pritatix.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用信息工具
 */
public class ApkUtil {

    public static boolean hasInstallApp(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra details, because only the presence of the package matters;
            // getPackageInfo throws NameNotFoundException when the package is absent.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 清单文件中的meta-data整数值，没有时为0
     */
    public static int getMetaDataInt(Context context, String name) {
        Bundle metaData = getMetaData(context);
        return metaData == null ? 0 : metaData.getInt(name, 0);
    }

    /**
     * 清单文件中的meta-data，没有时为null
     */
    public static String getMetaDataString(Context context, String name) {
        Bundle metaData = getMetaData(context);
        // Uses get rather than getString so that a numeric meta-data value, e.g. 5, comes back as
        // "5" instead of null.
        Object value = metaData == null ? null : metaData.get(name);
        return value == null ? null : String.valueOf(value);
    }

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
