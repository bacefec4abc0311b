/*
 * Runs one full launch of MainActivity under Robolectric and prints each step with an [app] prefix
 * instead of asserting. It gives the package a signing certificate, agrees to the policy dialog,
 * answers the following alert positively and grants the permission. It then waits for the init
 * result logged under tag wow, prints any alert still showing and stops TestApp.
 */
package com.brarora.wow;

import static com.pritatix.sdk.TestApp.answerAlert;
import static com.pritatix.sdk.TestApp.answerPermission;
import static com.pritatix.sdk.TestApp.click;
import static com.pritatix.sdk.TestApp.latestDialog;
import static com.pritatix.sdk.TestApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.TestApp;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/**
 * The README's start: starts the stand-in server on 127.0.0.1 and launches MainActivity under Robolectric (the
 * Android host), taps "agree" where the player would, and prints what the app does.
 * -Dserve=other.package makes the stand-in serve another package, so the app is told "package abnormal".
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The package handed to TestApp.reset is the app's own unless -Dserve names another.
        TestApp.reset(System.getProperty("serve", "com.brarora.wow"));
        // Gives the installed package a signature, so GetKeyHash has certificate bytes to hash.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.brarora.wow").signatures =
                new Signature[]{new Signature("wow debug certificate".getBytes(StandardCharsets.UTF_8))};
        // setup() drives the activity through create, start and resume, which starts the SDK flow.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        print("Unity received: " + UnityPlayer.SENT);
        print("GetKeyHash(): " + activity.GetKeyHash());
        Dialog policy = latestDialog();
        print("dialog " + policy.getClass().getSimpleName() + ": " + texts(policy.getWindow().getDecorView()) + " -> 同意");
        click(policy, "lt_agree");
        print("dialog: " + texts(latestDialog().getWindow().getDecorView()) + " -> 同意");
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        answerPermission(activity, true);
        print("READ_PHONE_STATE granted");
        // Init completes on another thread, so this polls until a wow log reads true or false.
        waitFor(() -> ShadowLog.getLogsForTag("wow").stream().anyMatch(log -> log.msg.equals("true") || log.msg.equals("false")));
        // The newest wow log is taken as the value passed to the init callable.
        print("init callable: " + ShadowLog.getLogsForTag("wow").get(ShadowLog.getLogsForTag("wow").size() - 1).msg
                + ", PritatixSDK.getInitFlag(): " + PritatixSDK.getInitFlag());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Printed only when an alert is still on screen, such as the package-abnormal dialog when
        // another package is served.
        if (alert.isShowing()) {
            print("dialog: " + texts(alert.getWindow().getDecorView()));
        }
        TestApp.stop();
    }

    private static String texts(View view) {
        // TextViews, buttons included, yield their text in brackets; empty ones yield nothing.
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            return text.isEmpty() ? "" : "[" + text + "]";
        }
        StringBuilder texts = new StringBuilder();
        // Walks children depth-first, so a group holding a TextView "A" and a Button "OK" gives
        // "[A][OK]".
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static void print(String line) {
        System.out.println("[app] " + line);
    }
}
