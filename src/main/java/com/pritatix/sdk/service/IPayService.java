/*
 * Contract for one payment method: pay starts it and reports through the callable, while
 * onActivityResult and onDestroy let the host forward activity events.
 */
package com.pritatix.sdk.service;

import android.app.Activity;
import android.content.Intent;

import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.callback.Callable;

/**
 * 支付方式
 */
public interface IPayService {
    /**
     * 拉起支付，结果以ChannelPayResult回调callable
     */
    void pay(Activity activity, PayBean payBean, Callable callable);

    String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy();
}
