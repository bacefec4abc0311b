/*
 * Shows a picture captcha when login codes for a phone are limited, then resends the login code
 * with the captcha answer. Submit reuses PhoneCodeLoginPresenter.loginCodeParams and adds
 * captchaId and captchaCode. On status 0 it pops itself and opens the code-login panel for the
 * same phone. setCaptchaImage is shared with BindIdCardDialog to draw a Base64 picture.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.custom.toast.ToastUtils;
import com.pritatix.sdk.bean.NewBaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.pritatix.dialog.CommonScaleDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.channel.pritatix.object.MtCodeBean;
import com.pritatix.sdk.channel.pritatix.presenter.PhoneCodeLoginPresenter;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;

/**
 * 登录验证码受限时的图形验证码面板：验证通过后重新发送验证码并进入验证码登录
 */
public class VerifySmsDialog extends CommonScaleDialog {
    private final ImageView mCaptchaImage;
    /**
     * Captcha currently shown; its id is sent with the answer and is replaced whenever showCaptcha
     * runs.
     */
    private MtCodeBean mData;

    public VerifySmsDialog(final Activity activity, MtCodeBean data, final String phone, boolean cancelable) {
        super(activity);
        setContentView("lt_verify_sms_panel", false);
        setTitle("安全验证");
        setBackVisible(View.VISIBLE);
        setCancelable(cancelable);
        mCaptchaImage = (ImageView) findSubView("lt_iv_captcha");
        final EditText captchaEdit = (EditText) findSubView("lt_et_captcha");
        showCaptcha(data);
        findSubView("lt_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String captchaCode = captchaEdit.getText().toString().trim();
                if (PreCheck.isAnyBlank(captchaCode)) {
                    ToastUtils.show("请输入图形验证码");
                    return;
                }
                Map params = PhoneCodeLoginPresenter.loginCodeParams(phone);
                // With no captcha data, an empty id is sent.
                params.put("captchaId", mData == null ? "" : mData.getCaptchaId());
                params.put("captchaCode", captchaCode);
                CommonHttpService.sendPhoneMtCode(activity, params, true, new Callable<NewBaseBean<MtCodeBean>>() {
                    @Override
                    public void call(NewBaseBean<MtCodeBean> bean) {
                        if (bean == null) {
                            ToastUtils.show(ResUtil.getString(activity, ResId.string.lt_data_format_msg));
                        } else if (bean.getStatus() == 0) {
                            // Popping first takes the captcha panel off the stack, so the login
                            // panel pushed next sits on top.
                            DialogStack.getInstance().pop(activity);
                            new PhoneCodeLoginPresenter(activity, phone).show();
                        } else {
                            ToastUtils.show(bean.getMessage());
                            // Only status 70023 clears the input and swaps in the captcha from the
                            // reply's data; other failures keep the current picture and text.
                            if (bean.getStatus() == 70023) {
                                captchaEdit.setText("");
                                showCaptcha(bean.getData());
                            }
                        }
                    }
                });
            }
        });
    }

    private void showCaptcha(MtCodeBean data) {
        mData = data;
        // A null data keeps the old picture on screen but still clears mData, so the next submit
        // sends an empty id.
        if (data != null) {
            setCaptchaImage(mCaptchaImage, data.getCaptchaImg());
        }
    }

    /**
     * 显示Base64编码的图形验证码
     */
    static void setCaptchaImage(ImageView imageView, String base64) {
        // If the bytes are not an image, decodeByteArray returns null and the view is left blank.
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        imageView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }
}
