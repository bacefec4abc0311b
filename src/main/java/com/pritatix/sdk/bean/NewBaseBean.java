/*
 * Generic server reply with a status, a message and typed data. The parser fills data; the
 * two-argument constructor builds replies without data, such as network errors.
 */
package com.pritatix.sdk.bean;

/**
 * 服务器应答：status为0时成功
 */
public class NewBaseBean<T> {
    private int status;
    private String message;
    private T data;

    public NewBaseBean() {
    }

    public NewBaseBean(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
