/*
 * Holds SDK settings in one static Properties table that is loaded from an asset file and can be
 * changed in memory. Reads return whatever the table holds at that moment, so calls made before
 * defaultProperties see nothing.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * SDK配置文件（assets/pritatix_sdk.properties）
 */
public class PropertiesUtil {
    public static final String CHANNEL_TYPE = "channelType";
    public static final String GAME = "game";

    private static final String FILE_NAME = "pritatix_sdk.properties";
    private static final Properties PROPERTIES = new Properties();

    /**
     * 从assets加载配置
     */
    public static void defaultProperties(Context context) {
        // load adds entries to the table, so a second call keeps earlier keys and overwrites
        // repeated ones; a missing file is logged and leaves the table unchanged.
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            PROPERTIES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取" + FILE_NAME + "失败：" + e);
        }
    }

    /**
     * 没有该项时返回null
     */
    public static String getPropertiesValue(String key) {
        return PROPERTIES.getProperty(key);
    }

    public static String[] getPropertiesValues(String key, String separator) {
        String value = getPropertiesValue(key);
        // separator is a regular expression: "," works as is, but "|" or "." must be escaped.
        return value == null ? null : value.split(separator);
    }

    public static void setPropertiesValue(String key, String value) {
        // Changes only the in-memory table, not the asset file.
        PROPERTIES.setProperty(key, value);
    }
}
