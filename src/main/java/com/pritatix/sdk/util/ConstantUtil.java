package com.pritatix.sdk.util;

/**
 * SDK常量
 */
public class ConstantUtil {
    /**
     * 日志标识符
     */
    public static final String TAG = "com.pritatix.sdk";
}
