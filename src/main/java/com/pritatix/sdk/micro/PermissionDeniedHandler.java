/*
 * Handles a denied storage permission for the image save started by MicroObject.downloadImage. It
 * logs the denial and sends downloadImageSuccess(0) to the page through the MicroObject held by
 * its PermissionResultCallback.
 */
package com.pritatix.sdk.micro;

import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PermissionUtil;

class PermissionDeniedHandler implements PermissionUtil.PermissionDenied {

    final PermissionResultCallback callback;

    PermissionDeniedHandler(PermissionResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onPermissionDenied(int requestCode) {
        // 权限禁止之后的处理
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "保存图片失败，未开启存储权限");
        callback.microObject.runJavascript("downloadImageSuccess(0)");
        return true;
    }
}
