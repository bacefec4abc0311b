/*
 * Builds shared SDK panels: a phone-plus-code entry panel and a one-button message panel. The code
 * panel sends "code" or "submit" maps to its callback. The caller asks the server and passes the
 * reply to setCodeBtn, which shows it, starts the 60-second resend countdown on success and
 * records a daily limit mark when told to. The factory keeps the code button of the panel built
 * last, so setCodeBtnCountDown must follow the matching createPhoneAndCodeDialog.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 常用面板：手机号加验证码、已注册提示
 */
public class CommonDialogFactory {
    private static final CommonDialogFactory INSTANCE = new CommonDialogFactory();

    /**
     * Replaced on every createPhoneAndCodeDialog call.
     */
    private Button mCodeBtn;

    public static CommonDialogFactory getInstance() {
        return INSTANCE;
    }

    /**
     * 手机号加验证码面板。获取验证码时回调 {"type": "code", "phoneNum"}，提交时回调 {"type": "submit", "phoneNum", "code"}
     *
     * @param lockPhone true 时手机号固定为phone，不可修改
     */
    public CommonScaleDialog createPhoneAndCodeDialog(Activity activity, String title, String hint, String phone, boolean lockPhone,
                                                      final Callable<Map<String, String>> callable) {
        CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setContentView("lt_phone_code_panel", false);
        dialog.setTitle(title);
        dialog.setBackVisible(View.VISIBLE);
        final EditText phoneEdit = (EditText) dialog.findSubView("lt_et_phone");
        final EditText codeEdit = (EditText) dialog.findSubView("lt_et_code");
        phoneEdit.setHint(hint);
        phoneEdit.setText(phone);
        // With lockPhone false the prefilled number can be edited.
        phoneEdit.setEnabled(!lockPhone);
        mCodeBtn = (Button) dialog.findSubView("lt_get_code");
        mCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so an edited number is what gets validated and
                // sent.
                String phoneNum = phoneEdit.getText().toString().trim();
                if (!PreCheck.isPhoneNum(phoneNum)) {
                    ToastUtils.show("请输入正确的手机号码");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("type", "code");
                map.put("phoneNum", phoneNum);
                callable.call(map);
            }
        });
        dialog.findSubView("lt_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString().trim();
                // Submit checks only that the code is non-blank; the phone goes out as typed,
                // without a format check.
                if (PreCheck.isAnyBlank(code)) {
                    ToastUtils.show("请输入验证码");
                    return;
                }
                Map<String, String> map = new HashMap<>();
                map.put("type", "submit");
                map.put("phoneNum", phoneEdit.getText().toString().trim());
                map.put("code", code);
                callable.call(map);
            }
        });
        return dialog;
    }

    /**
     * 发送验证码的应答：成功时倒计时，受限时记下该手机号今天已受限
     */
    public void setCodeBtn(Activity activity, NewBaseBean bean, String phone) {
        // A null bean means no usable reply, so the generic data-format text is loaded from
        // resources.
        if (bean == null) {
            ToastUtils.show(ResUtil.getString(activity, ResId.string.lt_data_format_msg));
            return;
        }
        if (bean.getStatus() == 0) {
            ToastUtils.show("验证码已发送");
            setCodeBtnCountDown();
        } else {
            // A non-zero status shows the server's message and leaves the button enabled.
            ToastUtils.show(bean.getMessage());
        }
        // The limit flag is checked whatever the status, so a refused send can still set the mark.
        // It is keyed by phone in the guest preferences file.
        MtCodeBean mtCodeBean = (MtCodeBean) bean.getData();
        if (mtCodeBean != null && "1".equals(mtCodeBean.getLimit())) {
            SharedPreferencesUtil.put(activity, "phone_sms_guest_file", phone, "1," + DateUtil.getDateStrCompact(new Date()));
        }
    }

    /**
     * 最近创建的手机号面板的验证码按钮开始倒计时
     */
    public void setCodeBtnCountDown() {
        countDown(mCodeBtn);
    }

    /**
     * 验证码按钮60秒内不可再点
     */
    static void countDown(final TextView codeBtn) {
        // The original label is captured so onFinish can restore it.
        final CharSequence text = codeBtn.getText();
        codeBtn.setEnabled(false);
        // 60000 ms in 1000 ms ticks. The label shows whole seconds left, e.g. 59999 ms shows
        // "59s".
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                codeBtn.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                codeBtn.setText(text);
                codeBtn.setEnabled(true);
            }
        }.start();
    }

    /**
     * 手机号已注册的提示面板，确定后返回
     */
    public CommonScaleDialog createRegiteredDialog(final Activity activity, String message) {
        CommonScaleDialog dialog = new CommonScaleDialog(activity);
        dialog.setContentView("lt_message_panel", false);
        dialog.setTitle("温馨提示");
        ((TextView) dialog.findSubView("lt_tv_message")).setText(message);
        dialog.findSubView("lt_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm pops this panel, which reshows the panel beneath it on the stack.
                DialogStack.getInstance().pop(activity);
            }
        });
        return dialog;
    }
}
