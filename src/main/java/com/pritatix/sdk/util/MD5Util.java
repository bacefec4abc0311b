/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 uppercase hex digits.
 */
package com.pritatix.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5工具
 */
public class MD5Util {
    /**
     * 返回大写十六进制的MD5值
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // %02X prints a negative byte as unsigned and padded, so -1 gives "FF" and 10
                // gives "0A".
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (Exception e) {
            // A null argument also ends here, wrapped in an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
