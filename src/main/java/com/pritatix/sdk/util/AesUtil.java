/*
 * Encrypts and decrypts strings exchanged with the platform server using AES/ECB/PKCS5Padding and
 * a fixed built-in key, with ciphertext carried as Base64 without line breaks. Both methods log
 * errors and return an empty string instead of throwing, so callers can't tell a failure from
 * empty output.
 */
package com.pritatix.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与平台服务器通信用的AES加解密（AES/ECB/PKCS5Padding，Base64编码）
 */
public class AesUtil {
    /**
     * 本项目的协议密钥
     */
    private static final byte[] KEY = "pritatixSdkAes16".getBytes(StandardCharsets.UTF_8);

    /**
     * The 16-byte key selects AES-128; a null content throws inside the try and yields "".
     */
    public static String encrypt(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            // NO_WRAP keeps the output on one line; decrypt expects that same form.
            return Base64.encodeToString(cipher.doFinal(content.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "加密失败：" + e);
            return "";
        }
    }

    /**
     * 解密失败或内容为空时返回空串
     */
    public static String decrypt(String content) {
        // Blank input returns "" right away, without touching the cipher.
        if (PreCheck.isAnyBlank(content)) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.decode(content, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "解密失败：" + e);
            return "";
        }
    }
}
