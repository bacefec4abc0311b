/*
 * Runs the guest "register and verify" dialog, which show() builds through getIdCardDialog and
 * pushes. Its callback branches on the "action" entry. "submit" sends phone, SMS code, ID number
 * and real name with the guest sid, and "code" requests a REGISTER_DYNAMIC SMS code through
 * setRegisterPhoneCode. Any other action opens the guest account-upgrade flow instead. Success
 * clears every dialog, logs out and reopens the login dialog, and ssGuestReport records progress
 * with codes 2 to 5.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;
import android.view.View;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.view.BindIdCardDialog;
import com.pritatix.sdk.channel.pritatix.view.CommonDialogFactory;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GuestBindIdCardPresenter extends BasePresenter {

    /**
     * Holds the dialog from the latest getIdCardDialog call.
     */
    private CommonScaleDialog mIdCardDialog;
    /**
     * Phone of the last submit, always read from the map because the dialog is created with no
     * preset phone.
     */
    private String mPhoneNum;
    /**
     * Back-button handler used by show(); when it is null, back uses the default action of popping
     * the top dialog.
     */
    private View.OnClickListener mListener;

    public GuestBindIdCardPresenter(Activity activity, UserBean userBean) {
        super(activity, userBean);
    }

    @Override
    public void init() {

    }

    /**
     * 实名认证
     */
    public CommonScaleDialog getIdCardDialog(View.OnClickListener listener) {
        // Passes "" as the phone and true as the fourth argument, unlike the logged-in flow, so
        // the user enters the phone in this dialog.
        mIdCardDialog = BindIdCardDialog.getInstance().createBindIdCardDialog(mActivity, "注册并认证", "", true, new Callable<Map<String, String>>() {
            @Override
            public void call(Map map) {
                if ("submit".equals(map.get("action"))) {
                    PritatixUserManager.getInstance().ssGuestReport(mActivity, "2", "");
                    mPhoneNum = String.valueOf(map.get("phoneNum"));
                    String captcheCode = String.valueOf(map.get("code"));
                    String realName = String.valueOf(map.get("realName"));
                    String idNum = String.valueOf(map.get("idCard"));
                    CommonHttpService.guestBindIdcard(mActivity, mPhoneNum, mUserBean.getSid(), captcheCode, idNum, realName, new Callable<NewBaseBean>() {
                        @Override
                        public void call(NewBaseBean baseBean) {
                            if (baseBean.getStatus() == 0) {
                                PritatixUserManager.getInstance().ssGuestReport(mActivity, "3", "");
                                // dismiss() clears the stack before logout and before the login
                                // dialog reopens; the toast then tells the user to log in with the
                                // bound account.
                                dismiss();
                                PritatixUserManager.getInstance().userLogout(mActivity);
                                PritatixUserManager.getInstance().showLoginIndexDialog(mActivity);
                                ToastUtils.show("实名认证成功，请使用已绑定账号重新登录");
                            } else {
                                ToastUtils.show(baseBean.getMessage());
                                PritatixUserManager.getInstance().ssGuestReport(mActivity, "4", baseBean.getMessage());
                            }
                        }
                    });
                } else if ("code".equals(map.get("action"))) {
                    setRegisterPhoneCode(map);
                } else {
                    // Reported as code 5, after which a new GuestBindAccountPresenter is created
                    // and shown on top of this dialog.
                    PritatixUserManager.getInstance().ssGuestReport(mActivity, "5", "");
                    GuestBindAccountPresenter presenter = new GuestBindAccountPresenter(mActivity, mUserBean);
                    presenter.show();
                }
            }
        });
        // Without a caller listener, back pops only the top dialog.
        if (listener == null) {
            mIdCardDialog.setBackVisible(View.VISIBLE,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogStack.getInstance().pop(mActivity);
                }
            });
        } else {
            mIdCardDialog.setBackVisible(View.VISIBLE,listener);
        }
        return mIdCardDialog;
    }

    /**
     * Builds a signed registration SMS-code request from the dialog's map, sends it, and drives
     * the shared code button and the send-limit record from the reply.
     */
    private void setRegisterPhoneCode(Map map) {
        try {
            String phone = String.valueOf(map.get("phoneNum"));
            String needVerify = String.valueOf(map.get("needVerify"));
            String timestamp = String.valueOf(new Date().getTime());
            // Takes the lowercase MD5 of phone, "REGISTER_DYNAMIC", the timestamp and a fixed salt
            // joined in that order; for phone P at time T the input is P, then "REGISTER_DYNAMIC",
            // then T, then the salt.
            String signStr = phone + "REGISTER_DYNAMIC" + timestamp + "%SIGN_SALT";
            String sign = MD5Util.getMD5(signStr).toLowerCase();
            Map params = new HashMap();
            params.put("username", phone);
            params.put("phone", phone);
            params.put("type", "REGISTER_DYNAMIC");
            if ("1".equals(needVerify)) {
                // Uses the same captcha rule as the logged-in flow. The mode is parsed through
                // Double, so "2.0" counts as 2. Mode 2 sends all seven _ltcaptcha_ fields, and any
                // other mode sends only the code and id, renamed captchaCode and captchaId.
                if (new Double(map.get("_ltcaptcha_mode").toString()).intValue() == 2) {
                    params.put("_ltcaptcha_sys", map.get("_ltcaptcha_sys"));
                    params.put("_ltcaptcha_captchaId", map.get("_ltcaptcha_captchaId"));
                    params.put("_ltcaptcha_captchaCode", map.get("_ltcaptcha_captchaCode"));
                    params.put("_ltcaptcha_token", map.get("_ltcaptcha_token"));
                    params.put("_ltcaptcha_sessionId", map.get("_ltcaptcha_sessionId"));
                    params.put("_ltcaptcha_sig", map.get("_ltcaptcha_sig"));
                    params.put("_ltcaptcha_scene", map.get("_ltcaptcha_scene"));
                } else {
                    params.put("captchaCode", map.get("_ltcaptcha_captchaCode"));
                    params.put("captchaId", map.get("_ltcaptcha_captchaId"));
                }
            }
            params.put("timestamp", timestamp);
            params.put("sign", sign);
            CommonHttpService.sendPhoneMtCode(mActivity, params, true, new Callable<NewBaseBean<MtCodeBean>>() {
                @Override
                public void call(NewBaseBean<MtCodeBean> bean) {
                    if (bean == null) {
                        ToastUtils.show(ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                        return;
                    }
                    int code = bean.getStatus();
                    if (code == 0) {
                        ToastUtils.show("验证码已发送");
                        BindIdCardDialog.getInstance().setCodeBtnCountDown(mActivity);
                    } else if (10001 == code) {
                        DialogStack.getInstance().push(CommonDialogFactory.getInstance().createRegiteredDialog(mActivity, bean.getMessage()), mActivity);
                    } else {
                        ToastUtils.show(bean.getMessage());
                    }
                    // Runs whatever the status: a limit of "1" stores "1," plus the compact
                    // current date under the phone, in "phone_sms_guest_file", a separate file
                    // from the logged-in flow's.
                    MtCodeBean mtCodeBean = bean.getData();
                    if (mtCodeBean != null && "1".equals(mtCodeBean.getLimit())) {
                        String value = "1," + DateUtil.getDateStrCompact(new Date());
                        SharedPreferencesUtil.put(mActivity,
                                "phone_sms_guest_file",
                                phone, value);
                    }
                }
            });
        } catch (Exception ex) {
            // An exception while building the request, for example a missing or non-numeric
            // captcha mode, ends here with an error toast.
            ToastUtils.show("验证码发送错误");
            ex.printStackTrace();
        }
    }

    @Override
    public void show() {
        DialogStack.getInstance().push(getIdCardDialog(mListener), mActivity);
    }

    /**
     * show() reads this when it builds the dialog, so it must be set before show().
     */
    public void setBackListener(View.OnClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void dismiss() {
        // Clears every stacked dialog, including any opened by other presenters such as the
        // upgrade flow.
        super.dismiss();
        DialogStack.getInstance().clear();
    }
}
