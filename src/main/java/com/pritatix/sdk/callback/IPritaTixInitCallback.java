/*
 * Game-side listener that receives whether SDK initialization succeeded.
 */
package com.pritatix.sdk.callback;

/**
 * 初始化完成回调
 */
public interface IPritaTixInitCallback {
    void initCommplete(boolean result);
}
