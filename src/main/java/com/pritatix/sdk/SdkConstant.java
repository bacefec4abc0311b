package com.pritatix.sdk;

/**
 * SDK常量
 */
public class SdkConstant {
    /**
     * 媒体监测类插件
     */
    public static final String[] MONITOR_PLUGS = {"toutiao"};
}
