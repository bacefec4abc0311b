/*
 * Checks the H5 flow of WechatpayService. pay starts WechatH5Activity for a result. The page loads
 * the order's mweb_url and hands weixin links to the system. onActivityResult then asks the server
 * for the order's state. PayBean is parsed from JSON so each test can set the order number and the
 * jys and payLogin switches. PlatformServer's markPaid and setPayHostDown decide what the service
 * finds.
 */
package com.pritatix.sdk.pay;

import static com.pritatix.sdk.TestApp.server;
import static com.pritatix.sdk.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pritatix.sdk.TestApp;
import com.pritatix.sdk.bean.ChannelPayResult;
import com.pritatix.sdk.bean.PayBean;
import com.pritatix.sdk.pay.wechatpay.WechatH5Activity;
import com.pritatix.sdk.pay.wechatpay.WechatpayService;
import com.pritatix.sdk.util.JsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class WechatpayTest extends TestApp {
    /**
     * The service is built with null, which is how every test here uses it.
     */
    private final WechatpayService service = new WechatpayService(null);
    private ChannelPayResult result;

    /**
     * Returns the Intent the service started for a result; the pay callback stores its
     * ChannelPayResult in result.
     */
    private Intent pay(String order, boolean jys, boolean payLogin) {
        PayBean bean = JsonUtil.getInstance().fromJson("{\"channelNo\":\"100001\",\"pritatixNo\":\"" + order + "\",\"jys\":" + jys
                + ",\"payLogin\":" + payLogin + ",\"mweb_url\":\"http://127.0.0.1:18600/h5/pay\"}", PayBean.class);
        service.pay(activity, bean, payResult -> result = (ChannelPayResult) payResult);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void awaitResult() throws Exception {
        // Feeds the service the result the H5 page would return. The callback arrives later, so
        // waitFor runs the main looper until it does.
        service.onActivityResult(activity, 8, Activity.RESULT_OK, null);
        waitFor(() -> result != null);
    }

    @Test
    public void payOpensTheH5PageWhichHandsWeixinLinksToWechatAndReturns() {
        Intent intent = pay("P1", false, false);
        assertEquals("P1", intent.getStringExtra("pritatixNo"));
        ActivityController<WechatH5Activity> controller = Robolectric.buildActivity(WechatH5Activity.class, intent).setup();
        WebView webView = (WebView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://127.0.0.1:18600/h5/pay", shadowOf(webView).getLastLoadedUrl());
        // The page must be loaded with a fixed Referer header, not just the bare url.
        assertEquals("https://pay.gamepay-a.example/", shadowOf(webView).getLastAdditionalHttpHeaders().get("Referer"));
        // An ordinary https link stays inside the WebView (false). A weixin link is taken over
        // (true) and opened with ACTION_VIEW.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://pay.example/next"));
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=1"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(controller.get()).getNextStartedActivity().getAction());
        // Pausing and then resuming, as when the player returns from WeChat, finishes the page
        // with RESULT_OK.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void unpaidOrderFailsWithTheServersMessageAfterThePolls() throws Exception {
        pay("P2", false, false);
        awaitResult();
        assertFalse(result.isSuccess());
        // The failure message comes from the server and names the order.
        assertEquals("订单P2未支付", result.getMessage());
    }

    @Test
    public void paidOrderSucceedsOnTheJysPath() throws Exception {
        // The order is marked paid before paying, so checking the result finds it paid.
        server.markPaid("P3");
        pay("P3", true, false);
        awaitResult();
        assertTrue(result.isSuccess());
    }

    @Test
    public void payLoginOrderFallsBackToTheBackupHostWhenTheMainIsDown() throws Exception {
        server.markPaid("P4");
        // With the main host down, a payLogin order still succeeds through the backup host.
        server.setPayHostDown(true);
        pay("P4", false, true);
        awaitResult();
        assertTrue(result.isSuccess());
        assertEquals("支付成功", result.getMessage());
    }
}
