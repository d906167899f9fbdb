/*
 * Exercises MainActivity.pay from the page after a login, along either the Google Play route,
 * where a PlayBillingStandIn installed by PlayStoreHost answers the purchase screen, or the
 * pay-select screen chosen through GameServerStandIn.setPayWay. payOnPlay waits for the
 * intent-sender request the purchase flow starts, feeds the billing object's result back through
 * onActivityResult and returns the first googlePayCheck request's fields. owned() lists unconsumed
 * in-app purchases so a test can see whether one was consumed. The overridden login() also starts
 * MainActivity, so each test begins from a fresh activity with USER logged in.
 */
package com.tellarel.pok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tellarel.sdk.activity.ContainerActivity;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.utils.PayUtils;
import com.tellarel.standin.GameServerStandIn;
import com.tellarel.standin.PlayBillingStandIn;
import com.tellarel.standin.PlayStoreHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.security.KeyPairGenerator;
import java.util.List;
import java.util.Map;

/**
 * Pay from the bridge: the Google Play route, the pay-select screen, and the refusals.
 */
public class PayTest extends AppHarness {

    /**
     * One product; its productId and cpOrderNo are what the order and the pay-select URL are
     * checked against.
     */
    private static final String PRODUCT = "{\"cpOrderNo\":\"cp1\",\"productId\":\"gem_1\",\"amount\":0.99,\"subject\":\"Gems\"}";

    /** initSDK as the page calls it, up to the SDK's login screen; its page bridge. */
    private ContainerActivity.SdkBridge loginScreen() {
        startMain();
        main.initSDK();
        return bridge(screen());
    }

    @Override
    protected void login() {
        loginScreen().loginSuccess(USER);
        assertTrue(awaitCallback("loginSuc"));
    }

    private int count(String callback) {
        // Counts how many times the page was given this callback, so a test can check one never
        // came.
        return (int) urls().stream().filter(u -> u.startsWith("javascript:H5GameCallBack." + callback + "(")).count();
    }

    /** pays PRODUCT and answers Play's purchase screen as the stand-in says; the googlePayCheck fields, if any */
    private Map<String, String> payOnPlay(PlayBillingStandIn play, String callback) {
        main.pay(PRODUCT);
        ShadowActivity sa = shadowOf(main);
        // The purchase screen's result is fed back with the request code the activity used, so the
        // activity's own result handler receives it.
        assertTrue(await(() -> sa.getLastIntentSenderRequest() != null));
        sa.callOnActivityResult(sa.getLastIntentSenderRequest().requestCode, play.resultCode(), play.resultIntent());
        assertTrue(awaitCallback(callback));
        List<Map<String, String>> checks = GameServerStandIn.requests("googlePayCheck");
        // null when the purchase never reached googlePayCheck.
        return checks.isEmpty() ? null : checks.get(0);
    }

    private int owned(PlayBillingStandIn play) {
        // Billing API version 3 and no continuation token; the size is the number of purchases
        // still owned.
        return play.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
    }

    @Test
    public void payOnGooglePlayPlacesTheOrderAndEndsInPayFailWhenPlayComesBackUnpaid() {
        PlayBillingStandIn play = PlayStoreHost.install(app);
        login();
        // Without setPaying the purchase screen comes back unpaid, so pay ends in payFail and no
        // googlePayCheck is sent.
        assertNull(payOnPlay(play, "payFail"));
        assertEquals("s7", GameServerStandIn.requests("GetPayWay").get(0).get("sessionId"));
        Map<String, String> order = GameServerStandIn.requests("CreateOrder").get(0);
        // The Play route creates the order with 99 as both payWay and payment_channel.
        assertEquals("99", order.get("payWay"));
        assertEquals("99", order.get("payment_channel"));
        assertEquals("gem_1", order.get("productId"));
        assertEquals("s7", order.get("sessionId"));
        assertEquals("YOUR_APPSFLYER_DEV_KEY", order.get("appsflyerDevKey"));
        // The appleId field carries the app's package name.
        assertEquals("com.tellarel.pok", order.get("appleId"));
        assertTrue(order.containsKey("appsflyerUid") && order.containsKey("appsflyerIde"));
        assertEquals(0, count("paySuc"));
    }

    @Test
    public void aPaidPurchaseIsVerifiedConsumedAndCheckedByTheServer() throws Exception {
        PlayBillingStandIn play = PlayStoreHost.install(app);
        play.setPaying(GameServerStandIn.playPrivateKey());
        login();
        Map<String, String> check = payOnPlay(play, "paySuc");
        // The order id has the form GP, digits, sdk, digits.
        assertTrue(check.get("sdkOrderId").matches("GP\\d+sdk\\d+"));
        String purchase = URLDecoder.decode(check.get("inappPurchaseData"), "UTF-8");
        // The purchase data carries the SDK order id as its developerPayload.
        assertTrue(purchase.contains("\"developerPayload\":\"" + check.get("sdkOrderId") + "\""));
        assertFalse(check.get("signature").isEmpty());
        // The purchase is consumed after the check, so none is left owned.
        assertTrue(await(() -> owned(play) == 0));
        assertEquals(0, count("payFail"));
    }

    @Test
    public void aPurchaseSignedWithAnotherKeyStillGoesToGooglePayCheck() throws Exception {
        PlayBillingStandIn play = PlayStoreHost.install(app);
        // A fresh RSA key signs the purchase, so its signature does not match the server's key;
        // the purchase is still checked and the page still gets paySuc.
        play.setPaying(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        login();
        Map<String, String> check = payOnPlay(play, "paySuc");
        assertNotNull(check);
        assertTrue(URLDecoder.decode(check.get("inappPurchaseData"), "UTF-8").contains(check.get("sdkOrderId")));
    }

    @Test
    public void clearConsumesAPurchaseWhoseBuyScreenCameBackCancelled() {
        PlayBillingStandIn play = PlayStoreHost.install(app);
        play.setPaying(GameServerStandIn.playPrivateKey());
        login();
        main.pay(PRODUCT);
        ShadowActivity sa = shadowOf(main);
        assertTrue(await(() -> sa.getLastIntentSenderRequest() != null));
        // Play has charged but the screen reports RESULT_CANCELED, so the purchase stays owned
        // until clear() consumes it.
        sa.callOnActivityResult(sa.getLastIntentSenderRequest().requestCode, Activity.RESULT_CANCELED, null);
        assertTrue(awaitCallback("payFail"));
        assertEquals(1, owned(play));
        PayUtils.getGooglePayTools().clear(main);
        assertEquals(0, owned(play));
    }

    @Test
    public void withoutPlayBillingOnTheDeviceThePayFails() {
        // No PlayStoreHost is installed; the order is still created once, but no purchase screen
        // is requested.
        login();
        main.pay(PRODUCT);
        assertTrue(awaitCallback("payFail"));
        assertEquals(1, GameServerStandIn.requests("CreateOrder").size());
        assertNull(shadowOf(main).getLastIntentSenderRequest());
    }

    @Test
    public void anotherPayWayOpensThePaySelectScreenWhoseResultReachesThePage() throws Exception {
        // Pay way 2 opens the pay-select screen instead of placing an order.
        GameServerStandIn.setPayWay(2);
        login();
        main.pay(PRODUCT);
        ContainerActivity.SdkBridge page = bridge(screen());
        assertEquals(GameServerStandIn.HOST + "ui/html/payCenter.html", Constant.PayUrl);
        // The pay URL carries the product JSON in hwpay, and the sessionId as its last parameter.
        String url = URLDecoder.decode(urls().stream().filter(u -> u.startsWith(Constant.PayUrl + "?hwpay=")).findFirst().get(), "UTF-8");
        assertTrue(url, url.contains("\"productId\":\"gem_1\"") && url.endsWith("&sessionId=s7"));
        assertTrue(GameServerStandIn.requests("CreateOrder").isEmpty());
        // payResult 1 gives paySuc; the later payResult 0 gives payFail.
        page.payResult(1, "ok");
        assertTrue(awaitCallback("paySuc"));

        main.pay(PRODUCT);
        bridge(screen()).payResult(0, "declined");
        assertTrue(awaitCallback("payFail"));
        assertEquals(1, count("paySuc"));
    }

    @Test
    public void noPayWayAnEmptyOrUnparseableReplyAndAFailedOrderEndInPayFail() {
        login();
        // Six GetPayWay replies: way -1, no way, empty data, text data, text that is not JSON, and
        // way 1; only the last reaches CreateOrder, which fails with 1005.
        String[] wayReplies = {"{\"errorCode\":0,\"msg\":\"\",\"data\":{\"way\":-1}}",
                "{\"errorCode\":0,\"msg\":\"\",\"data\":{\"other\":1}}",
                "{\"errorCode\":0,\"msg\":\"\",\"data\":\"\"}",
                "{\"errorCode\":0,\"msg\":\"\",\"data\":\"way 1\"}",
                "not json",
                "{\"errorCode\":0,\"msg\":\"\",\"data\":{\"way\":1}}"};
        GameServerStandIn.setReply("CreateOrder", "{\"errorCode\":1005,\"msg\":\"order failed\",\"data\":\"\"}");
        for (int i = 0; i < wayReplies.length; i++) {
            GameServerStandIn.setReply("GetPayWay", wayReplies[i]);
            main.pay(PRODUCT);
            // payFail counts build up, one per reply.
            int fails = i + 1;
            assertTrue(wayReplies[i], await(() -> count("payFail") == fails));
            // the progress dialog is gone whatever the reply
            assertFalse(wayReplies[i], ShadowDialog.getLatestDialog().isShowing());
        }
        assertEquals(6, GameServerStandIn.requests("GetPayWay").size());
        // Of the six pays only the way 1 reply led to an order.
        assertEquals(1, GameServerStandIn.requests("CreateOrder").size());
        assertEquals(0, count("paySuc"));
    }

    @Test
    public void withoutAUserNothingIsSentAndUnreadableParamsOnlyToast() {
        ContainerActivity.SdkBridge login = loginScreen();
        main.pay(PRODUCT);
        // Before login pay sends no request at all.
        settle();
        assertTrue(GameServerStandIn.requests("GetPayWay").isEmpty());

        login.loginSuccess(USER);
        assertTrue(awaitCallback("loginSuc"));
        // Params that are not JSON only show the toast: no request and no pay callback.
        main.pay("{not json");
        settle();
        assertEquals("支付参数不能为空", lastToast());
        assertTrue(GameServerStandIn.requests("GetPayWay").isEmpty());
        assertEquals(0, count("payFail") + count("paySuc"));
    }
}
