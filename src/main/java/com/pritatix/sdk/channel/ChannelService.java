/*
 * Channel service for third-party channels. It keeps the channel list, logs it when configuration
 * becomes ready, and answers guest login with an error log.
 */
package com.pritatix.sdk.channel;

import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;

import java.util.Arrays;
import java.util.Observable;

/**
 * 第三方渠道服务：本项目未接入第三方渠道的SDK，只记录渠道并随配置完成初始化
 */
public class ChannelService extends BaseService {
    private final String[] mChannels;

    public ChannelService(String[] channels, Observable observable, CallBackService callBackService) {
        super(observable, callBackService);
        this.mChannels = channels;
    }

    @Override
    protected void onInit() {
        // Unlike the official service, this does not invoke the init callable; it only logs the
        // list.
        BaseUtil.logDebugMsg(ConstantUtil.TAG, "渠道服务初始化完成：" + Arrays.toString(mChannels));
    }

    @Override
    public void fastRegister(Callable<UserBean> callable) {
        BaseUtil.logErrorMsg(ConstantUtil.TAG, "渠道" + mChannel + "不支持游客登录");
    }
}
