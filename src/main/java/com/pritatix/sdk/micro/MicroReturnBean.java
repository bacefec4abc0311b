/*
 * Response holder for the micro community request. Code 2000 means success, and data carries the
 * entry URL and whether the entry is shown.
 */
package com.pritatix.sdk.micro;

/**
 * 微社区接口应答：code为2000时成功
 */
public class MicroReturnBean {
    private int code;
    private String msg;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String enterUrl;
        private boolean isShow;

        public String getEnterUrl() {
            return enterUrl;
        }

        public boolean isIsShow() {
            return isShow;
        }
    }
}
