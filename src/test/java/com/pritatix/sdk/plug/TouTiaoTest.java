/*
 * Tests the toutiao plug in PlugManager through the AppLog class it reports to. It covers the init
 * config taken from the server, register and resume events, pay reports under each limit type, and
 * custom events. restartPlug rewrites the app's manifest meta-data and inits the plug again, so
 * one test can switch settings several times. pay returns the amount in the first reported event,
 * or "none" when nothing was reported.
 */
package com.pritatix.sdk.plug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.applog.AppLog;
import com.pritatix.sdk.PritatixCommon;
import com.pritatix.sdk.TestApp;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class TouTiaoTest extends TestApp {

    /**
     * Restarts the plug with the given manifest meta-data (limit type, limit amount in yuan, custom-event switch).
     */
    private void restartPlug(int limitType, int limitAmount, int openDiy) {
        Bundle metaData = new Bundle();
        metaData.putInt("lt_toutiao_limit_Type", limitType);
        metaData.putInt("lt_toutiao_limit_amount", limitAmount);
        metaData.putInt("lt_toutiao_open_diy", openDiy);
        metaData.putInt("lt_toutiao_app_id", 2024);
        metaData.putString("lt_toutiao_app_name", "wow-meta");
        // The meta-data goes on the package info that the package manager hands out, which is
        // where initOnActivity reads it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = metaData;
        PlugManager.getInstance().initOnActivity(activity);
        // Clears the events of the restart, so only the next pay is counted.
        AppLog.EVENTS.clear();
    }

    /**
     * money is in fen. The regex keeps only the digits of amount, so a 59900-fen pay under limit
     * type 2 returns "599".
     */
    private static String pay(int fen) {
        PlugManager.getInstance().pay("{\"money\":\"" + fen + "\",\"pritatixNo\":\"P1\",\"payChannel\":\"3\"}");
        return AppLog.EVENTS.isEmpty() ? "none" : AppLog.EVENTS.remove(0).replaceAll(".*\"amount\":(\\d+).*", "$1");
    }

    @Test
    public void initFromServerConfigThenRegisterAndResumeReachAppLog() {
        // The @Before init has already applied the server's config, so appId and channel come from
        // there.
        assertEquals("164001", AppLog.initConfig.appId);
        assertEquals("100001", AppLog.initConfig.channel);
        new PritatixCommon(null).registerCallBack("1001", null);
        assertTrue(AppLog.EVENTS.get(0).startsWith("register {\"method\":\"mobile\""));
        // Building and resuming another activity must raise AppLog.resumed by exactly one.
        int resumed = AppLog.resumed;
        Robolectric.buildActivity(Activity.class).setup();
        assertEquals(resumed + 1, AppLog.resumed);
    }

    @Test
    public void payReportsByLimitType() {
        restartPlug(1, 0, 0);
        assertEquals("wow-meta", AppLog.initConfig.appName);
        // Limit type 1 reports 1 for a 599-yuan pay.
        assertEquals("1", pay(59900));
        restartPlug(2, 0, 0);
        assertEquals("599", pay(59900));
        // Type 2 converts to yuan: 99 fen gives 0.
        assertEquals("0", pay(99));
        restartPlug(3, 30, 0);
        assertEquals("50", pay(5000));
        // Type 3 with limit 30: 50 yuan is reported, the first 10-yuan pay is held back, and the
        // second one reports 10.
        assertEquals("none", pay(1000));
        assertEquals("10", pay(1000));
        restartPlug(4, 30, 0);
        // Type 4 with limit 30: 10 yuan is not reported, 25 yuan is.
        assertEquals("none", pay(1000));
        assertEquals("25", pay(2500));
        restartPlug(5, 30, 0);
        // Type 5 with limit 30 reports nothing even for 50 yuan.
        assertEquals("none", pay(5000));
    }

    @Test
    public void customEventsCarryTheBaseFieldsUnlessOffOrBlank() {
        PlugManager.getInstance().eventReport("toutiao", "level_up", "{\"level\":3,\"type\":\"x\"}");
        // A blank event name produces no event, so only level_up is counted.
        PlugManager.getInstance().eventReport("toutiao", " ", "{\"level\":3}");
        List<String> events = AppLog.EVENTS;
        assertEquals(1, events.size());
        assertTrue(events.get(0).startsWith("level_up "));
        // Values are sent as strings, media and game_code are added, and the type key is dropped.
        assertTrue(events.get(0).contains("\"level\":\"3\"") && events.get(0).contains("\"media\":\"100001\"")
                && events.get(0).contains("\"game_code\":\"20001\"") && !events.get(0).contains("\"type\""));
        // open_diy 2 turns custom events off, so nothing reaches AppLog.
        restartPlug(0, 0, 2);
        PlugManager.getInstance().eventReport("toutiao", "level_up", "{\"level\":4}");
        assertTrue(AppLog.EVENTS.isEmpty());
    }
}
