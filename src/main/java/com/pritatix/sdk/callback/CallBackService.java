/*
 * Receives account and payment events for plugins. The user manager calls registerCallBack for new
 * accounts, loginCallBack for returning ones and logoutCallBack on logout, passing the game's
 * callback along each time.
 */
package com.pritatix.sdk.callback;

/**
 * 渠道服务把登录、支付等结果交给插件的入口
 */
public interface CallBackService {
    void registerCallBack(String userId, IPritaTixCallback iPritaTixCallback);

    void loginCallBack(String userId, IPritaTixCallback iPritaTixCallback);

    void payCallBack(String jsonStr, IPritaTixCallback iPritaTixCallback);

    void logoutCallBack(String userId, IPritaTixCallback iPritaTixCallback);

    void quitCallBack(String str, IPritaTixCallback iPritaTixCallback);

    void cancelCallBack(String str, IPritaTixCallback iPritaTixCallback);
}
