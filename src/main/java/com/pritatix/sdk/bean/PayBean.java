/*
 * Read-only result of placing an order: it has getters but no setters, so every field is filled
 * when the reply is parsed.
 */
package com.pritatix.sdk.bean;

/**
 * 下单结果，由下单接口的应答解析而来
 */
public class PayBean {
    private String channelNo;
    private String pritatixNo;
    private boolean jys;
    private boolean payLogin;
    private String mweb_url;

    public String getChannelNo() {
        return channelNo;
    }

    public String getPritatixNo() {
        return pritatixNo;
    }

    public boolean isJys() {
        return jys;
    }

    public boolean isPayLogin() {
        return payLogin;
    }

    public String getMweb_url() {
        return mweb_url;
    }
}
