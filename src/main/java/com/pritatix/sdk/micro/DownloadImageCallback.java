/*
 * Turns the Boolean result of saving an image into a call to the page's downloadImageSuccess, with
 * 1 for true and 0 for false, through MicroObject.runJavascript.
 */
package com.pritatix.sdk.micro;

import com.pritatix.sdk.callback.Callable;

/**
 * 下载图片回调
 */
class DownloadImageCallback implements Callable<Boolean> {

    final MicroObject microObject;

    DownloadImageCallback(MicroObject microObject) {
        this.microObject = microObject;
    }

    @Override
    public void call(Boolean result) {
        if (result) {
            microObject.runJavascript("downloadImageSuccess(1)");
        } else {
            microObject.runJavascript("downloadImageSuccess(0)");
        }
    }
}
