/*
 * Holds fully qualified service class names and a string resource name that ResUtil.getString
 * turns into text.
 */
package com.pritatix.sdk.constant;

/**
 * SDK的类名与资源名
 */
public final class ResId {
    public static final class clazz {
        public static final String pritatix_service = "com.pritatix.sdk.channel.pritatix.PritatixService";
        public static final String channel_service = "com.pritatix.sdk.channel.ChannelService";
    }

    public static final class string {
        public static final String lt_data_format_msg = "lt_data_format_msg";
    }
}
