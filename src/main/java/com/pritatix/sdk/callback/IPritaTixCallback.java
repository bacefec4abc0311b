/*
 * Game-side listener; loginCallBack receives the user as JSON and loginOutCallBack receives the
 * user ID.
 */
package com.pritatix.sdk.callback;

/**
 * 游戏接收SDK结果的回调
 */
public interface IPritaTixCallback {
    void payCallBack(String s);

    void loginCallBack(String s);

    void loginOutCallBack(String s);

    void quitCallBack(String s);
}
