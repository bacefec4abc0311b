/*
 * Two static helpers. One sends an asynchronous request to the IP-check URL from the plugin
 * configuration and only logs the reply; the other returns the pay-order key from the properties
 * file.
 */
package com.pritatix.sdk;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.PropertiesUtil;

/**
 * IP检查与支付订单默认密钥
 */
public class SocketHelper {
    /**
     * IP检查：向ipCheck插件配置的checkUrl查询本机出口IP
     */
    public static void checkIp() {
        // getPlugConfig returns an empty map rather than null, so this lookup needs no null check.
        String checkUrl = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("ipCheck").get("checkUrl"));
        HttpUtils.asyncGet(checkUrl, "", new Callable<String>() {
            @Override
            public void call(String result) {
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "IP检查结果：" + result);
            }
        });
    }

    /**
     * 支付订单查询的默认密钥，取自SDK配置文件的payOrderKey
     */
    public static String G4() {
        return PropertiesUtil.getPropertiesValue("payOrderKey");
    }
}
