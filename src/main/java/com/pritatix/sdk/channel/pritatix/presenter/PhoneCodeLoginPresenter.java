/*
 * Drives phone-code login for one fixed number. show builds a phone-and-code panel with the number
 * locked, pushes it on the dialog stack and starts the resend countdown at once, since a code has
 * already gone to that phone. The panel's callback either asks the server for a fresh code with
 * the signed parameters from loginCodeParams, or submits the typed code for login.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 手机验证码登录：验证码已发往mPhone，输入后登录
 */
public class PhoneCodeLoginPresenter extends BasePresenter {
    /**
     * Number the code was sent to; it also fills the locked phone field.
     */
    private final String mPhone;

    public PhoneCodeLoginPresenter(Activity activity, String phone) {
        super(activity, null);
        this.mPhone = phone;
    }

    /**
     * 登录验证码的请求参数
     */
    public static Map loginCodeParams(String phone) {
        // The sign is the lowercase MD5 of phone, the fixed type, this millisecond timestamp and a
        // fixed suffix, so the one timestamp string must feed both the "timestamp" entry and the
        // sign.
        String timestamp = String.valueOf(new Date().getTime());
        Map params = new HashMap();
        params.put("phone", phone);
        params.put("type", "LOGIN_MT");
        params.put("timestamp", timestamp);
        params.put("sign", MD5Util.getMD5(phone + "LOGIN_MT" + timestamp + "%pritatix").toLowerCase());
        return params;
    }

    @Override
    public void init() {
    }

    @Override
    public void show() {
        CommonScaleDialog dialog = CommonDialogFactory.getInstance().createPhoneAndCodeDialog(mActivity, "验证码登录", "", mPhone, true,
                new Callable<Map<String, String>>() {
                    @Override
                    public void call(Map<String, String> map) {
                        // Only a "code" request triggers a resend; any other type is treated as a
                        // submit. The resend uses mPhone, which matches the map's phoneNum because
                        // the field is locked.
                        if ("code".equals(map.get("type"))) {
                            CommonHttpService.sendPhoneMtCode(mActivity, loginCodeParams(mPhone), true, new Callable<NewBaseBean<MtCodeBean>>() {
                                @Override
                                public void call(NewBaseBean<MtCodeBean> bean) {
                                    CommonDialogFactory.getInstance().setCodeBtn(mActivity, bean, mPhone);
                                }
                            });
                            return;
                        }
                        CommonHttpService.phoneCodeLogin(mActivity, mPhone, map.get("code"), new Callable<NewBaseBean<UserBean>>() {
                            @Override
                            public void call(NewBaseBean<UserBean> bean) {
                                // The phone is saved only for a non-null bean with status 0. The
                                // user manager gets every result, including null.
                                if (bean != null && bean.getStatus() == 0) {
                                    SharedPreferencesUtil.put(mActivity, "TAP_CLOUND_PHONE_SET", mPhone);
                                }
                                PritatixUserManager.getInstance().onLoginResult(mActivity, bean);
                            }
                        });
                    }
                });
        DialogStack.getInstance().push(dialog, mActivity);
        // Must come after the create call: the countdown acts on the code button of the phone
        // panel built most recently, which is this one.
        CommonDialogFactory.getInstance().setCodeBtnCountDown();
    }
}
