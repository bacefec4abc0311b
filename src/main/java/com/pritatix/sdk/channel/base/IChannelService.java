/*
 * Operations every channel service offers the game: guest login, an initialization check and
 * teardown.
 */
package com.pritatix.sdk.channel.base;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.Callable;

/**
 * 渠道服务对游戏公开的接口
 */
public interface IChannelService {
    /**
     * 游客登录：向服务器申请游客账号并登录，callable可为null
     */
    void fastRegister(Callable<UserBean> callable);

    boolean isInit();

    void destroy();
}
