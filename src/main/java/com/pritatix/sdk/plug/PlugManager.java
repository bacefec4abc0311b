/*
 * Creates the monitoring plugs named in the "plugs" property and forwards account, payment and
 * custom events to each, in config order. It also registers for activity lifecycle callbacks once
 * per Application and relays start, resume, pause, stop and destroy to registered listeners,
 * whichever activity fired. initOnApplication must run before the event methods, which only loop
 * over plugs it created. Calling it again clears plugs and listeners first.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.MonitorPlug;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ConstantUtil;
import com.pritatix.sdk.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件管理：按配置文件的plugs创建插件，转发登录、支付等事件与Activity生命周期
 */
public class PlugManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Lifecycle hooks for other components. Only onStart, onResume, onPause, onStop and onDestroy
     * are called by the callbacks here.
     */
    public interface IActivityActionListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onResume();

        void onPause();

        void onStart();

        void onDestroy();

        void onStop();

        boolean onNewIntent(Intent intent);
    }

    private static final PlugManager INSTANCE = new PlugManager();

    /**
     * LinkedHashMap keeps config order, so events reach plugs in the order listed. A repeated name
     * replaces the earlier plug in the map, though both had initOnApplication called.
     */
    private final Map<String, MonitorPlug> mPlugs = new LinkedHashMap<>();
    private final List<IActivityActionListener> mListeners = new ArrayList<>();
    private Application mApplication;
    private Callable<Object> mNotificationListener;

    public static PlugManager getInstance() {
        return INSTANCE;
    }

    /**
     * 创建配置的插件，并接收Application的Activity生命周期回调
     */
    public void initOnApplication(Context context) {
        mPlugs.clear();
        mListeners.clear();
        // Names are trimmed before matching. For "toutiao, foo", " toutiao" still matches, while
        // "foo" is logged as unknown and skipped.
        String[] plugs = PropertiesUtil.getPropertiesValues("plugs", ",");
        if (plugs != null) {
            for (String name : plugs) {
                // "toutiao" is the only name that maps to a plug.
                MonitorPlug plug = "toutiao".equals(name.trim()) ? new TouTiao() : null;
                if (plug == null) {
                    BaseUtil.logErrorMsg(ConstantUtil.TAG, "未知插件：" + name);
                    continue;
                }
                mPlugs.put(name.trim(), plug);
                plug.initOnApplication(context);
            }
        }
        Application application = (Application) context.getApplicationContext();
        // Comparing with the stored Application keeps the lifecycle callbacks from being
        // registered twice when init runs again.
        if (mApplication != application) {
            application.registerActivityLifecycleCallbacks(this);
            mApplication = application;
        }
    }

    public void initOnActivity(Activity activity) {
        for (MonitorPlug plug : mPlugs.values()) {
            plug.init(activity);
        }
    }

    public void register(String userId) {
        for (MonitorPlug plug : mPlugs.values()) {
            plug.register(userId);
        }
    }

    public void login(String userId) {
        for (MonitorPlug plug : mPlugs.values()) {
            plug.login(userId);
        }
    }

    public void pay(String jsonStr) {
        for (MonitorPlug plug : mPlugs.values()) {
            plug.pay(jsonStr);
        }
    }

    public void logout(String userId) {
        for (MonitorPlug plug : mPlugs.values()) {
            plug.logout(userId);
        }
    }

    /**
     * 向指定插件上报自定义事件，未集成的插件跳过
     */
    public void eventReport(String plugName, String eventName, String eventValue) {
        MonitorPlug plug = mPlugs.get(plugName);
        if (plug != null) {
            plug.eventReport(eventName, eventValue);
        }
    }

    public void setGlobalNotificationListener(Callable<Object> listener) {
        this.mNotificationListener = listener;
    }

    public void registerActivityActionListener(IActivityActionListener listener) {
        // Duplicate registrations are ignored, so each listener gets an event once.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * Creation and save-state events are not forwarded.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Listeners hear about every activity of the app, not one particular activity.
        for (IActivityActionListener listener : mListeners) {
            listener.onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (IActivityActionListener listener : mListeners) {
            listener.onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (IActivityActionListener listener : mListeners) {
            listener.onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (IActivityActionListener listener : mListeners) {
            listener.onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (IActivityActionListener listener : mListeners) {
            listener.onDestroy();
        }
    }
}
