/*
 * Robolectric tests of MainActivity's start-up, covering three cases. A first start goes through
 * the policy dialog, an alert and a permission grant to a successful init. A start with the policy
 * flag already stored also covers a recreate and a manual re-init. A package that TestApp does not
 * serve ends with a false result and an abnormal-package alert. Each test waits on logs under tag
 * wow because init finishes asynchronously.
 */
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
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.Signature;
import android.view.KeyEvent;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.TestApp;
import com.pritatix.sdk.util.SharedPreferencesUtil;
import com.pritatix.sdk.view.PrivacyPolicyIndexDialog;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        // Runs after every test, failing ones too, so the next test's TestApp.reset starts from a
        // stopped state.
        TestApp.stop();
    }

    @Test
    public void firstStartAsksPolicyAndPermissionThenInitsFromServerConfig() throws Exception {
        TestApp.reset("com.brarora.wow");
        // The expected GetKeyHash value asserted below depends on these certificate bytes.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.brarora.wow").signatures =
                new Signature[]{new Signature("wow debug certificate".getBytes(StandardCharsets.UTF_8))};
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Unity must receive the test message first and OnResume second, in that order.
        assertEquals("MessageHandler.Receive: Test CallUnityFunc", UnityPlayer.SENT.get(0));
        assertEquals("MessageHandler.Receive: OnResume@", UnityPlayer.SENT.get(1));

        assertTrue(latestDialog() instanceof PrivacyPolicyIndexDialog);
        click(latestDialog(), "lt_agree");
        // A positive answer on the alert that follows the policy dialog; the system permission
        // request is then granted.
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        answerPermission(activity, true);
        waitFor(() -> ShadowLog.getLogsForTag("wow").stream().anyMatch(log -> "true".equals(log.msg)));
        assertTrue(PritatixSDK.getInitFlag());
        assertNotNull(PritatixSDK.getInstance("pritatix"));

        // Back is consumed by the activity and forwarded to Unity as KeyCodeBack.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("MessageHandler.Receive: KeyCodeBack@", UnityPlayer.SENT.get(UnityPlayer.SENT.size() - 1));
        assertEquals("wPsn893/pJXEyBDd17ExyJxWmBE=\n", activity.GetKeyHash());
        // The app's R and the resources module's R must give the same id for
        // network_security_config.
        assertEquals(com.brarora.wow.resources.R.xml.network_security_config, R.xml.network_security_config);
    }

    @Test
    public void secondStartAndRecreateGoStraightToConfigAndInitAgain() throws Exception {
        TestApp.reset("com.brarora.wow");
        // Storing this flag in the default preferences file skips the policy dialog, so init
        // starts without any answers.
        SharedPreferencesUtil.put(RuntimeEnvironment.getApplication(), "policy_exist_type_23", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Counts true logs, so the second wait proves that recreate ran init a second time.
        waitFor(() -> ShadowLog.getLogsForTag("wow").stream().filter(log -> "true".equals(log.msg)).count() == 1);
        controller.recreate();
        waitFor(() -> ShadowLog.getLogsForTag("wow").stream().filter(log -> "true".equals(log.msg)).count() == 2);
        assertTrue(PritatixSDK.getInitFlag());
        PritatixSDK.destroy();
        // Re-inits with a null callable after destroy; the wait checks that the flag becomes true
        // without any callback.
        PritatixSDK.initSDK(controller.get(), null);
        waitFor(PritatixSDK::getInitFlag);
    }

    @Test
    public void packageTheServerDoesNotServeGetsFalseAndTheAbnormalDialog() throws Exception {
        // A package name that TestApp does not serve makes init fail.
        TestApp.reset("com.other.game");
        Robolectric.buildActivity(MainActivity.class).setup();
        click(latestDialog(), "lt_agree");
        // Refusing the alert still leads on to init, which reports false.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> ShadowLog.getLogsForTag("wow").stream().anyMatch(log -> "false".equals(log.msg)));
        assertFalse(PritatixSDK.getInitFlag());
        // The abnormal-package alert is identified by its title.
        assertEquals("游戏包异常", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
