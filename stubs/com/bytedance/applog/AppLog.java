// Stand-in for the ad-report SDK (an ad service this project does not rebuild): nothing is sent anywhere;
// it keeps what it was given so a run can read it.
package com.bytedance.applog;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    public static InitConfig initConfig;
    /**
     * Events in order, as "name params" (purchases and registers from GameReportHelper too).
     */
    public static final List<String> EVENTS = new ArrayList<>();
    public static int resumed;
    public static int paused;

    public static void init(Context context, InitConfig config) {
        initConfig = config;
    }

    public static void onEventV3(String event, JSONObject params) {
        EVENTS.add(event + " " + params);
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        paused++;
    }
}
