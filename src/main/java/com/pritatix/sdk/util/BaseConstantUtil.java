package com.pritatix.sdk.util;

/**
 * 上报用的基础常量
 */
public class BaseConstantUtil {
    /**
     * 人民币币种
     */
    public static final String MONEY_CNY = "CNY";
}
