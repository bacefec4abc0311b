/*
 * Holds one Gson instance for the SDK; a Gson instance may be used from several threads, so all
 * callers share it.
 */
package com.pritatix.sdk.util;

import com.google.gson.Gson;

/**
 * 共用的Gson实例
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }
}
