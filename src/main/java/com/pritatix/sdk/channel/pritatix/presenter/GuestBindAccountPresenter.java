/*
 * Lets a guest upgrade to a phone-based account. init() reads the game id and builds a
 * phone-and-code dialog whose callback either requests a GUEST_UPGRADE SMS code or submits phone
 * and code together with the guest's sid. show() only pushes the dialog that init() built, so
 * init() must run first. A successful upgrade clears every dialog, logs the user out and reopens
 * the login screen so the player signs in with the bound account, and ssGuestReport records the
 * steps with codes 6, 7 and 8.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GuestBindAccountPresenter extends BasePresenter {

    /**
     * Game identifier read from the properties and sent with both the code request and the bind
     * request.
     */
    private String mGame;
    private CommonScaleDialog mPhoneCodeDialog;
    /**
     * Code from the last submit; it is read only by the bind call.
     */
    private String mCode;

    public GuestBindAccountPresenter(Activity activity, UserBean userBean) {
        super(activity, userBean);
    }

    @Override
    public void init() {
        mGame = PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
        mPhoneCodeDialog = CommonDialogFactory.getInstance().createPhoneAndCodeDialog(mActivity,
                ResUtil.getString(mActivity, "lt_guest_bind_account_title"),
                ResUtil.getString(mActivity, "lt_phone_code_hint_username"), "", false,
                new Callable<Map<String, String>>() {
                    @Override
                    public void call(Map<String, String> map) {
                        // The "type" entry picks the request: "code" asks for an SMS code, and any
                        // other value submits the bind.
                        if ("code".equals(map.get("type"))) {
                            PritatixUserManager.getInstance().ssGuestReport(mActivity, "6", "");
                            String phone = String.valueOf(map.get("phoneNum"));
                            String timestamp = String.valueOf(new Date().getTime());
                            // The signature joins phone, type, millisecond timestamp and a fixed
                            // salt, then takes the lowercase MD5. The phone is also sent as the
                            // username.
                            String signStr = phone + "GUEST_UPGRADE" + timestamp + "%SIGN_SALT";
                            String sign = MD5Util.getMD5(signStr).toLowerCase();
                            Map param = new HashMap();
                            param.put("phone", phone);
                            param.put("username", phone);
                            param.put("game", mGame);
                            param.put("type", "GUEST_UPGRADE");
                            param.put("timestamp", timestamp);
                            param.put("sign", sign);
                            CommonHttpService.sendPhoneCode(mActivity, param, true,
                                    new Callable<NewBaseBean>() {
                                        @Override
                                        public void call(NewBaseBean bean) {
                                            // Hands the response and phone to the dialog factory,
                                            // which decides what the code button shows.
                                            CommonDialogFactory.getInstance().setCodeBtn(mActivity, bean, phone);
                                        }
                                    });
                        } else {
                            mCode = String.valueOf(map.get("code"));
                            String phoneNum = String.valueOf(map.get("phoneNum"));
                            CommonHttpService.guestBindAccount(mActivity, phoneNum, mUserBean.getSid(), mGame, mCode, new Callable<NewBaseBean>() {
                                @Override
                                public void call(NewBaseBean baseBean) {
                                    // On status 0, dismiss() runs before logout, so no upgrade
                                    // dialog stays above the login dialog opened next.
                                    if (baseBean.getStatus() == 0) {
                                        PritatixUserManager.getInstance().ssGuestReport(mActivity, "7", "");
                                        dismiss();
                                        ToastUtils.show("升级成功，请使用已绑定账号重新登录");
                                        PritatixUserManager.getInstance().userLogout(mActivity);
                                        PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
                                    } else {
                                        // A failure is reported with code 8 and the server
                                        // message, and the same message is shown to the user.
                                        PritatixUserManager.getInstance().ssGuestReport(mActivity, "8", baseBean.getMessage());
                                        ToastUtils.show(baseBean.getMessage());
                                    }
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void show() {
        // Pushes the dialog built in init(); without init() the field is still unset.
        DialogStack.getInstance().push(mPhoneCodeDialog, mActivity);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DialogStack.getInstance().clear();
    }
}
