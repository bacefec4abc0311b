/*
 * Exercises the real-name panel that follows a login, both for an account holder and for a guest.
 * The tests type into its fields and check the toasts, the entries in GAME and the dialog left on
 * screen. fill drives one submission and fetches a fresh SMS code from PlatformServer when none is
 * passed. Toasts are polled with waitFor because the answers arrive on the main looper from worker
 * threads.
 */
package com.pritatix.sdk.channel.pritatix;

import static com.pritatix.sdk.TestApp.GAME;
import static com.pritatix.sdk.TestApp.click;
import static com.pritatix.sdk.TestApp.latestDialog;
import static com.pritatix.sdk.TestApp.server;
import static com.pritatix.sdk.TestApp.type;
import static com.pritatix.sdk.TestApp.view;
import static com.pritatix.sdk.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.TestApp;
import com.pritatix.sdk.channel.pritatix.dialog.LoginIndexDialog;
import com.pritatix.sdk.channel.pritatix.model.CommonHttpService;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.util.DateUtil;
import com.pritatix.sdk.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

public class RealNameTest extends TestApp {

    private static void waitForToast(String text) throws Exception {
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing before the first toast.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /**
     * A null code means tap get-code and read back the code the server sent; a given code such as
     * 000000 is submitted unchanged, to test rejection.
     */
    private void fill(Dialog dialog, String phone, String code, String idCard) throws Exception {
        type(dialog, "lt_et_phone", phone);
        if (code == null) {
            click(dialog, "lt_get_code");
            waitFor(() -> server.smsCode(phone) != null);
            code = server.smsCode(phone);
        }
        type(dialog, "lt_et_code", code);
        type(dialog, "lt_et_real_name", "张三");
        type(dialog, "lt_et_id_card", idCard);
        click(dialog, "lt_submit");
    }

    @Test
    public void bindIdCardChecksTheServerAndLogsTheUserInAgain() throws Exception {
        // Logs in directly and hands the result to onLoginResult, as the login UI would; the first
        // GAME entry and the ID-card panel follow.
        CommonHttpService.accountLogin(activity, "player01", "123456", bean -> PritatixUserManager.getInstance().onLoginResult(activity, bean));
        waitFor(() -> GAME.size() == 1 && view(latestDialog(), "lt_et_id_card") != null);
        Dialog dialog = latestDialog();
        assertEquals(View.VISIBLE, view(dialog, "lt_et_phone").getVisibility());

        // Seeds phone_sms_file with a record for this phone dated today; with that record present,
        // the next get-code tap shows the captcha row.
        SharedPreferencesUtil.put(activity, "phone_sms_file", "13800000010", "1," + DateUtil.getDateStrCompact(new Date()));
        type(dialog, "lt_et_phone", "13800000010");
        click(dialog, "lt_get_code");
        waitFor(() -> view(dialog, "lt_captcha_row").getVisibility() == View.VISIBLE);
        type(dialog, "lt_et_captcha", server.captchaAnswer());

        // The ID number has 17 characters (6 + 8 + 3), so the 18-digit rule rejects it.
        fill(dialog, "13800000010", null, "11010119900101123");
        waitForToast("身份证号码须为18位");
        fill(dialog, "13800000010", "000000", "110101199001011234");
        waitForToast("验证码错误");
        fill(dialog, "13800000010", null, "110101199001011234");
        waitForToast("绑定身份证成功");
        // A successful binding logs the user in again: a second GAME entry whose reAuthTip is
        // empty.
        waitFor(() -> GAME.size() == 2);
        assertTrue(GAME.get(1).contains("\"reAuthTip\":\"\""));
    }

    private void guestLogin() throws Exception {
        // A guest login made through the SDK, without the panel.
        PritatixSDK.getInstance().fastRegister(null);
        waitFor(() -> GAME.size() == 1);
    }

    @Test
    public void guestRegistersWithIdCardThenLogsOutToTheLoginPanel() throws Exception {
        guestLogin();
        Dialog dialog = latestDialog();
        // lt_back hides the guest's panel; pushing it back onto DialogStack with the activity lets
        // the test keep using the same dialog.
        click(dialog, "lt_back");
        assertFalse(dialog.isShowing());
        DialogStack.getInstance().push(dialog, activity);
        // For this number get-code opens a message dialog instead of sending a code; after it is
        // confirmed, a different number is filled in.
        type(dialog, "lt_et_phone", "13900000000");
        click(dialog, "lt_get_code");
        waitFor(() -> view(latestDialog(), "lt_tv_message") != null);
        click(latestDialog(), "lt_confirm");

        fill(dialog, "13800000011", null, "110101199001011234");
        // For a guest a successful verification ends in a logout, as the second GAME entry, and
        // the login index panel is shown.
        waitForToast("实名认证成功，请使用已绑定账号重新登录");
        assertTrue(GAME.get(1).startsWith("logout:"));
        assertTrue(latestDialog() instanceof LoginIndexDialog);
    }

    @Test
    public void guestUpgradesToAPhoneAccountFromTheIdCardPanel() throws Exception {
        guestLogin();
        Dialog idCard = latestDialog();
        click(idCard, "lt_bind_account");
        // Back from the bind-account panel must leave the ID-card panel showing underneath.
        click(latestDialog(), "lt_back");
        assertTrue(idCard.isShowing());
        click(idCard, "lt_bind_account");
        Dialog dialog = latestDialog();
        type(dialog, "lt_et_phone", "13800000012");
        // Five requests in a row must each be sent. The toasts are reset before each tap so that
        // every wait sees a new toast and not the previous one with the same text.
        for (int i = 0; i < 5; i++) {
            ShadowToast.reset();
            click(dialog, "lt_get_code");
            waitForToast("验证码已发送");
        }
        type(dialog, "lt_et_code", "000000");
        click(dialog, "lt_submit");
        waitForToast("验证码错误");
        // After the wrong code, the code the server last sent for this phone is submitted.
        type(dialog, "lt_et_code", server.smsCode("13800000012"));
        click(dialog, "lt_submit");
        waitForToast("升级成功，请使用已绑定账号重新登录");
        assertTrue(GAME.get(1).startsWith("logout:"));
        assertTrue(latestDialog() instanceof LoginIndexDialog);
    }
}
