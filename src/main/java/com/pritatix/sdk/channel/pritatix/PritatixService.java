/*
 * Official channel service. It hands the activity, the game callback and the callback service to
 * the shared user manager, and reports success to the init callable once configuration is ready.
 */
package com.pritatix.sdk.channel.pritatix;

import android.app.Activity;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.channel.base.BaseService;

import java.util.Observable;

/**
 * 官方渠道服务
 */
public class PritatixService extends BaseService {

    public PritatixService(Observable observable, CallBackService callBackService) {
        super(observable, callBackService);
    }

    @Override
    public void initSDK(Activity activity, IPritaTixCallback proxy, Callable<Boolean> initCallable) {
        super.initSDK(activity, proxy, initCallable);
        // The user manager uses this callback service on every successful login, so this must run
        // before any login reply arrives.
        PritatixUserManager.getInstance().init(activity, proxy, mCallBackService);
    }

    @Override
    protected void onInit() {
        // The callable is set in initSDK; if configuration arrives first, it is still null and no
        // success is reported.
        if (mInitCallable != null) {
            mInitCallable.call(true);
        }
    }

    @Override
    public void fastRegister(Callable<UserBean> callable) {
        PritatixUserManager.getInstance().fastRegister(callable);
    }
}
