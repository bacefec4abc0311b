/*
 * Holds the SDK's key-value configuration in one shared instance. loadLocalSdkConfig fills it from
 * a bundled JSON asset, then initConfig asks the config server and merges its data over the local
 * values, so the local settings remain the fallback. Getters read plain or nested entries of that
 * single map and return null when a key is missing, or an empty map for plugins. Channel and game
 * codes are read from the properties file on each call. A few runtime values, such as the OAID,
 * are kept in fields that other code sets.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.HttpUtils;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK配置：先读assets中的本地配置，再由initConfig向配置服务器取远程配置
 */
public class SdkConfigManager {
    private static final String LOCAL_CONFIG = "pritatix_config.json";
    /**
     * Created when the class loads; every caller shares this one object and its map.
     */
    private static final SdkConfigManager INSTANCE = new SdkConfigManager();

    /**
     * Starts empty so getters work before any load. The local file replaces it whole and the
     * remote data then extends it.
     */
    private Map<String, Object> mConfig = new HashMap<>();
    private String mOaid;
    private int mOaidCode;
    private Boolean mSupportOversea;
    private String mLogmonitorUrl;
    private Map mAppInfo;

    public static SdkConfigManager getInstanse() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void loadLocalSdkConfig(Context context) {
        // The asset is read as UTF-8, and try-with-resources closes the reader even when parsing
        // fails.
        try (Reader reader = new InputStreamReader(context.getAssets().open(LOCAL_CONFIG), StandardCharsets.UTF_8)) {
            mConfig = JsonUtil.getInstance().fromJson(reader, Map.class);
        } catch (Exception e) {
            // On any failure the earlier map is kept, so a missing asset leaves the configuration
            // empty and only remote values can fill it.
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "读取本地配置失败：" + e);
        }
    }

    /**
     * 请求远程配置，回调 1：成功；2：包名异常。请求失败时沿用本地配置并回调1。
     */
    public void initConfig(Activity activity, final Callable<Integer> callable) {
        // Values are joined without URL encoding, e.g. packageName=com.a.b&channelNo=10&game=g1.
        String params = "packageName=" + activity.getPackageName() + "&channelNo=" + getChannelNo() + "&game=" + getGame();
        HttpUtils.asyncGet(PropertiesUtil.getPropertiesValue("configUrl"), params, new Callable<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void call(String result) {
                Map<String, Object> map = null;
                try {
                    map = JsonUtil.getInstance().fromJson(result, Map.class);
                } catch (Exception e) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "远程配置解析失败：" + result);
                }
                // Unparseable text, a null reply or a non-numeric result field all count as a
                // failed request: the callable gets 1 and the local values stay.
                if (map == null || !(map.get("result") instanceof Number)) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "获取远程配置失败，使用本地配置");
                    callable.call(1);
                    return;
                }
                int code = ((Number) map.get("result")).intValue();
                // Only code 1 with an object in data merges. Remote keys overwrite local keys of
                // the same name and keys found only locally stay, e.g. local payUrl A plus remote
                // payUrl B gives B. Any other code, such as 2, is passed on without merging.
                if (code == 1 && map.get("data") instanceof Map) {
                    mConfig.putAll((Map<String, Object>) map.get("data"));
                }
                callable.call(code);
            }
        });
    }

    public Object getConfig(String key) {
        return mConfig.get(key);
    }

    private String getConfigString(String key) {
        Object value = mConfig.get(key);
        return value == null ? null : String.valueOf(value);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getConfigMap(String key, String name) {
        Object group = mConfig.get(key);
        // Two-level lookup mConfig[key][name]. Returns null when the group is absent, is not an
        // object, or lacks the name.
        return group instanceof Map ? (Map<String, Object>) ((Map) group).get(name) : null;
    }

    /**
     * 插件配置，没有时为空Map
     */
    public Map<String, Object> getPlugConfig(String plug) {
        Map<String, Object> map = getConfigMap("plugConfig", plug);
        // A fresh empty map is returned when nothing is configured, so callers can call get
        // without a null check.
        return map == null ? new HashMap<String, Object>() : map;
    }

    /**
     * 渠道配置，没有时为null
     */
    public Map<String, Object> getChannelConfig(String channel) {
        return getConfigMap("channelConfig", channel);
    }

    /**
     * 加密后的接口地址，没有时为null
     */
    public String getUrlApi(String name) {
        Object urlApi = mConfig.get("urlApi");
        // Same two-level lookup as getConfigMap, but the value found is turned into text with
        // String.valueOf.
        Object url = urlApi instanceof Map ? ((Map) urlApi).get(name) : null;
        return url == null ? null : String.valueOf(url);
    }

    public String getPayUrl() {
        return getConfigString("payUrl");
    }

    public String getBackupPayUrl1() {
        return getConfigString("backupPayUrl1");
    }

    public String getBackupPayUrl2() {
        return getConfigString("backupPayUrl2");
    }

    /**
     * 账号服务器地址
     */
    public String getAccountUrl() {
        return getConfigString("accountUrl");
    }

    public boolean isPrivacyPolicyExist(Context context) {
        // Reads a stored flag and unboxes it; the result is false until something writes that key.
        return (boolean) SharedPreferencesUtil.get(context, "policy_exist_type_23", false);
    }

    public String getChannelNo() {
        return PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
    }

    public String getGame() {
        return PropertiesUtil.getPropertiesValue(PropertiesUtil.GAME);
    }

    public String getOaid() {
        return mOaid;
    }

    public void setOaid(String oaid) {
        this.mOaid = oaid;
    }

    public void setOaidCode(int oaidCode) {
        this.mOaidCode = oaidCode;
    }

    public void setSupportOversea(Boolean supportOversea) {
        this.mSupportOversea = supportOversea;
    }

    public String getLogmonitorUrl() {
        return mLogmonitorUrl;
    }

    public void setLogmonitorUrl(String logmonitorUrl) {
        this.mLogmonitorUrl = logmonitorUrl;
    }

    public void setAppInfo(Map appInfo) {
        this.mAppInfo = appInfo;
    }
}
