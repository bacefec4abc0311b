/*
 * Drives the login panel the way a player would, against the PlatformServer started by TestApp,
 * and checks what reaches the game callback (GAME), AppLog.EVENTS and the saved username history.
 * Each test starts from the login index dialog shown in the @Before, reads SMS codes and captcha
 * answers back from the server, and relies on waitFor to run the main looper until the SDK's
 * worker threads have answered. TestApp.reset clears GAME and AppLog.EVENTS before each test, so
 * index 0 in the asserts is always this test's first event.
 */
package com.pritatix.sdk.channel.pritatix;

import static com.pritatix.sdk.TestApp.GAME;
import static com.pritatix.sdk.TestApp.answerAlert;
import static com.pritatix.sdk.TestApp.click;
import static com.pritatix.sdk.TestApp.latestDialog;
import static com.pritatix.sdk.TestApp.server;
import static com.pritatix.sdk.TestApp.type;
import static com.pritatix.sdk.TestApp.view;
import static com.pritatix.sdk.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.pritatix.sdk.TestApp;
import com.pritatix.sdk.channel.pritatix.dialog.LoginDialog;
import com.pritatix.sdk.channel.pritatix.view.VerifySmsDialog;
import com.pritatix.sdk.util.HttpUtilsNew;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

public class LoginTest extends TestApp {
    /**
     * The login index dialog; a test that shows the panel again reassigns it.
     */
    private Dialog index;

    @Before
    public void showLoginPanel() {
        PritatixUserManager.getInstance().showLoginIndexDialog(activity);
        // latestDialog idles the main looper first, so the dialog just requested is the one
        // returned.
        index = latestDialog();
    }

    /**
     * What follows the tap depends on the server's answer for the number: the SMS code panel, the
     * captcha dialog, an alert or a toast.
     */
    private void nextStep(String phone) {
        type(index, "et_content", phone);
        click(index, "lt_next_step");
    }

    private void loginWithSmsCode(String phone) throws Exception {
        // Both conditions are needed because the code panel can appear before the server has
        // recorded the code it sent; latestDialog is re-read on each poll because the code panel
        // replaces the index dialog.
        waitFor(() -> view(latestDialog(), "lt_et_code") != null && server.smsCode(phone) != null);
        type(latestDialog(), "lt_et_code", server.smsCode(phone));
        click(latestDialog(), "lt_submit");
        // Any entry in GAME means the game's login or logout callback has fired.
        waitFor(() -> !GAME.isEmpty());
    }

    @Test
    public void phoneCodeLoginRegistersANewPhoneAndReportsIt() throws Exception {
        nextStep("13800000001");
        loginWithSmsCode("13800000001");
        assertTrue(GAME.get(0).contains("\"username\":\"13800000001\""));
        assertEquals("13800000001", PritatixUserManager.getInstance().getUser().getUsername());
        // A first event starting with register shows that the number was reported as a new account
        // and not only as a login.
        assertTrue(AppLog.EVENTS.get(0).startsWith("register"));
        assertEquals(Arrays.asList("13800000001"), PritatixUserManager.getInstance().getUsernameHistoryList(activity));
    }

    @Test
    public void tooManyCodeRequestsAskForTheImageCaptchaFirst() throws Exception {
        // Three code requests for the same phone, sent before the panel asks, push the server past
        // the count after which the panel's own request leads to VerifySmsDialog.
        for (int i = 0; i < 3; i++) {
            HttpUtilsNew.postNew("http://127.0.0.1:18600/account/sms/sendMtCode", "phone=13800000002&type=LOGIN_MT");
        }
        nextStep("13800000002");
        waitFor(() -> latestDialog() instanceof VerifySmsDialog);
        Dialog verify = latestDialog();
        // Types whichever of 0000 or 1111 differs from the server's answer: if the answer is 0000
        // it types 1111. The first submission is therefore wrong whatever captcha was drawn.
        type(verify, "lt_et_captcha", "0000".equals(server.captchaAnswer()) ? "1111" : "0000");
        click(verify, "lt_submit");
        waitFor(() -> "图形验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(verify, "lt_et_captcha", server.captchaAnswer());
        click(verify, "lt_submit");
        loginWithSmsCode("13800000002");
        assertTrue(GAME.get(0).contains("13800000002"));
    }

    @Test
    public void phoneBoundToAnAccountIsSentToAccountLogin() throws Exception {
        nextStep("13900000000");
        // For this number the server answers with an alert that offers account and password login;
        // its negative button is the one that opens LoginDialog.
        waitFor(() -> alertMessage().contains("账号密码登录"));
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        Dialog login = latestDialog();
        assertTrue(login instanceof LoginDialog);
        type(login, "lt_et_username", "player01");
        // The wrong password must produce the error toast and no callback before the correct
        // password 123456 is tried.
        type(login, "lt_et_password", "wrong");
        click(login, "lt_login");
        waitFor(() -> "账号或密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        type(login, "lt_et_password", "123456");
        click(login, "lt_login");
        waitFor(() -> !GAME.isEmpty());
        assertTrue(GAME.get(0).contains("\"username\":\"player01\""));
        // No register event, because an existing account logged in.
        assertTrue(AppLog.EVENTS.isEmpty());
    }

    /**
     * Returns an empty string while the latest dialog has no system message view, for example
     * while the index dialog is still the latest, so waitFor can poll it.
     */
    private static String alertMessage() {
        Dialog dialog = latestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void guestLoginGetsANewGuestAccount() throws Exception {
        click(index, "guest_login");
        waitFor(() -> !GAME.isEmpty());
        assertTrue(GAME.get(0).contains("\"guest\":true"));
        assertTrue(AppLog.EVENTS.get(0).startsWith("register"));
    }

    @Test
    public void badNumberIsRefusedWithoutARequest() throws Exception {
        // Seven digits: the panel refuses the number with a toast before sending anything, so the
        // server holds no code for it.
        nextStep("1380000");
        assertEquals("请输入正确的手机号码", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertNull(server.smsCode("1380000"));
    }

    @Test
    public void historyPopupFillsThePhoneAndDeletesAfterConfirming() throws Exception {
        nextStep("13800000003");
        loginWithSmsCode("13800000003");
        // The ID-card panel follows a completed login; waiting for it lets the login flow settle
        // before the index panel is shown again.
        waitFor(() -> view(latestDialog(), "lt_et_id_card") != null);
        PritatixUserManager.getInstance().showLoginIndexDialog(activity);
        index = latestDialog();
        // Empties the field so that the later assert proves the popup item filled it, and not the
        // earlier typing.
        type(index, "et_content", "");
        click(index, "iv_option");
        // The popup is held in a private field of the dialog; reflection reaches it so the test
        // can get at its ListView.
        Field field = index.getClass().getDeclaredField("mPopupWindow");
        field.setAccessible(true);
        ListView list = (ListView) ((PopupWindow) field.get(index)).getContentView().findViewById(
                activity.getResources().getIdentifier("lt_lv_user", "id", activity.getPackageName()));
        list.performItemClick(null, 0, 0);
        assertEquals("13800000003", ((TextView) view(index, "et_content")).getText().toString());
        // A long press on the row's view asks for confirmation, and the positive button deletes
        // the only saved number, leaving the history empty.
        list.getAdapter().getView(0, null, list).performLongClick();
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PritatixUserManager.getInstance().getUsernameHistoryList(activity).isEmpty());
    }

    @Test
    public void eightTapsOnTheIconShowTheMonitorPlugs() {
        // click waits a second before each tap, so the eight taps come one second apart before the
        // toast naming the monitor plugs is read.
        for (int i = 0; i < 8; i++) {
            click(index, "iv_icon");
        }
        assertEquals("toutiao_1", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }
}
