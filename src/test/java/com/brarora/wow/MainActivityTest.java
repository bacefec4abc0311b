package com.brarora.wow;

import static com.pritatix.sdk.TestApp.answerAlert;
import static com.pritatix.sdk.TestApp.answerPermission;
import static com.pritatix.sdk.TestApp.click;
import static com.pritatix.sdk.TestApp.latestDialog;
import static com.pritatix.sdk.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.TestApp;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        TestApp.stop();
    }

    @Test
    public void firstStartAsksPolicyAndPermissionThenInitsFromServerConfig() throws Exception {
        TestApp.reset("com.brarora.wow");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("MessageHandler.Receive: Test CallUnityFunc", UnityPlayer.SENT.get(0));
        assertEquals("MessageHandler.Receive: OnResume@", UnityPlayer.SENT.get(1));

        assertTrue(latestDialog() instanceof PrivacyPolicyIndexDialog);
        click(latestDialog(), "lt_agree");
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        answerPermission(activity, true);
        waitFor(() -> ShadowLog.getLogsForTag("wow").stream().anyMatch(log -> "true".equals(log.msg)));
        assertTrue(PritatixSDK.getInitFlag());
        assertNotNull(PritatixSDK.getInstance("pritatix"));

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("MessageHandler.Receive: KeyCodeBack@", UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1));
        assertEquals(activity.KeyHashStr, activity.GetKeyHash());
    }

    @Test
    public void packageTheServerDoesNotServeGetsFalseAndTheAbnormalDialog() throws Exception {
        TestApp.reset("com.other.game");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(latestDialog(), "lt_agree");
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> ShadowLog.getLogsForTag("wow").stream().anyMatch(log -> "false".equals(log.msg)));
        assertFalse(PritatixSDK.getInitFlag());
    }
}
