/*
 * Sends registration, purchase and custom events to the AppLog analytics library, configured
 * either from manifest metadata or from the SDK's "toutiao" plug config. initOnApplication stores
 * the HumeSDK channel as the "media" property, which eventReport later reads in preference to the
 * SDK channel number. init must run before the other calls, because it sets mContext, the limit
 * settings and the app id and name, and starts AppLog. pay uses limitType to decide whether a
 * purchase goes through doPayReport and with what amount, keeping its counters in
 * SharedPreferences. Registering as an activity listener lets onResume and onPause pass lifecycle
 * events to AppLog.
 */
package com.pritatix.sdk.plug;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.bytedance.hume.readapk.HumeSDK;
import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.ApkUtil;
import com.pritatix.sdk.util.BaseConstantUtil;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PreCheck;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class TouTiao extends MonitorPlug implements PlugManager.IActivityActionListener {
    private static String TAG = "com.pritatix.sdk.TouTiao";
    private Context mContext;
    /**
     * Selects the pay rule: 0 or 1 reports every payment with amount 1, 2 reports the real amount,
     * 3 and 4 apply limitAmount thresholds, and any other value reports nothing.
     */
    private int limitType = 0;
    private int limitAmount = 0;
    private String appId = "";
    private String appName = "";
    /**
     * A value of 2 turns off eventReport; any other value leaves it on.
     */
    private int openDiy = 1;
    /**
     * SharedPreferences file that holds a per-amount seen flag for rule 3 and the running total
     * for rule 4.
     */
    private final static String TOUTIAO_LIMIT_REPORT_RECORD = "toutiao_limit_report_record";
    private final static String TOTAL_AMOUNT_TYPE = "total_amount";


    @Override
    public void initOnApplication(Context context) {
        try {
            String channel = HumeSDK.getChannel(context);
            HumeSDK.getVersion();
            if (!TextUtils.isEmpty(channel)) {
                PropertiesUtil.setPropertiesValue("media", channel);
            }
        } catch (Exception e) {
            BaseUtil.logDebugMsg(TAG, "头条获取分包渠道号异常");
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        limitType = ApkUtil.getMetaDataInt(context, "lt_toutiao_limit_Type");
        limitAmount = ApkUtil.getMetaDataInt(context, "lt_toutiao_limit_amount");
        openDiy = ApkUtil.getMetaDataInt(context, "lt_toutiao_open_diy");
        BaseUtil.logDebugMsg(TAG, "头条自定义事件上报开关：" + openDiy);
        // With rule 0 the credentials come from the plug config map; every other rule reads them
        // from manifest metadata, with the app id stored there as an integer.
        if (limitType == 0) {
            Map<String, Object> pagMap = SdkConfigManager.getInstanse().getPlugConfig("toutiao");
            appId = String.valueOf(pagMap.get("appId"));
            appName = String.valueOf(pagMap.get("appName"));

        } else {
            appId = String.valueOf(ApkUtil.getMetaDataInt(context, "lt_toutiao_app_id"));
            appName = ApkUtil.getMetaDataString(context, "lt_toutiao_app_name");
        }
        BaseUtil.logDebugMsg(TAG, "头条限制类型和金额：" + limitType + "-" + limitAmount);
        // The listener is registered before the credential check, so lifecycle callbacks still
        // arrive when AppLog initialisation is skipped.
        PlugManager.getInstance().registerActivityActionListener(this);
        if (PreCheck.isAnyBlankOrNull(appName, appId)) {
            BaseUtil.logDebugMsg(TAG, "获取头条配置失败");
            return;
        }
        BaseUtil.logDebugMsg(TAG, "头条参数：" + appId + "-" + appName);
        String channel = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        InitConfig config = new InitConfig(appId, channel);
        config.setAppName(appName);
        config.setEnablePlay(true);
        config.setAutoStart(true);
        AppLog.init(context, config);
        BaseUtil.logDebugMsg(TAG, "toutiao init 结束");

    }

    @Override
    public void login(String userId) {

    }


    @Override
    public void register(String userId) {
        try {
            GameReportHelper.onEventRegister("mobile", true);
            BaseUtil.logDebugMsg(TAG, "toutiao register 完成" + userId);
        } catch (Exception e) {
            BaseUtil.logDebugMsg(TAG, "toutiao register 报错");
        }

    }

    @Override
    public void pay(String jsonStr) {
        try {
            BaseUtil.logDebugMsg(TAG, "toutiao payInfo =" + jsonStr);
            JSONObject json = new JSONObject(jsonStr);
            String tempMoney = json.optString("money", "1");
            // money is given in fen; reports use whole yuan
            int payAmount = Integer.parseInt(tempMoney) / 100;
            if (limitType == 0 ||
                    limitType == 1) {
                doPayReport(json, 1);
            } else if (limitType == 2) {
                doPayReport(json, payAmount);
            } else if (limitType == 3) {
                // Payments above the limit are reported at once. Otherwise the first payment with
                // a given fen string is only recorded, and later payments with the same string are
                // reported. Example: with limitAmount 6 and money "600", 6 is not above 6, so the
                // first such payment is stored and the second is reported.
                if (payAmount > limitAmount) {
                    doPayReport(json, payAmount);
                } else {
                    boolean ifHavaReport = (boolean) SharedPreferencesUtil.get(mContext, TOUTIAO_LIMIT_REPORT_RECORD, tempMoney, false);
                    if (!ifHavaReport) {
                        SharedPreferencesUtil.put(mContext, TOUTIAO_LIMIT_REPORT_RECORD, tempMoney, true);
                    } else {
                        doPayReport(json, payAmount);
                    }
                }

            } else if (limitType == 4) {
                // The stored total stops growing once it exceeds the limit. Example: with limit 10
                // and stored 8, a payment of 5 gives 13, which is saved because 8 <= 10 and
                // reported because 13 > 10. A later payment of 3 leaves 13 stored, and 16 > 10
                // reports it.
                int totalAmount = (int) SharedPreferencesUtil.get(mContext, TOUTIAO_LIMIT_REPORT_RECORD, TOTAL_AMOUNT_TYPE, 0);
                int newTotalAmount = payAmount + totalAmount;
                if (totalAmount <= limitAmount) {
                    SharedPreferencesUtil.put(mContext, TOUTIAO_LIMIT_REPORT_RECORD, TOTAL_AMOUNT_TYPE, newTotalAmount);
                }
                if (payAmount > limitAmount) {
                    doPayReport(json, payAmount);
                } else {
                    if (newTotalAmount <= limitAmount) {
                        return;
                    }
                    doPayReport(json, payAmount);
                }
            }
        } catch (Exception e) {
            BaseUtil.logDebugMsg(TAG, "toutiao pay 报错");
        }
    }

    /**
     * payChannel "2" maps to aliPay, "3" to wechatPay and any other value to unionPay. Empty or
     * literal "null" product fields fall back to fixed defaults before the purchase is sent.
     */
    private void doPayReport(JSONObject json, int payAmount) {
        String roleId = json.optString("pritatixNo", "1");
        String productName = json.optString("productName", "钻石");
        String productId = json.optString("productId", "1");
        int quantity = json.optInt("count", 1);
        String payChannel = json.optString("payChannel", "2");
        String payType = (payChannel.equals("2") ? "aliPay" : (payChannel.equals("3") ? "wechatPay" : "unionPay"));
        productName = TextUtils.isEmpty(productName) || "null".equals(productName) ? "钻石" : productName;
        productId = TextUtils.isEmpty(productId) || "null".equals(productId) ? "1" : productId;
        BaseUtil.logDebugMsg(TAG, "toutiao 上报充值金额" + payAmount);
        GameReportHelper.onEventPurchase(roleId, productName, productId, quantity, payType, BaseConstantUtil.MONEY_CNY, true, payAmount);
    }

    /**
     * The payload holds game code, imei, media (falling back to the SDK channel number when the
     * property is blank) and oaid. Every key of eventValue except "type" is then copied as a
     * string, replacing a base key of the same name. eventValue that is not valid JSON throws and
     * is only logged.
     */
    @Override
    public void eventReport(String eventName, String eventValue) {
        if (openDiy == 2) {
            BaseUtil.logDebugMsg(TAG, "toutiao 上报自定义事件功能关闭");
            return;
        }
        if (PreCheck.isAnyBlankOrNull(eventName, eventValue)) {
            BaseUtil.logDebugMsg(TAG, "toutiao 上报自定义事件失败：参数为空");
            return;
        }
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("game_code", SdkConfigManager.getInstanse().getGame());
            postObj.put("imei", PhoneUtil.getImei(mContext));
            String media = PropertiesUtil.getPropertiesValue("media");
            media = PreCheck.isAnyBlankOrNull(media) ? SdkConfigManager.getInstanse().getChannelNo() : media;
            postObj.put("media", media);
            postObj.put("oaid", SdkConfigManager.getInstanse().getOaid());
            JSONObject json = new JSONObject(eventValue);
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if ("type".equals(key)) {
                    continue;
                }
                postObj.put(key, json.optString(key));

            }
            BaseUtil.logDebugMsg(TAG, "toutiao 上报自定义事件：" + eventName + "\n上报参数：" + postObj.toString());
            AppLog.onEventV3(eventName, postObj);
        } catch (Exception e) {
            e.printStackTrace();
            BaseUtil.logDebugMsg(TAG, "toutiao 上报自定义事件出现异常");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        BaseUtil.logDebugMsg(TAG, "调用头条的onResume方法");
        // Uses the context stored by init, as does onPause.
        AppLog.onResume(mContext);
    }

    @Override
    public void onPause() {
        AppLog.onPause(mContext);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Always reports that the intent was not handled.
        return false;
    }

}
