/*
 * Blocking HTTP GET and form POST over HttpURLConnection that return the response body decoded as
 * UTF-8. Any exception and any status other than 200 collapse into the NETWORK_BUSY text, so
 * callers never get null or an exception back. Both methods share read for the timeouts, the
 * status check and body decoding.
 */
package com.pritatix.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 同步HTTP请求，须在工作线程中调用
 */
public class HttpUtilsNew {
    /**
     * 网络异常时返回的提示
     */
    public static final String NETWORK_BUSY = "您当前网络不佳，请稍后再试";

    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10000;

    /**
     * POST表单或加密后的请求体，返回应答文本；失败时返回网络不佳的提示
     */
    public static String postNew(String url, String params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                // A null params throws here and, like any I/O error, is caught below and returned
                // as NETWORK_BUSY.
                out.write(params.getBytes(StandardCharsets.UTF_8));
            }
            return read(connection);
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请求失败：" + url + " " + e);
            return NETWORK_BUSY;
        }
    }

    /**
     * GET请求，params拼接在地址后面
     */
    public static String get(String url, String params) {
        try {
            String fullUrl = PreCheck.isAnyBlank(params) ? url : url + "?" + params;
            return read((HttpURLConnection) new URL(fullUrl).openConnection());
        } catch (Exception e) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请求失败：" + url + " " + e);
            return NETWORK_BUSY;
        }
    }

    private static String read(HttpURLConnection connection) throws Exception {
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // Any status other than 200, including other 2xx codes, counts as failure; for a GET this
        // call is also what sends the request.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return NETWORK_BUSY;
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Decoding once, after all bytes are collected, keeps multi-byte UTF-8 characters
            // intact when they are split across 4096-byte chunks.
            return out.toString("UTF-8");
        }
    }
}
