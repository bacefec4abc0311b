/*
 * Receives the answer to the privacy tip shown by MicroObject.downloadImage. It carries the
 * activity, image URL and result callback on to the actual permission request, whose granted and
 * denied handlers read these fields through this object.
 */
package com.pritatix.sdk.micro;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PermissionUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.Map;

/**
 * 权限结果返回回调
 */
class PermissionResultCallback implements Callable<Map<String, String[]>> {

    final MicroObject microObject;

    final Activity activity;

    /**
     * Holds the imageUrl given to downloadImage; PermissionGrantedHandler hands it to PhotoUtils.
     */
    final String path;

    final Callable callable;

    PermissionResultCallback(MicroObject microObject, Activity activity, String path, Callable callable) {
        this.microObject = microObject;
        this.activity = activity;
        this.path = path;
        this.callable = callable;
    }

    @Override
    public void call(Map<String, String[]> result) {
        // Agreement requires the map to hold an "AGREE" array with at least one entry. A null or
        // empty map sends downloadImageSuccess(0) without asking for the permission.
        if (result == null || result.size() <= 0 || result.get("AGREE").length <= 0) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "保存图片失败，未开启存储权限");
            microObject.runJavascript("downloadImageSuccess(0)");
            return;
        }

        // The granted and denied handlers receive this object, so both reach the same microObject,
        // activity, path and callable.
        PermissionUtil.requestPermission(microObject.mActivity, 256
            , ResUtil.getString(microObject.mActivity, "lt_request_permission_msg"), 0
            , new PermissionGrantedHandler(this)
            , new PermissionDeniedHandler(this));
    }
}
