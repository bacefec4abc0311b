/*
 * Static entry point that starts the SDK and hands out the active service. initSDK first loads
 * properties, local config, the plugin manager and the OAID unless the Application already did
 * this, then records environment values and calls initService. initService builds a new
 * PritatixCommon per call, creates the main and channel services by reflection only when they are
 * still null, links them to that object as observers, runs its startup flow, calls each service's
 * own initSDK, and makes the main service current when it exists. getInstance(channel) can later
 * switch which service is current, and destroy clears it.
 */
package com.pritatix.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pritatix.sdk.callback.CallBackService;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.callback.IPritaTixInitCallback;
import com.pritatix.sdk.channel.base.BaseService;
import com.pritatix.sdk.channel.base.IChannelService;
import com.pritatix.sdk.constant.ResId;
import com.pritatix.sdk.plug.PlugManager;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PhoneUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class PritatixSDK {
    private static     IChannelService _instance        = null;
    private static boolean          initFlag         = false;
    private static boolean          initFromApplication = false;

    private static Map<String, String> mSdkEnv        = null;
    private static BaseService         mPritatixService  = null;
    private static BaseService         mChannelService = null;

    /**
     * Meant to be callable from the Application so config and plugins are ready before any
     * activity; the flag it sets stops initSDK from repeating this work. Properties load first
     * because setOaid reads the channel type from them.
     */
    public synchronized static void initPlugAndConfigOnApplication(Context application) {
        PropertiesUtil.defaultProperties(application);
        //从本地加载sdk配置
        SdkConfigManager.getInstanse().loadLocalSdkConfig(application);
        //初始化插件管理
        PlugManager.getInstance().initOnApplication(application);

        setOaid(application);

        initFromApplication = true;
    }

    /**
     * 建议不要使用，请使用initSDK(final Activity activity, final IPritaTixCallback proxy, final IPritaTixInitCallback initListener)
     *
     * @param activity Activity类
     */
    @Deprecated
    public synchronized static void initSDK(final Activity activity) {
        initSDK(activity, null);
    }

    public synchronized static void initSDK(final Activity activity, final IPritaTixCallback proxy) {
        initSDK(activity, proxy, new Callable<Boolean>() {
            @Override
            public void call(Boolean obj) {

            }
        });
    }

    public synchronized static void initSDK(final Activity activity, final IPritaTixCallback proxy, final IPritaTixInitCallback initCallback) {
        // Adapts the listener interface to a Callable so all overloads share one code path.
        initSDK(activity, proxy, new Callable<Boolean>() {
            @Override
            public void call(Boolean obj) {
                initCallback.initCommplete(obj);
            }
        });
    }

    /**
     * 初始化 1、初始化参数，设计init函数传入的参数 2、初始化逻辑
     */
    public synchronized static void initSDK(final Activity activity, final IPritaTixCallback proxy, final Callable<Boolean> FunInitCallable) {
        if (!initFromApplication) {
            initPlugAndConfigOnApplication(activity);
        }
        initEnv(activity);
        initService(activity, proxy, FunInitCallable);
    }

    /**
     * 设置通知监听器。
     */
    public static void setGlobalNotificationListener(Callable<Object> listener) {
        // A null listener is ignored; services not created yet are skipped, so this reaches them
        // only after initSDK, while the plugin manager always receives it.
        if (listener == null) {
            return;
        }

        if (mPritatixService != null) {
            mPritatixService.setGlobalNotificationListener(listener);
        }

        if (mChannelService != null) {
            mChannelService.setGlobalNotificationListener(listener);
        }

        // 设置插件的通知监听器
        PlugManager.getInstance().setGlobalNotificationListener(listener);
    }

    private static void setOaid(Context application) {
        // 设置oaid
        String channelType = PropertiesUtil.getPropertiesValue(PropertiesUtil.CHANNEL_TYPE);
        // The OAID is looked up only for official channel types and the two listed ids.
        if (BaseUtil.isOfficial(channelType) || "130061".equals(channelType) || "130065".equals(channelType)) {
            PhoneUtil.getOAID(application, new OaidCallback());
        }
    }

    private static void initService(final Activity activity, final IPritaTixCallback proxy, final Callable<Boolean> FunInitCallable) {
        // One object serves both as the Observable and as the CallBackService passed to the
        // service constructors.
        PritatixCommon callback = new PritatixCommon(FunInitCallable);
        String channels = PropertiesUtil.getPropertiesValue("channels").trim();
        if (mPritatixService == null) {
            try {
                mPritatixService = (BaseService) Class.forName(ResId.clazz.pritatix_service).getConstructor(Observable.class, CallBackService.class).newInstance(callback, callback);
            } catch (Exception ex) {
                // On failure the service stays null, and later steps skip it.
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "加载服务失败：" + ex);
            }
        } else {
            // On repeat init the existing service is attached to the new PritatixCommon, so its
            // code 1 notification still reaches the service.
            callback.addObserver(mPritatixService);
        }
        String[] mChannels = null;
        // For example "abc,pritatix" becomes "abc," and splits to ["abc"]; a value of only
        // "pritatix" becomes empty and leaves the array null.
        channels = channels.replace("pritatix", "");
        if (!TextUtils.isEmpty(channels)) {
            mChannels = channels.split(",");
        }
        if (mChannelService == null) {
            try {
                mChannelService = (BaseService) Class.forName(ResId.clazz.channel_service).getConstructor(String[].class, Observable.class, CallBackService.class).newInstance(mChannels, callback, callback);
            } catch (Exception ex) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "加载渠道服务失败：" + ex);
            }
        } else {
            callback.addObserver(mChannelService);
        }
        // The shared startup flow begins before either service's own initSDK is called.
        callback.initSDk(activity);

        if (mPritatixService != null) {
            mPritatixService.initSDK(activity, proxy, FunInitCallable);
        }

        if (mChannelService != null) {
            mChannelService.initSDK(activity, proxy, FunInitCallable);
        }

        if (mPritatixService != null) {
            _instance = mPritatixService;
        } else {
            _instance = mChannelService;
        }

        // The flag is set even when both services failed to load; getInitFlag also needs a current
        // service that reports isInit.
        initFlag = true;
    }

    private static void initEnv(Context activity) {
        mSdkEnv = new HashMap<String, String>();
        mSdkEnv.put("FilesDir", activity.getFilesDir().getAbsolutePath());
        mSdkEnv.put("HotfixVersion", PropertiesUtil.getPropertiesValue("hotfixVersion"));
    }

    /**
     * Returns null for every key until initSDK has run initEnv.
     */
    public static String getEnv(String key) {
        if (mSdkEnv != null) {
            return mSdkEnv.get(key);
        }

        return null;
    }

    public static Boolean getInitFlag() {
        if (initFlag) {
            if (_instance != null) {
                if (_instance.isInit()) {
                    return true;
                }
            }
        }

        return false;
    }

    public static IChannelService getInstance() {

        if (_instance == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请检查当前页面是否有调用初始化方法");
        }

        return _instance;
    }

    /**
     * "pritatix" makes the main service current; "channel" returns the channel service without
     * changing the current one; any other name is set on the channel service, which becomes
     * current, or null is returned when there is none.
     */
    public static IChannelService getInstance(String channel) {

        if ("pritatix".equals(channel)) {
            _instance = mPritatixService;
            return _instance;
        } else if ("channel".equals(channel)) {
            return mChannelService;
        } else if (mChannelService == null) {
            BaseUtil.logErrorMsg(ConstantUtil.TAG, "请检查当前页面是否有调用初始化方法");
            return null;
        }

        mChannelService.setChannel(channel);
        _instance = mChannelService;

        return _instance;
    }

    /**
     * Only the current service is destroyed and cleared; both service fields and initFlag keep
     * their values, so a later initSDK reuses the existing services.
     */
    public synchronized static void destroy() {
        if (_instance != null) {
            _instance.destroy();
            _instance = null;
        }
    }
}
