/*
 * Covers how the page's calls initSDK, login and logout on MainActivity drive the SDK: the three
 * init checks (sdk params, app config, UI package), the login screen and its bridge, guest
 * confirmation and upgrade, the install report, and a rerun when the network returns. Progress is
 * read through the flags in Constant, the shared-preference keys dist_version, data_report_type
 * and send_app_install, the requests GameServerStandIn records, and the callback URLs the harness
 * collects. busy() treats the latest dialog still showing as the progress dialog being up.
 * firstLogin() waits for both the UI package version and the report channel before taking the
 * login screen, so later steps do not race those replies.
 */
package com.tellarel.pok;

import static com.tellarel.sdk.utils.SharedPreferencesUtil.getData;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.tellarel.sdk.activity.ContainerActivity;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.utils.SharedPreferencesUtil;
import com.tellarel.standin.GameServerStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** SDK init, login, guest, upgrade, switch and logout from the bridge. */
public class LoginTest extends AppHarness {

    /**
     * Base of the SDK's own UI pages, as opposed to the game page.
     */
    private static final String UI = GameServerStandIn.HOST + "ui/";

    @Test
    public void initOpensTheLoginPageAndItsUserComesBackAsLoginSuc() {
        startMain();
        main.initSDK();
        // The progress dialog is already up when initSDK returns.
        assertTrue(busy());
        assertTrue(awaitCallback("initSuc"));
        // init succeeds once the UI package is downloaded and unpacked, and only then
        assertTrue(new File(app.getFilesDir(), "dists/dist/index.html").isFile());
        // The login screen opens after initSuc and loads the UI package's index.html.
        ContainerActivity page = screen();
        assertTrue(urls().contains(UI + "index.html"));
        // The package version is stored and the progress dialog is closed.
        assertTrue(await(() -> "1.0.1".equals(getData("dist_version", "")) && !busy()));
        settle();
        // After settle() initSuc has been called exactly once, however many replies arrived late.
        assertEquals(1, urls().stream().filter(u -> u.startsWith("javascript:H5GameCallBack.initSuc(")).count());
        bridge(page).loginSuccess(USER);
        // loginSuc carries only uid, userName and sessionId; mobile and guest from USER are left
        // out.
        assertTrue(urls().contains("javascript:H5GameCallBack.loginSuc({\"uid\":7,\"userName\":\"ann\",\"sessionId\":\"s7\"})"));
        assertNotNull(main.findViewById(R.id.float_button));
    }

    @Test
    public void aGuestConfirmsToLogInOrDeclinesToLogOut() {
        startMain();
        // A guest gets the tourist tips dialog, and loginSuc waits for the answer.
        bridge(firstLogin()).loginSuccess(user(8, true));
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.tourist_tips), shadowOf(tips).getMessage().toString());
        assertFalse(hasCallback("loginSuc"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(awaitCallback("loginSuc"));
        // A second guest login that is declined ends in outlog and removes the float button.
        main.login();
        bridge(screen()).loginSuccess(user(8, true));
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(awaitCallback("outlog"));
        assertNull(main.findViewById(R.id.float_button));
    }

    @Test
    public void aGuestWhoLogsInUpgradesTheUserCentreSwitchesAndLogoutSaysOutlog() {
        startMain();
        bridge(firstLogin()).loginSuccess(user(8, true));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(awaitCallback("loginSuc"));
        main.login();
        // A non-guest login after a guest one is reported as accountUpgrade with the new user and
        // as a visitor_upgrade event for uid 9.
        bridge(screen()).loginSuccess(user(9, false));
        assertTrue(urls().contains("javascript:H5GameCallBack.accountUpgrade({\"uid\":9,\"userName\":\"u9\",\"sessionId\":\"s9\"})"));
        assertTrue(await(() -> GameServerStandIn.requests("EventReport").stream()
                .anyMatch(r -> "visitor_upgrade".equals(r.get("event_name")) && "9".equals(r.get("uid")))));
        main.findViewById(R.id.float_button).performClick();
        main.findViewById(R.id.float_menu_user_center).performClick();
        // switchAccount from the user centre's bridge loads usercenter.html and is passed to the
        // page as switchAccount.
        bridge(screen()).switchAccount();
        assertTrue(urls().contains(UI + "usercenter.html"));
        assertTrue(hasCallback("switchAccount"));
        main.logout();
        assertTrue(awaitCallback("outlog"));
        assertNull(main.findViewById(R.id.float_button));
    }

    @Test
    public void withSavedAccountsTheFirstPageIsIndex2ALoginWhileItIsUpIsDroppedAndClosingItFails() throws Exception {
        // Two saved account names and fristlogin set to false are the conditions under which the
        // first login page is index2.html rather than index.html.
        File accounts = new File(Environment.getExternalStorageDirectory(), ".firedg/accounts");
        accounts.getParentFile().mkdirs();
        Files.write(accounts.toPath(), "ann\nbob\n".getBytes());
        Constant.maccountMain.init();
        SharedPreferencesUtil.saveData("fristlogin", false);
        startMain();
        ContainerActivity page = firstLogin();
        assertTrue(urls().contains(UI + "index2.html"));
        // A login while the login page is up opens no second screen.
        main.login();
        settle();
        assertNull(nextScreen(main));
        // Closing the login page reports loginFail; the next login then opens index.html.
        bridge(page).close();
        assertTrue(awaitCallback("loginFail"));
        main.login();
        screen();
        assertTrue(urls().contains(UI + "index.html"));
    }

    @Test
    public void afterInitSdkAndAClosedLoginPageOneLoginOpensTheLoginPageAgain() {
        startMain();
        main.initSDK();
        // Closing the page opened by initSDK leaves the SDK able to open it again on one login
        // call.
        bridge(screen()).close();
        assertTrue(awaitCallback("loginFail"));
        main.login();
        screen();
    }

    @Test
    public void theInstallIsReportedOnceTheReportChannelIsKnownAndOnlyOnce() {
        startMain();
        main.initSDK();
        // The first init only learns the report channel (0); the install is not reported yet and
        // send_app_install stays false.
        assertTrue(await(() -> (int) getData("data_report_type", -1) == 0));
        settle();
        assertEquals(0, events("app_install"));
        assertFalse((boolean) getData("send_app_install", false));
        // The second init reports app_install once and records that it did.
        main.initSDK();
        assertTrue(await(() -> events("app_install") == 1 && (boolean) getData("send_app_install", false)));
        // A third init reports nothing more, and the report channel was asked for only once in all
        // three inits.
        main.initSDK();
        settle();
        assertEquals(1, events("app_install"));
        assertEquals(1, GameServerStandIn.requests("GetReportChannel").size());
    }

    @Test
    public void whenTheNetworkComesBackOnlyTheChecksNotPassedRunAgain() {
        // An HTML reply to uiUpdate leaves isLoadUI false while the other two checks pass.
        GameServerStandIn.setReply("uiUpdate", "<html>busy</html>");
        startMain();
        main.initSDK();
        assertTrue(await(() -> Constant.isSdkParamValid && Constant.isGetAppConfig && !busy()));
        assertFalse(Constant.isLoadUI);
        // From here uiUpdate answers normally, and request counts start afresh.
        GameServerStandIn.reset();
        // Losing and regaining the network reruns only the check not passed: one uiUpdate, with no
        // checkGameConfig or enterGameSwitch.
        network(false);
        network(true);
        assertTrue(awaitCallback("initSuc"));
        assertEquals(1, GameServerStandIn.requests("uiUpdate").size());
        assertTrue(GameServerStandIn.requests("checkGameConfig").isEmpty());
        assertTrue(GameServerStandIn.requests("enterGameSwitch").isEmpty());
    }

    @Test
    public void anUnreachableServerToastsAndClosesTheDialogWithNothingMarkedDone() {
        startMain();
        // serverUrl now points at port 1 of the loopback address, so each request fails to
        // connect.
        ReflectionHelpers.setField(Constant.iParam, "serverUrl", "http://127.0.0.1:1/");
        main.initSDK();
        assertTrue(busy());
        // Waits for the third toast and for the progress dialog to close.
        assertTrue(await(() -> ShadowToast.shownToastCount() == 3 && !busy()));
        settle();
        assertEquals(app.getString(R.string.request_failed), lastToast());
        // No check is marked done and initSuc is never called.
        assertFalse(Constant.isSdkParamValid || Constant.isGetAppConfig || Constant.isLoadUI || hasCallback("initSuc"));
    }

    @Test
    public void aWrongSignThenASwitchReplyWithoutInfoKeepTheirChecksUndone() {
        // A switch reply whose data lacks info leaves isGetAppConfig false.
        GameServerStandIn.setReply("enterGameSwitch", "{\"errorCode\":0,\"msg\":\"\",\"data\":{\"ball\":\"1\"}}");
        startMain();
        String key = Constant.iParam.getAppKey();
        // With a wrong appKey the param check fails, yet the UI package is still requested once.
        ReflectionHelpers.setField(Constant.iParam, "appKey", "f00");
        main.login();
        assertTrue(await(() -> GameServerStandIn.requests("uiUpdate").size() == 1 && !busy()));
        assertFalse(Constant.isSdkParamValid);
        ReflectionHelpers.setField(Constant.iParam, "appKey", key);
        // login while the config is incomplete runs the checks again
        main.login();
        assertTrue(await(() -> Constant.isSdkParamValid && "1.0.1".equals(getData("dist_version", "")) && !busy()));
        assertFalse(Constant.isGetAppConfig);
        assertFalse(hasCallback("initSuc"));
        assertEquals(app.getString(R.string.request_failed), lastToast());
    }

    @Test
    public void withoutNetworkInitOnlyToasts() {
        startMain();
        // No active network: init only toasts, shows no dialog and sends neither checkGameConfig
        // nor uiUpdate.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        main.initSDK();
        settle();
        assertEquals(app.getString(R.string.request_failed), lastToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(GameServerStandIn.requests("checkGameConfig").isEmpty() && GameServerStandIn.requests("uiUpdate").isEmpty());
    }

    /** The page's first login: init, then the login page once the UI package is in place. */
    private ContainerActivity firstLogin() {
        main.login();
        // Both the UI package version and the report channel must be stored before the login
        // screen is taken.
        assertTrue(await(() -> "1.0.1".equals(getData("dist_version", "")) && (int) getData("data_report_type", -1) == 0));
        return screen();
    }

    private static String user(int uid, boolean guest) {
        // userName is "u" followed by the uid, sessionId "s" followed by the uid.
        return "{\"uid\":" + uid + ",\"userName\":\"u" + uid + "\",\"sessionId\":\"s" + uid + "\",\"guest\":" + guest + "}";
    }

    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    private boolean busy() {
        // The latest dialog, if still showing, is taken to be the progress dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }

    private static long events(String name) {
        // Counts EventReport requests whose event_name matches.
        return GameServerStandIn.requests("EventReport").stream().filter(r -> name.equals(r.get("event_name"))).count();
    }

    /** The network is lost or back, as the system broadcasts it. */
    private void network(boolean up) {
        // Wi-Fi info, connected or disconnected; the active network is set to it only when up, and
        // the broadcast carries it as EXTRA_NETWORK_INFO.
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(up ? info : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        // settle() lets the receiver and any requests it starts finish.
        settle();
    }
}
