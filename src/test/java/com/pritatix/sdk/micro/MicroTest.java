/*
 * Covers the community entry and its web page. MicroHelper.microCommunity either answers the game
 * with a red-dot flag or opens MicroWebActivity, depending on the action in the user JSON. The
 * page exposes a MicroObject bridge to JavaScript that saves images and shares text. Tests build
 * the page directly from an Intent carrying its url, call the bridge, and read the last script
 * evaluated by the WebView shadow. Tips and permission requests are answered through TestApp's
 * answerAlert and answerPermission.
 */
package com.pritatix.sdk.micro;

import static com.pritatix.sdk.TestApp.answerAlert;
import static com.pritatix.sdk.TestApp.answerPermission;
import static com.pritatix.sdk.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pritatix.sdk.TestApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MicroTest extends TestApp {
    /**
     * Format template for the user JSON; action is filled with "0" or "1".
     */
    private static final String USER = "{\"nickname\":\"小明\",\"token\":\"t1\",\"userId\":\"u1\",\"action\":\"%s\"}";
    /**
     * Every value passed to the microCommunity callback, in the order received.
     */
    private final List<Object> answers = new ArrayList<>();

    @Test
    public void redDotShowsUntilTheCommunityIsOpened() throws Exception {
        // With action 0 the callback gets the red-dot flag; the flag is "1" before the community
        // has been opened.
        MicroHelper.getInstance().microCommunity(activity, String.format(USER, "0"), answers::add);
        waitFor(() -> answers.size() == 1);
        // Action 1 opens MicroWebActivity and adds nothing to answers.
        MicroHelper.getInstance().microCommunity(activity, String.format(USER, "1"), answers::add);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MicroWebActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").endsWith("/micro/page?userId=u1&game=20001"));
        MicroHelper.getInstance().microCommunity(activity, String.format(USER, "0"), answers::add);
        waitFor(() -> answers.size() == 2);
        // After the page has been opened, the flag turns to "0".
        assertEquals(List.of("1", "0"), answers);

        // A blank user string gets no answer, so the count stays at 2.
        MicroHelper.getInstance().microCommunity(activity, " ", answers::add);
        assertEquals(2, answers.size());
    }

    private WebView openPage() {
        Intent intent = new Intent(activity, MicroWebActivity.class).putExtra("url", "http://127.0.0.1:18600/micro/page?userId=u1");
        MicroWebActivity page = Robolectric.buildActivity(MicroWebActivity.class, intent).setup().get();
        // The page's WebView is the first child of the activity's content view.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void pageSavesAnImageToTheGalleryOnlyWithThePermission() throws Exception {
        WebView webView = openPage();
        assertEquals("http://127.0.0.1:18600/micro/page?userId=u1", shadowOf(webView).getLastLoadedUrl());
        // MicroObject.reloadUrl keeps the url the page loaded.
        assertEquals(shadowOf(webView).getLastLoadedUrl(), MicroObject.reloadUrl);
        MicroObject bridge = (MicroObject) shadowOf(webView).getJavascriptInterface("MicroObject");

        bridge.downloadImage("http://127.0.0.1:18600/micro/image.png");
        waitFor(() -> tipShowing());
        // Declining the tip answers the page with 0 without asking for a permission.
        answerAlert(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "javascript:downloadImageSuccess(0)".equals(shadowOf(webView).getLastEvaluatedJavascript()));

        bridge.downloadImage("http://127.0.0.1:18600/micro/image.png");
        waitFor(() -> tipShowing());
        answerAlert(DialogInterface.BUTTON_POSITIVE);
        // Accepting the tip leads to a runtime permission request; granting it answers the page
        // with 1.
        answerPermission(bridge.mActivity, true);
        waitFor(() -> "javascript:downloadImageSuccess(1)".equals(shadowOf(webView).getLastEvaluatedJavascript()));
    }

    private static boolean tipShowing() {
        // Null-checked because there is no AlertDialog before the first tip.
        return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
    }

    @Test
    public void shareOpensTheSystemChooserAndAnswersThePage() {
        WebView webView = openPage();
        MicroObject bridge = (MicroObject) shadowOf(webView).getJavascriptInterface("MicroObject");
        bridge.triggerNativeShare("看看这个帖子");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(bridge.mActivity).getNextStartedActivity().getAction());
        assertEquals("javascript:triggerNativeShareSuccess(1)", shadowOf(webView).getLastEvaluatedJavascript());
        // Exactly one activity, the chooser, is started for a share.
        assertNull(shadowOf(bridge.mActivity).getNextStartedActivity());
    }
}
