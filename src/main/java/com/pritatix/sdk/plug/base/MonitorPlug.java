/*
 * Base class for monitoring plugs that PlugManager creates and drives: initOnApplication first,
 * init once an activity is ready, then account, payment and custom events. logout is the only hook
 * with a default, and it does nothing.
 */
package com.pritatix.sdk.plug.base;

import android.content.Context;

/**
 * 媒体监测插件
 */
public abstract class MonitorPlug {

    /**
     * Application创建时调用
     */
    public abstract void initOnApplication(Context context);

    /**
     * SDK配置就绪后调用
     */
    public abstract void init(Context context);

    public abstract void login(String userId);

    public abstract void register(String userId);

    public abstract void pay(String jsonStr);

    /**
     * 默认不上报登出
     */
    public void logout(String userId) {
    }

    public abstract void eventReport(String eventName, String eventValue);
}
