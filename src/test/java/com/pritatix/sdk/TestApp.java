package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.ResUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.stub.PlatformServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: a fresh SDK and stand-in server per test, and the player's taps. Tests that extend it start
 * with {@link #activity}, a game activity whose SDK init has answered true.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestApp {
    public static PlatformServer server;
    /**
     * What the game's IPritaTixCallback was told, as "login:json" or "logout:userId".
     */
    public static final List<String> GAME = new ArrayList<>();

    /**
     * Clears the SDK's static state left by an earlier test and starts the stand-in serving packageName.
     */
    public static void reset(String packageName) throws Exception {
        stop();
        for (String name : new String[]{"_instance", "mPritatixService", "mChannelService", "initFlag", "initFromApplication"}) {
            Field field = PritatixSDK.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        DialogStack.getInstance().clear();
        UnityPlayer.SENT.clear();
        AppLog.EVENTS.clear();
        AppLog.initConfig = null;
        GAME.clear();
        server = PlatformServer.start(packageName, PlatformServer.DEFAULT_PORT);
    }

    /**
     * A game activity whose SDK init has answered true; the privacy policy was agreed on an earlier start.
     */
    public static Activity startSdk() throws Exception {
        reset("com.brarora.wow");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferencesUtil.put(activity, "policy_exist_type_23", true);
        final boolean[] done = new boolean[1];
        PritatixSDK.initSDK(activity, new IPritaTixCallback() {
            @Override
            public void payCallBack(String s) {
            }

            @Override
            public void loginCallBack(String s) {
                GAME.add("login:" + s);
            }

            @Override
            public void loginOutCallBack(String s) {
                GAME.add("logout:" + s);
            }

            @Override
            public void quitCallBack(String s) {
            }
        }, (Callable<Boolean>) result -> done[0] = result);
        waitFor(() -> done[0]);
        return activity;
    }

    protected Activity activity;

    @Before
    public void startGame() throws Exception {
        activity = startSdk();
    }

    @After
    public void stopServer() {
        stop();
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Runs the main looper until the condition holds (the SDK answers on it from worker threads).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    public static View view(Dialog dialog, String id) {
        return dialog.findViewById(ResUtil.getResId(dialog.getContext(), "id", id));
    }

    /**
     * Taps a visible view a second after the last tap, as a player would.
     */
    public static void click(Dialog dialog, String id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, view(dialog, id).getVisibility());
        view(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    public static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps a button of the latest AlertDialog (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE).
     */
    public static void answerAlert(int which) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        alert.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The system's answer to the last runtime permission request of the activity.
     */
    public static void answerPermission(Activity activity, boolean granted) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(activity);
        Intent request = shadow.peekNextStartedActivityForResult().intent;
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, granted ? 0 : -1);
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        shadow.receiveResult(request, Activity.RESULT_OK, answer);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
