package com.pritatix.sdk.callback;

/**
 * 渠道服务把登录、支付等结果交给插件的入口
 */
public interface CallBackService {
    void registerCallBack(String str, IPritaTixCallback iPritaTixCallback);

    void loginCallBack(String str, IPritaTixCallback iPritaTixCallback);

    void payCallBack(String str, IPritaTixCallback iPritaTixCallback);

    void logoutCallBack(String str, IPritaTixCallback iPritaTixCallback);

    void quitCallBack(String str, IPritaTixCallback iPritaTixCallback);

    void cancelCallBack(String str, IPritaTixCallback iPritaTixCallback);
}
