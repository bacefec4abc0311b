/*
 * Data part of SMS-code replies: a limit flag plus, when sending is limited, a captcha ID and
 * image. It is read-only and filled by parsing.
 */
package com.pritatix.sdk.channel.pritatix.object;

/**
 * 发送短信验证码的应答数据
 */
public class MtCodeBean {
    /**
     * "1"：该手机号今天的发送次数已受限，须带图形验证码
     */
    private String limit;
    private String captchaId;
    /**
     * Base64编码的PNG图形验证码
     */
    private String captchaImg;

    public String getLimit() {
        return limit;
    }

    public String getCaptchaId() {
        return captchaId;
    }

    public String getCaptchaImg() {
        return captchaImg;
    }
}
