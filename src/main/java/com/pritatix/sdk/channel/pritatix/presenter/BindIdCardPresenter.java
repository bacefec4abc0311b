/*
 * Drives the real-name verification dialog for a logged-in account. show() first asks the server
 * whether the account has a bound phone, then builds the dialog through getIdCardDialog with that
 * phone or an empty string and pushes it onto the dialog stack. The dialog's callback handles two
 * kinds of action: a submit sends name, ID number, phone and SMS code to the bind service, and any
 * other action requests an SMS code with a signed request that may carry captcha fields. On a
 * successful bind, the user's re-auth tip is cleared, auto-login runs again and the whole dialog
 * stack is cleared. mNeedReBindCard, set beforehand through setNeedReBindCard, is passed along
 * with the bind request.
 */
package com.pritatix.sdk.channel.pritatix.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.custom.toast.ToastUtils;
import com.google.gson.Gson;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.PritatixUserManager;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.view.BindIdCardDialog;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BindIdCardPresenter extends BasePresenter {

    /**
     * Holds the dialog from the latest getIdCardDialog call; each call replaces it.
     */
    private CommonScaleDialog mIdCardDialog;
    /**
     * Phone used by the last submit: the one passed in, or the one the user typed when none was
     * passed.
     */
    private String mPhoneNum;
    /**
     * Passed unchanged to bindIdCard and read only when the submit callback runs, so it must be
     * set before the user submits.
     */
    private boolean mNeedReBindCard;
    /**
     * Back-button handler that show() passes to getIdCardDialog; when it is null, back uses the
     * default action of popping the top dialog.
     */
    private View.OnClickListener mListener;

    public BindIdCardPresenter(Activity activity, UserBean userBean) {
        super(activity, userBean);
    }

    @Override
    public void init() {

    }

    /**
     * 设置是否需要重新绑定身份证
     *
     * @param needReAuth
     */
    public void setNeedReBindCard(boolean needReAuth) {
        this.mNeedReBindCard = needReAuth;
    }

    /**
     * 实名认证
     *
     * @param phoneNum 手机号
     */
    public CommonScaleDialog getIdCardDialog(final String phoneNum, View.OnClickListener listener) {
        // Builds the dialog with the given phone (empty when unknown) and false as the fourth
        // argument; the callback sorts actions by the "action" entry, so "submit" binds the card
        // and every other value requests a code.
        mIdCardDialog = BindIdCardDialog.getInstance().createBindIdCardDialog(mActivity, "实名认证", phoneNum, false,
                new Callable<Map<String, String>>() {
                    @Override
                    public void call(Map map) {
                        if ("submit".equals(map.get("action"))) {
                            // An empty phoneNum means no bound phone was given, so the number the
                            // user typed is taken from the map; String.valueOf turns a missing
                            // entry into the text "null" instead of failing.
                            if (TextUtils.isEmpty(phoneNum)) {
                                mPhoneNum = String.valueOf(map.get("phoneNum"));
                            } else {
                                mPhoneNum = phoneNum;
                            }
                            String captcheCode = String.valueOf(map.get("code"));
                            String realName = String.valueOf(map.get("realName"));
                            String idNum = String.valueOf(map.get("idCard"));
                            CommonHttpService.bindIdCard(mActivity, mUserBean.getUsername(), idNum, realName, mPhoneNum,
                                    captcheCode, mNeedReBindCard,
                                    new Callable<NewBaseBean>() {
                                        @Override
                                        public void call(NewBaseBean baseBean) {
                                            // Holds the analytics payload; both branches fill it,
                                            // so exactly one report is sent per response.
                                            Map eventParams = new HashMap();
                                            // Status 0 means success. The re-auth tip is cleared
                                            // before autoLogin so the refreshed session does not
                                            // prompt again, and dismiss() then clears the whole
                                            // dialog stack.
                                            if (baseBean.getStatus() == 0) {
                                                mUserBean.setReAuthTip("");
                                                PritatixUserManager.getInstance().autoLogin(mUserBean);
                                                ToastUtils.show("绑定身份证成功");
                                                dismiss();
                                                eventParams.put("if_sucess", true);
                                            } else {
                                                ToastUtils.show(baseBean.getMessage());
                                                eventParams.put("if_sucess", false);
                                                eventParams.put("false_reason", baseBean.getMessage());
                                            }
                                            // Sends the result as JSON through Gson, for example
                                            // {"if_sucess":false,"false_reason":<server message>}
                                            // on failure.
                                            PlugManager.getInstance().eventReport("ShushuLog", "certification_result", new Gson().toJson(eventParams));
                                        }
                                    });
                        } else {
                            try {
                                // Uses the same fallback as submit: the phone passed in wins,
                                // otherwise the one typed in the dialog.
                                String phone = TextUtils.isEmpty(phoneNum) ? String.valueOf(map.get("phoneNum")) : phoneNum;
                                String needVerify = String.valueOf(map.get("needVerify"));
                                String timestamp = String.valueOf(new Date().getTime());
                                // Concatenates phone, request type, millisecond timestamp and a
                                // fixed salt with no separators; for phone P at time T the input
                                // is P, then "BIND_ID_CARD_DYNAMIC", then T, then the salt, and
                                // its lowercase MD5 becomes "sign".
                                String signStr = phone + "BIND_ID_CARD_DYNAMIC" + timestamp + "%SIGN_SALT";
                                String sign = MD5Util.getMD5(signStr).toLowerCase();
                                Map params = new HashMap();
                                params.put("phone", phone);
                                params.put("type", "BIND_ID_CARD_DYNAMIC");
                                params.put("timestamp", timestamp);
                                params.put("sign", sign);
                                // Captcha fields are added only when needVerify is "1". The mode
                                // is parsed through Double so a value stored as "2.0" still gives
                                // 2. Mode 2 sends all seven _ltcaptcha_ fields under their own
                                // names; any other mode sends only the code and id, renamed
                                // captchaCode and captchaId.
                                if ("1".equals(needVerify)) {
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
                                CommonHttpService.sendPhoneMtCode(mActivity, params, true,
                                        new Callable<NewBaseBean<MtCodeBean>>() {
                                            @Override
                                            public void call(NewBaseBean<MtCodeBean> bean) {
                                                // A null response shows a data-format error and
                                                // stops here, so nothing is stored.
                                                if (bean == null) {
                                                    ToastUtils.show(ResUtil.getString(mActivity, ResId.string.lt_data_format_msg));
                                                    return;
                                                }
                                                // Only a successful send starts the resend countdown
                                                // on the code button; a failure just shows the
                                                // server message.
                                                if (bean.getStatus() == 0) {
                                                    ToastUtils.show("验证码已发送");
                                                    BindIdCardDialog.getInstance().setCodeBtnCountDown(mActivity);
                                                } else {
                                                    ToastUtils.show(bean.getMessage());
                                                }
                                                // Runs whatever the status: when the server sets the
                                                // limit to "1", the phone is recorded in the
                                                // "phone_sms_file" preferences, keyed by number,
                                                // with the value "1," followed by the compact
                                                // current date.
                                                MtCodeBean mtCodeBean = bean.getData();
                                                if (mtCodeBean != null && "1".equals(mtCodeBean.getLimit())) {
                                                    String value = "1," + DateUtil.getDateStrCompact(new Date());
                                                    SharedPreferencesUtil.put(mActivity,
                                                            "phone_sms_file",
                                                            phone, value);
                                                }
                                            }
                                        });
                                // Reported as soon as the request is issued, before its response
                                // arrives.
                                PlugManager.getInstance().eventReport("ShushuLog", "click_certification_message", "");
                            } catch (Exception ex) {
                                // An exception while building the request, such as a missing or
                                // non-numeric captcha mode, lands here before anything is sent and
                                // only shows a toast.
                                ToastUtils.show("验证码发送失败");
                                ex.printStackTrace();
                            }
                        }
                    }
                });
        // Without a caller listener, back pops only the top dialog and returns to whatever lies
        // beneath it.
        if (listener == null) {
            mIdCardDialog.setBackVisible(View.VISIBLE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogStack.getInstance().pop(mActivity);
                }
            });
        } else {
            mIdCardDialog.setBackVisible(View.VISIBLE, listener);
        }
        return mIdCardDialog;
    }

    @Override
    public void show() {
        // The dialog is built only when the bind-status response arrives, so it appears later; the
        // open event below is reported at once.
        CommonHttpService.getPhoneBindStatus(mActivity, mUserBean.getUsername(), new Callable<NewBaseBean>() {
            @Override
            public void call(NewBaseBean bean) {
                // A bound phone is passed in so the dialog uses it. When the phone is unbound or
                // the lookup fails, "" is passed so the user types one.
                if (bean.getStatus() == 0) {
                    Map map = (Map) bean.getData();
                    boolean isBind = (Boolean) map.get("isBind");
                    if (isBind) {
                        String phone = String.valueOf(map.get("phone"));
                        DialogStack.getInstance().push(getIdCardDialog(phone, mListener) , mActivity);
                    } else {
                        DialogStack.getInstance().push(getIdCardDialog("", mListener) , mActivity);
                    }
                } else {
                    DialogStack.getInstance().push(getIdCardDialog("", mListener) , mActivity);
                }
            }
        });
        PlugManager.getInstance().eventReport("ShushuLog", "open_certification_window", "");
    }

    /**
     * show() reads this field inside its response callback, so setting it before show() is enough
     * for it to take effect.
     */
    public void setBackListener(View.OnClickListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void dismiss() {
        // Clears the stack after the base dismissal, which removes every pushed dialog, not only
        // this presenter's.
        super.dismiss();
        DialogStack.getInstance().clear();
    }
}
