/*
 * Names of views in official-channel layouts, kept as text and resolved to resource IDs at
 * runtime.
 */
package com.pritatix.sdk.channel.pritatix.constant;

/**
 * 官方渠道界面的资源名
 */
public final class ResId {
    public static final class id {
        public static final String lt_tv_username = "lt_tv_username";
        public static final String lt_lv_user = "lt_lv_user";
    }
}
