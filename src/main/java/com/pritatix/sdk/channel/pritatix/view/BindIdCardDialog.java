/*
 * Builds the real-name verification panel and reports user actions to one callback as string maps
 * keyed by "action". The get-code button checks the phone format. When shared preferences mark
 * that phone as limited for today, it first fetches a picture captcha and requires its answer
 * before the request goes out. Submit requires phone, code, name and ID card to be filled, and
 * guests also get a bind-existing-account button. The singleton remembers the last code button, so
 * the caller can start its countdown once the server confirms a send.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 实名认证面板
 */
public class BindIdCardDialog {
    /**
     * Single shared instance; its only state is the code button of the last panel built.
     */
    private static final BindIdCardDialog INSTANCE = new BindIdCardDialog();

    /**
     * Overwritten by each createBindIdCardDialog call, so a countdown always lands on the newest
     * panel.
     */
    private Button mCodeBtn;

    public static BindIdCardDialog getInstance() {
        return INSTANCE;
    }

    /**
     * 回调的action："code" 获取验证码（phoneNum、needVerify，needVerify为"1"时带_ltcaptcha_图形验证码），
     * "submit" 提交（phoneNum、code、realName、idCard），游客的 "bindAccount" 绑定已有账号
     *
     * @param phone 已绑定的手机号，为空时由玩家填写
     */
    public CommonScaleDialog createBindIdCardDialog(final Activity activity, String title, final String phone, final boolean isGuest,
                                                    final Callable<Map<String, String>> callable) {
        final CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setContentView("lt_bind_id_card_panel", true);
        dialog.setTitle(title);
        final EditText phoneEdit = (EditText) dialog.findSubView("lt_et_phone");
        final EditText codeEdit = (EditText) dialog.findSubView("lt_et_code");
        final EditText nameEdit = (EditText) dialog.findSubView("lt_et_real_name");
        final EditText idCardEdit = (EditText) dialog.findSubView("lt_et_id_card");
        final View captchaRow = dialog.findSubView("lt_captcha_row");
        final ImageView captchaImage = (ImageView) dialog.findSubView("lt_iv_captcha");
        final EditText captchaEdit = (EditText) dialog.findSubView("lt_et_captcha");
        // One-element array so the anonymous listeners can change it; null means no captcha is
        // waiting for an answer.
        final String[] captchaId = new String[1];
        // The phone field is shown only when no bound phone was passed; otherwise the passed phone
        // is used as is.
        phoneEdit.setVisibility(PreCheck.isAnyBlank(phone) ? View.VISIBLE : View.GONE);
        mCodeBtn = (Button) dialog.findSubView("lt_get_code");
        mCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phoneNum = PreCheck.isAnyBlank(phone) ? phoneEdit.getText().toString().trim() : phone;
                if (!PreCheck.isPhoneNum(phoneNum)) {
                    ToastUtils.show("请输入正确的手机号码");
                    return;
                }
                // Limit marks are stored per phone number, with a separate preferences file for
                // guests. Missing entries read as "".
                String mark = (String) SharedPreferencesUtil.get(activity, isGuest ? "phone_sms_guest_file" : "phone_sms_file", phoneNum, "");
                // A captcha is needed only if the mark equals "1," plus today's compact date. A
                // mark written on an earlier day no longer matches, so the limit lapses by itself
                // the next day.
                boolean needVerify = ("1," + DateUtil.getDateStrCompact(new Date())).equals(mark);
                Map<String, String> map = new HashMap<>();
                if (needVerify) {
                    // In limited mode the first click only loads and shows the captcha. The user
                    // must type the answer and click again to request the code.
                    if (captchaId[0] == null) {
                        CommonHttpService.getCaptcha(activity, new Callable<NewBaseBean<MtCodeBean>>() {
                            @Override
                            public void call(NewBaseBean<MtCodeBean> bean) {
                                if (bean == null || bean.getData() == null) {
                                    ToastUtils.show("获取图形验证码失败");
                                    return;
                                }
                                captchaId[0] = bean.getData().getCaptchaId();
                                VerifySmsDialog.setCaptchaImage(captchaImage, bean.getData().getCaptchaImg());
                                captchaRow.setVisibility(View.VISIBLE);
                                ToastUtils.show("请输入图形验证码");
                            }
                        });
                        return;
                    }
                    String captchaCode = captchaEdit.getText().toString().trim();
                    if (PreCheck.isAnyBlank(captchaCode)) {
                        ToastUtils.show("请输入图形验证码");
                        return;
                    }
                    // The captcha answer travels in _ltcaptcha_-prefixed entries alongside action,
                    // phoneNum and needVerify.
                    map.put("_ltcaptcha_mode", "1");
                    map.put("_ltcaptcha_captchaId", captchaId[0]);
                    map.put("_ltcaptcha_captchaCode", captchaCode);
                    // 图形验证码只能用一次
                    captchaId[0] = null;
                    // With the id cleared and the row hidden, the next limited click fetches a new
                    // picture.
                    captchaRow.setVisibility(View.GONE);
                }
                map.put("action", "code");
                map.put("phoneNum", phoneNum);
                map.put("needVerify", needVerify ? "1" : "0");
                callable.call(map);
            }
        });
        dialog.findSubView("lt_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = PreCheck.isAnyBlank(phone) ? phoneEdit.getText().toString().trim() : phone;
                String code = codeEdit.getText().toString().trim();
                String realName = nameEdit.getText().toString().trim();
                String idCard = idCardEdit.getText().toString().trim();
                // All four values are checked in one call, so any empty field stops the submit.
                if (PreCheck.isAnyBlank(phoneNum, code, realName, idCard)) {
                    ToastUtils.show("请填写完整的认证信息");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("action", "submit");
                map.put("phoneNum", phoneNum);
                map.put("code", code);
                map.put("realName", realName);
                map.put("idCard", idCard);
                callable.call(map);
            }
        });
        View bindAccount = dialog.findSubView("lt_bind_account");
        // The bind-account entry is visible only to guests and sends just the action, with no
        // fields.
        bindAccount.setVisibility(isGuest ? View.VISIBLE : View.GONE);
        bindAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> map = new HashMap<>();
                map.put("action", "bindAccount");
                callable.call(map);
            }
        });
        return dialog;
    }

    /**
     * 最近创建的实名面板的验证码按钮开始倒计时
     */
    public void setCodeBtnCountDown(Activity activity) {
        // Runs the shared 60-second countdown on the button remembered from the latest
        // createBindIdCardDialog call.
        CommonDialogFactory.countDown(mCodeBtn);
    }
}
