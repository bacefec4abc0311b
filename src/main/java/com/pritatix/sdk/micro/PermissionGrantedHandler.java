/*
 * Once storage permission is granted, passes the activity, the image URL held in
 * PermissionResultCallback.path, and its DownloadImageCallback to PhotoUtils.sendToCamera, which
 * saves the image and reports the result.
 */
package com.pritatix.sdk.micro;

import com.pritatix.sdk.util.PermissionUtil;

class PermissionGrantedHandler implements PermissionUtil.PermissionGrant {

    final PermissionResultCallback callback;

    PermissionGrantedHandler(PermissionResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // 保存图片
        PhotoUtils.sendToCamera(callback.activity, callback.path, callback.callable);
    }
}
