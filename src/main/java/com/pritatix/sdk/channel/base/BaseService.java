/*
 * Base for channel services. Each instance observes the Observable passed to its constructor; when
 * notified, it marks itself initialized and runs the subclass's onInit. initSDK only stores the
 * activity, the game callback and the init callable, so it must run before the notification if
 * onInit is to use them.
 */
package com.pritatix.sdk.channel.base;

import android.app.Activity;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

import java.util.Observable;
import java.util.Observer;

/**
 * 渠道服务基类：观察PritatixCommon，配置就绪后完成初始化
 */
public abstract class BaseService implements IChannelService, Observer {
    protected final CallBackService mCallBackService;
    protected Activity mActivity;
    protected IPritaTixCallback mProxy;
    protected Callable<Boolean> mInitCallable;
    protected Callable<Object> mNotificationListener;
    protected String mChannel;
    private boolean mInit;

    public BaseService(Observable observable, CallBackService callBackService) {
        // Registering here means any later notifyObservers on this observable calls update.
        observable.addObserver(this);
        this.mCallBackService = callBackService;
    }

    public void initSDK(Activity activity, IPritaTixCallback proxy, Callable<Boolean> initCallable) {
        this.mActivity = activity;
        this.mProxy = proxy;
        this.mInitCallable = initCallable;
    }

    /**
     * 配置就绪
     */
    @Override
    public void update(Observable observable, Object arg) {
        // The argument is ignored; a repeated notification sets the flag again and reruns onInit.
        mInit = true;
        onInit();
    }

    /**
     * 初始化完成后的处理
     */
    protected abstract void onInit();

    @Override
    public boolean isInit() {
        return mInit;
    }

    @Override
    public void destroy() {
        // Clears only the flag. The service stays registered, so a later notification initializes
        // it again.
        mInit = false;
    }

    public void setGlobalNotificationListener(Callable<Object> listener) {
        this.mNotificationListener = listener;
    }

    public void setChannel(String channel) {
        this.mChannel = channel;
    }
}
