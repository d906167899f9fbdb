/*
 * Walks the Google wallet payment that GameSdk and WalletManager carry out. startWalletPay asks
 * the server for wallet info, then creates an order whose row appears with state 0 under
 * Constant.getNotifyUri(). openGoogleWallet then launches the wallet's pay activity, and
 * checkPayState reads the order state back and calls the matching listener. Rec records each
 * callback as a string, so a test can compare the whole sequence at once, and walletSets acts as
 * the wallet app changing an order's state. WalletManager and Constant keep static state between
 * tests, so resetWallet clears it before each one.
 */
package com.tellarel.pok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.tellarel.sdk.GameSdk;
import com.tellarel.sdk.bean.PayParam;
import com.tellarel.sdk.bean.WallerProduct;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.listener.CheckPayStateListener;
import com.tellarel.sdk.listener.IWalletLaunchListener;
import com.tellarel.sdk.listener.IWalletPrepareListener;
import com.tellarel.sdk.manager.BootObserver;
import com.tellarel.standin.GameServerStandIn;
import com.tellarel.standin.WalletAppHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.tellarel.sdk.manager.WalletManager.WALLET_MANAGER;

/**
 * Google wallet pay: startWalletPay -> wallet info -> order in the wallet's provider -> launch -> pay state.
 */
public class WalletPayTest extends AppHarness {

    /**
     * productId gem60 and amount 0.99 must reappear in the CreateOrder form and in the extras of
     * the wallet intent.
     */
    private final PayParam pay = new PayParam.Builder().setProductId("gem60").setAmount(0.99).setSubject("60 gems")
            .setCpOrderNo("cp1").setRoleId("r1").build();
    private final Rec rec = new Rec();

    /** Records every wallet callback in order. */
    static class Rec implements IWalletPrepareListener, IWalletLaunchListener, CheckPayStateListener {
        final List<String> events = new ArrayList<>();
        /**
         * Set only by a successful prepare, so it stays null after any prepare failure.
         */
        WallerProduct product;

        public void successToPrepareWallet(WallerProduct p) { product = p; events.add("prepared"); }
        public void failToPrepareWallet(int code, String msg) { events.add("prepareFail " + code); }
        public void successToLaunch(WallerProduct p) { events.add("launched"); }
        public void failToLaunch(int code, String msg) { events.add("launchFail " + code); }
        public void paySuccess() { events.add("paySuccess"); }
        public void payCancel() { events.add("payCancel"); }
        public void payFail() { events.add("payFail"); }
    }

    @Before
    public void resetWallet() {
        // wallet statics outlive one test; the cached resolver belongs to an earlier test's app
        WALLET_MANAGER.setWalletState(false);
        ReflectionHelpers.setField(WALLET_MANAGER, "mRequesting", false);
        ReflectionHelpers.setField(WALLET_MANAGER, "mContentResolver", null);
        // The chained assignment empties the wallet package, activity and authority together, so
        // each test must set them by hand or get them through a prepare.
        Constant.GOOGLE_WALLET_APP = Constant.GOOGLE_WALLET_APP_ACTIVITY = Constant.AUTHORITY = "";
    }

    /** The game after its start, asking for a wallet payment. */
    private void startPay() {
        startMain();
        // The payment starts only after the start has requested the game URL.
        assertTrue(await(() -> !GameServerStandIn.requests("Getgameurl").isEmpty()));
        GameSdk.HUOWU_SDK.startWalletPay(main, pay, rec);
    }

    private String orderId(WallerProduct p) {
        // The order number holds "sdk" followed by the row id used in the wallet's provider; for
        // "GP1sdk1" the split gives ["GP1", "1"] and this returns "1".
        return p.getOrderNo().split("sdk")[1];
    }

    /** The wallet app moves its order to a state. */
    private void walletSets(String orderId, int state) {
        ContentValues v = new ContentValues();
        v.put("orderState", state);
        // Matches the row by orderId through the selection argument and changes only its
        // orderState.
        app.getContentResolver().update(Constant.getNotifyUri(), v, "orderId=?", new String[]{orderId});
    }

    private Intent startedTo(String target) {
        // Drains started activities and returns the first whose URI form contains the target; the
        // ones before it are consumed, and null means none matched.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.toUri(0).contains(target)) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void walletPayPreparesLaunchesAndReportsSuccess() {
        WalletAppHost.installPlayServices(app);
        WalletAppHost.installWallet(app);
        startPay();
        assertTrue(await(() -> rec.product != null));
        assertEquals(1, GameServerStandIn.requests("GetGoogleWalletInfo").size());
        // A successful prepare fills the wallet activity name from the wallet info reply.
        assertEquals("com.example.wallet.PayActivity", Constant.GOOGLE_WALLET_APP_ACTIVITY);
        Map<String, String> order = GameServerStandIn.requests("CreateOrder").get(0);
        assertEquals("99", order.get("payWay"));
        assertEquals("100", order.get("payment_channel"));
        assertEquals("gem60", order.get("productId"));
        assertTrue(rec.product.getOrderNo().contains("sdk"));
        Cursor c = app.getContentResolver().query(Constant.getNotifyUri(), null, "orderId=?",
                new String[]{orderId(rec.product)}, null);
        assertTrue(c.moveToFirst());
        // A freshly created order starts in state 0 in the wallet's provider.
        assertEquals(0, c.getInt(c.getColumnIndex("orderState")));

        WALLET_MANAGER.openGoogleWallet(main, pay, rec.product, rec);
        // startedTo skips any other started activity and returns the one aimed at the wallet
        // package.
        Intent wallet = startedTo(WalletAppHost.WALLET_PACKAGE);
        assertEquals("com.example.wallet.PayActivity", wallet.getComponent().getClassName());
        Bundle extra = wallet.getBundleExtra("google_wallet_extra");
        assertEquals(rec.product.getOrderNo(), extra.getString("google_wallet_extra_order_no"));
        assertEquals("gem60", extra.getString("google_wallet_extra_product_id"));
        assertEquals(0.99, extra.getDouble("google_wallet_extra_product_amount"), 0);

        // State 1 is the one that leads to paySuccess in this test.
        walletSets(orderId(rec.product), 1);
        // checkPayState ignores orders while wallet mode is off (see the last test), so the mode
        // is switched on first.
        WALLET_MANAGER.setWalletState(true);
        WALLET_MANAGER.checkPayState(main, rec.product, rec);
        assertEquals(List.of("prepared", "launched", "paySuccess"), rec.events);
        // A final state switches wallet mode off again.
        assertFalse(WALLET_MANAGER.isWalletState());
    }

    @Test
    public void withoutTheWalletConfirmOpensTheStoreAndTheInstallGoesOnToPrepare() {
        WalletAppHost.installPlayServices(app);
        startPay();
        // Without the wallet app, prepare shows a confirm dialog and creates no order.
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm To Install", shadowOf(dialog).getTitle().toString());
        assertTrue(GameServerStandIn.requests("CreateOrder").isEmpty());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming must start observing installs, close the dialog and open the store page for
        // the wallet package.
        assertTrue(await(() -> BootObserver.INSTALL_OBSERVER.isObserved()));
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=com.example.wallet", startedTo("market:").getDataString());
        assertTrue(rec.events.isEmpty());

        WalletAppHost.installWallet(app);
        // Installing the wallet afterwards must resume the prepare by itself and then stop
        // observing installs.
        assertTrue(await(() -> rec.product != null));
        assertFalse(BootObserver.INSTALL_OBSERVER.isObserved());
        assertEquals("99", GameServerStandIn.requests("CreateOrder").get(0).get("payWay"));
        assertEquals(List.of("prepared"), rec.events);
    }

    @Test
    public void prepareFailuresReachTheListener() {
        WalletAppHost.installPlayServices(app);
        WalletAppHost.installWallet(app);
        // errorCode 0 with empty data still fails the prepare, with code 1103.
        GameServerStandIn.setReply("GetGoogleWalletInfo", "{\"errorCode\":0,\"msg\":\"success\",\"data\":\"\"}");
        startPay();
        assertTrue(await(() -> rec.events.contains("prepareFail 1103")));

        // A server error code is passed on to the listener unchanged, here 1500.
        GameServerStandIn.setReply("GetGoogleWalletInfo", "{\"errorCode\":1500,\"msg\":\"down\",\"data\":\"\"}");
        GameSdk.HUOWU_SDK.startWalletPay(main, pay, rec);
        assertTrue(await(() -> rec.events.contains("prepareFail 1500")));

        // reset drops the earlier replies, so this run gets past wallet info and fails at
        // CreateOrder with that reply's code.
        GameServerStandIn.reset();
        GameServerStandIn.setReply("CreateOrder", "{\"errorCode\":1600,\"msg\":\"no stock\",\"data\":\"\"}");
        GameSdk.HUOWU_SDK.startWalletPay(main, pay, rec);
        assertTrue(await(() -> rec.events.contains("prepareFail 1600")));
        assertEquals(1, GameServerStandIn.requests("CreateOrder").size());
        assertNull(rec.product);
        // Three prepare failures and no other callback; product stays null because no prepare
        // succeeded.
        assertEquals(3, rec.events.size());
    }

    @Test
    public void launchFailsWithoutPlayServicesOrWithoutTheWallet() {
        startMain();
        // No prepare runs in this test, so the wallet package and activity are set by hand.
        Constant.GOOGLE_WALLET_APP = WalletAppHost.WALLET_PACKAGE;
        Constant.GOOGLE_WALLET_APP_ACTIVITY = "com.example.wallet.PayActivity";
        WallerProduct product = new WallerProduct("gem60", "GP1sdk1", "60 gems");
        WalletAppHost.installWallet(app);
        // The wallet is installed but Play services is not, which gives launchFail 1105.
        WALLET_MANAGER.openGoogleWallet(main, pay, product, rec);
        shadowOf(app.getPackageManager()).removePackage(WalletAppHost.WALLET_PACKAGE);
        WalletAppHost.installPlayServices(app);
        // Now Play services is present but the wallet was removed, which gives launchFail 1101.
        WALLET_MANAGER.openGoogleWallet(main, pay, product, rec);
        assertEquals(List.of("launchFail 1105", "launchFail 1101"), rec.events);
        // Neither failed launch may start the wallet activity.
        assertNull(startedTo(WalletAppHost.WALLET_PACKAGE));
    }

    @Test
    public void payStatesFromTheWalletEndWalletModeOnlyWhenFinal() {
        startMain();
        WalletAppHost.installWallet(app);
        Constant.AUTHORITY = WalletAppHost.AUTHORITY;
        WallerProduct first = new WallerProduct("gem60", "GP1sdk1", "");
        WallerProduct second = new WallerProduct("gem60", "GP2sdk2", "");
        // Row ids 1 and 2 match the part after "sdk" in the two products' order numbers.
        for (String id : new String[]{"1", "2"}) {
            ContentValues v = new ContentValues();
            v.put("orderId", id);
            v.put("orderState", 0);
            app.getContentResolver().insert(Constant.getNotifyUri(), v);
        }

        // State 4 is not final: no callback is made and wallet mode stays on.
        walletSets("1", 4); // still paying
        WALLET_MANAGER.setWalletState(true);
        WALLET_MANAGER.checkPayState(main, first, rec);
        assertTrue(rec.events.isEmpty());
        assertTrue(WALLET_MANAGER.isWalletState());
        // State 2 gives payFail and ends wallet mode.
        walletSets("1", 2);
        WALLET_MANAGER.checkPayState(main, first, rec);
        assertEquals(List.of("payFail"), rec.events);
        assertFalse(WALLET_MANAGER.isWalletState());

        // State 3 is ignored here because wallet mode is off, then gives payCancel once the mode
        // is back on.
        walletSets("2", 3);
        WALLET_MANAGER.checkPayState(main, second, rec); // not in wallet mode
        assertEquals(List.of("payFail"), rec.events);
        WALLET_MANAGER.setWalletState(true);
        WALLET_MANAGER.checkPayState(main, second, rec);
        assertEquals(List.of("payFail", "payCancel"), rec.events);
        assertFalse(WALLET_MANAGER.isWalletState());
    }
}
