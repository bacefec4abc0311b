/*
 * Launches a WeChat H5 payment through WechatH5Activity and, when that screen returns, polls a pay
 * server for the order's result and reports it through the caller's Callable. pay() stores the
 * order numbers and flags in fields that onActivityResult() later reads, so pay() must run first
 * on the same instance. isJys picks the result path: dealJysResult sends an MD5-signed form, and
 * dealLtResult sends either a plain form or an AES-encrypted JSON body. Both hand off to
 * queryPayResult on a new thread, which retries and falls over to backup pay URLs.
 */
package com.pritatix.sdk.pay.wechatpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.SocketHelper;
import com.pritatix.sdk.bean.ChannelPayResult;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.service.IPayService;
import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.MD5Util;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.ProgressUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.HashMap;
import java.util.Map;

public class WechatpayService implements IPayService {

    /**
     * Order number copied from the PayBean in pay(); the result query reads it after the H5 screen
     * returns.
     */
    private String channelNo;
    private String pritatixNo;

    /**
     * Set for each payment in pay(); isJys picks the result path in onActivityResult, and
     * isPayLogin picks the plain-form query in dealLtResult.
     */
    private boolean isPayLogin = false;
    private boolean isJys = false;
    /**
     * Receives the ChannelPayResult of the query; it is called on the polling thread, not the UI
     * thread.
     */
    private Callable callable;

    /**
     * The context is not kept; all state comes from pay().
     */
    public WechatpayService(Context context) {
    }

    /**
     * 拉起微信h5支付
     */
    @Override
    public void pay(Activity activity, PayBean payBean, Callable callable) {

        // Any earlier payment tip is closed before the checks, so it goes away even when the
        // activity is null.
        ProgressUtil.dismissPayTip();

        // With no activity nothing is launched, and the callable is neither stored nor called.
        if (activity == null) {
            BaseUtil.logDebugMsg(ConstantUtil.TAG, "拉起微信支付失败，activity为null");
            return;
        }
        this.callable = callable;
        channelNo = payBean.getChannelNo();
        pritatixNo = payBean.getPritatixNo();
        isJys = payBean.isJys();
        isPayLogin = payBean.isPayLogin();

        String referer;
        // The referer extra differs between the Jys and the other backend and is passed to the H5
        // screen together with the mweb URL.
        if (isJys) {
            referer = "https://pay.gamepay-b.example/";
        } else {
            referer = "https://pay.gamepay-a.example/";
        }

        //跳转到中间页支付
        Intent intent = new Intent(activity, WechatH5Activity.class);
        intent.putExtra("referer", referer);
        intent.putExtra("isJys", payBean.isJys());
        intent.putExtra("pritatixNo", payBean.getPritatixNo());
        intent.putExtra("channelNo", payBean.getChannelNo());
        intent.putExtra("webUrl", payBean.getMweb_url());
        // Request code 8; onActivityResult does not check it, the result code or the data.
        activity.startActivityForResult(intent, 8);
    }

    /**
     * 界面返回微信支付结果
     */
    @Override
    public String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        // Every return from the H5 screen, paid or cancelled, starts a result query, and the
        // server status decides success; null is always returned.
        if (isJys) {
            dealJysResult(activity);
        } else {
            dealLtResult(activity);
        }

        return null;
    }

    /**
     * 处理微信支付返回结果
     */
    private void dealLtResult(final Activity activity) {
        try {
            // The relative result path comes from the wechath5 plug config; String.valueOf turns a
            // missing key into the text null.
            String payLoginResult = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("wechath5").get("payLoginResult"));

            ProgressUtil.showTip(activity, ResUtil.getString(activity, "lt_wait_pay_result_msg"));
            //开始轮询
            String url;
            String params;
            // Pay-login orders are queried with a plain form; other orders send channelNo and
            // pritatixNo as JSON, AES-encrypted as the whole body.
            if (isPayLogin) {
                url = SdkConfigManager.getInstanse().getPayUrl() + payLoginResult;
                params = "pritatixNo=" + pritatixNo;
            } else {
                Map<String, Object> reqParamMap = new HashMap<>();
                reqParamMap.put("channelNo", channelNo);
                reqParamMap.put("pritatixNo", pritatixNo);

                url = SdkConfigManager.getInstanse().getPayUrl() + "/sdk/pay!getResult.action";
                String jsonString = JsonUtil.getInstance().toJson(reqParamMap);
                BaseUtil.logDebugMsg(ConstantUtil.TAG, "加密前的参数：" + jsonString);
                params = AesUtil.encrypt(jsonString);
            }
            final String finalUrl = url;
            final String finalParams = params;
            // The network polling and its sleeps run off the UI thread; only the tip's dismiss is
            // posted back to it, after all retries finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    queryPayResult(activity, finalUrl, finalParams, "success", 2,0);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressUtil.dismiss();
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            // A failure here is only printed; the callable is not told.
            e.printStackTrace();
        }
    }


    /**
     * Posts params to url and reports one result. A status of 0 is success; any other status is
     * retried after 3 s while count stays above zero, so count 2 gives at most three queries per
     * URL (2, 1, 0), after which the server message is reported. urlRound tracks failover and is
     * kept across retries.
     */
    private void queryPayResult(Activity activity, String url, String params, String flag, int count,int urlRound) {

        String jsonRes = HttpUtilsNew.postNew(url, params);
        // A blank response ends polling at once with a query-failed message.
        if (PreCheck.isAnyBlank(jsonRes)) {
            ChannelPayResult payResult = new ChannelPayResult();
            payResult.setSuccess(false);
            payResult.setMessage(ResUtil.getString(activity, "lt_pay_query_fail_msg"));
            callable.call(payResult);
            return;
        }
        BaseUtil.logDebugMsg(ConstantUtil.TAG, jsonRes);
        // The server's network-busy text triggers failover: round 0 swaps the main pay URL prefix
        // for backup 1, and round 1 swaps backup 1 for backup 2, keeping the remaining count. At
        // round 2 the raw text is reported. If the prefix is absent, replace leaves the URL
        // unchanged.
        if (jsonRes.contains("您当前网络不佳，请稍后再试")) {
            if(urlRound == 0){
                String backupUrl = url.replace(SdkConfigManager.getInstanse().getPayUrl(),SdkConfigManager.getInstanse().getBackupPayUrl1());
                queryPayResult(activity,backupUrl,params,flag,count,1);
                return;
            }
            if(urlRound == 1){
                String backupUrl = url.replace(SdkConfigManager.getInstanse().getBackupPayUrl1(),SdkConfigManager.getInstanse().getBackupPayUrl2());
                queryPayResult(activity,backupUrl,params,flag,count,2);
                return;
            }
            ChannelPayResult payResult = new ChannelPayResult();
            payResult.setSuccess(false);
            payResult.setMessage(jsonRes);
            callable.call(payResult);
            return;
        }

        try {
            Map<String, Object> resMap = JsonUtil.getInstance().fromJson(jsonRes, Map.class);
            // status must be parsed as a Double; a missing or differently typed status throws, and
            // the catch reports failure.
            if (((double) resMap.get("status")) == 0) {
                ChannelPayResult payResult = new ChannelPayResult();
                payResult.setSuccess(true);
                payResult.setMessage(ResUtil.getString(activity, "lt_pay_success_msg"));
                callable.call(payResult);
            } else {
                if (count <= 0) {
                    ChannelPayResult payResult = new ChannelPayResult();
                    payResult.setSuccess(false);
                    payResult.setMessage(String.valueOf(resMap.get("message")));
                    callable.call(payResult);
                } else {
                    SystemClock.sleep(3000);
                    queryPayResult(activity, url, params, flag, count - 1,urlRound);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ChannelPayResult payResult = new ChannelPayResult();
            payResult.setSuccess(false);
            payResult.setMessage("查询支付结果异常");
            callable.call(payResult);
        }
    }


    private void dealJysResult(final Activity activity) {

        // The result path from the wechath5 plug config is appended to the main pay URL.
        String payResult = String.valueOf(SdkConfigManager.getInstanse().getPlugConfig("wechath5").get("payResult"));

        // The key starts as the value of SocketHelper.G4() and is settled once, before the thread
        // starts.
        String channelKey = SocketHelper.G4();
        Map<String, Object> channelConfigMap = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
        if (channelConfigMap.get("payOrderKey") != null) {
            channelKey = String.valueOf(channelConfigMap.get("payOrderKey"));
        }
        final String finalPayOrderKey = channelKey;

        ProgressUtil.showTip(activity, ResUtil.getString(activity, "lt_wait_pay_result_msg"));
        //开始轮询
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The sign is the lowercase MD5 of pritatixNo + channelNo + key, joined with no
                // separator. A payOrderKey in the "pritatix" channel config replaces the default
                // key.
                String signStr = pritatixNo + channelNo + finalPayOrderKey;
                String signStrMd5 = MD5Util.getMD5(signStr);
                signStrMd5 = signStrMd5.toLowerCase();
                // Sent as a plain form body, unencrypted, with the sign computed above.
                String params = "pritatixNo=" + pritatixNo + "&channelNo=" + channelNo + "&sign=" + signStrMd5;

                String url = SdkConfigManager.getInstanse().getPayUrl() + payResult;
                // Same retry budget as the other path: two retries after the first query, starting
                // at urlRound 0.
                queryPayResult(activity, url, params, "\"status\":1", 2,0);
                ProgressUtil.dismiss();
            }
        }).start();
    }

    /**
     * Holds nothing to release.
     */
    @Override
    public void onDestroy() {
    }
}
