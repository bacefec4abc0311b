/*
 * Base for panel flows around one user. The constructor stores the activity and the user and then
 * calls init, so subclass field initializers have not run yet when init executes.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.pritatix.sdk.bean.UserBean;

/**
 * 面板流程的基类，构造时调用init()
 */
public abstract class BasePresenter {
    protected Activity mActivity;
    protected UserBean mUserBean;

    public BasePresenter(Activity activity, UserBean userBean) {
        this.mActivity = activity;
        this.mUserBean = userBean;
        init();
    }

    public abstract void init();

    public abstract void show();

    /**
     * 流程结束，子类关闭自己的面板
     */
    public void dismiss() {
    }
}
