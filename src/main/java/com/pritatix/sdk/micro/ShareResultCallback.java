/*
 * Turns the share-status JSON built by MicroObject.triggerNativeShare into a page call. It parses
 * the string into a map, then calls triggerNativeShareSuccess(1) when status is the string "1" and
 * triggerNativeShareSuccess(0) otherwise.
 */
package com.pritatix.sdk.micro;

import com.google.gson.Gson;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.Map;

/**
 * 微社区分享返回结果回调
 */
class ShareResultCallback implements Callable<String> {

    final MicroObject microObject;

    ShareResultCallback(MicroObject microObject) {
        this.microObject = microObject;
    }

    @Override
    public void call(String result) {
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "微社区分享返回结果：" + result);
        Map<?, ?> tempMap = new Gson().fromJson(result, Map.class);
        // The comparison is against the string "1". {"status":"1"} gives 1, while a numeric
        // {"status":1}, which Gson parses as a Double, or a missing key gives 0.
        if ("1".equals(tempMap.get("status"))) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "triggerNativeShareSuccess(1)");
            microObject.runJavascript("triggerNativeShareSuccess(1)");
        } else {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "triggerNativeShareSuccess(0)");
            microObject.runJavascript("triggerNativeShareSuccess(0)");
        }
    }
}
