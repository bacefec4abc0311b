/*
 * Logged-in account as parsed from the server. During login handling, newUser chooses between
 * register and login notification, guest chooses which ID-card flow opens, and a non-empty
 * reAuthTip starts that flow.
 */
package com.pritatix.sdk.bean;

/**
 * 登录用户
 */
public class UserBean {
    private String userId;
    private String username;
    private String sid;
    private boolean guest;
    private boolean newUser;
    private String reAuthTip;

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getSid() {
        return sid;
    }

    /**
     * 本次登录是否新注册的账号
     */
    public boolean isNewUser() {
        return newUser;
    }

    public boolean isGuest() {
        return guest;
    }

    public String getReAuthTip() {
        return reAuthTip;
    }

    public void setReAuthTip(String reAuthTip) {
        this.reAuthTip = reAuthTip;
    }
}
