/*
 * Drives MainActivity through exit, the hardware keys, pause, resume and destroy, the float
 * button's menu and the privacy-policy calls. Each test first brings the game page up, either with
 * start() or with the switch-setting login(), which installs an enterGameSwitch reply before
 * start() so the switches reach the config the SDK fetches. Dialog contents are joined into one
 * "|"-separated string by texts() or text(), so one assertEquals checks title, message and buttons
 * together. leave() turns System.exit into a recorded status instead of an ended JVM, and
 * networkReceivers() counts NetworkChangeReceiver registrations, which lets the tests check that
 * destroy unregisters exactly once.
 */
package com.tellarel.pok;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.media.AudioManager;
import android.net.*;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.tellarel.sdk.GameCenter;
import com.tellarel.sdk.GameSdk;
import com.tellarel.sdk.activity.ContainerActivity;
import com.tellarel.sdk.bean.PrivacyPolicy;
import com.tellarel.sdk.listener.GetPrivacyPolicyListener;
import com.tellarel.sdk.manager.PrivacyPolicyManager;
import com.tellarel.sdk.network.NetworkChangeReceiver;
import com.tellarel.sdk.view.FloatButton;
import com.tellarel.standin.GameServerStandIn;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.File;
import java.security.Permission;
import java.util.*;

/** Exit, keys, lifecycle, the float button's menu, the privacy policy. */
public class ExitAndMenuTest extends AppHarness {

    /**
     * Title, message, positive and negative button text of the exit dialog, in the order texts()
     * joins them.
     */
    private static final String EXIT = "Exit game|Do you want to leave the game?|Leave|Stay";
    /**
     * Title, then foreword and content joined by a newline; one string serves for the fetched
     * policy and for both kinds of policy dialog.
     */
    private static final String POLICY = "Privacy Policy|Please read our privacy policy.\nWe keep only what the game needs.";
    /**
     * Indexed by tap(); index 3 is the hide item, which opens no page, so the pages array in
     * floatMenuOpensItsPagesAndHidesTheButton has an empty entry there.
     */
    private static final int[] ITEMS = {R.id.float_menu_user_center, R.id.float_menu_community,
            R.id.float_menu_customer, R.id.float_menu_hide, R.id.float_menu_messages};

    @Test
    public void exitDialogLeaveFinishesTheGameStayDoesNothing() {
        start();
        main.exit();
        AlertDialog stay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(EXIT, texts(stay));
        // Stay must not reach System.exit, so leave() returns its starting -1 and the activity is
        // not finishing.
        assertEquals(-1, leave(() -> stay.getButton(BUTTON_NEGATIVE).performClick()));
        assertFalse(main.isFinishing());

        main.exit();
        // A new exit() builds a new dialog; getLatestAlertDialog now gives that one, not the
        // dialog already answered.
        AlertDialog go = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(0, leave(() -> go.getButton(BUTTON_POSITIVE).performClick()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitWithoutNetworkDoesNothingAndWithSwClose1OpensTheExitPage() {
        // Arguments are msgball, community, customer and sw_close; sw_close "1" is the setting
        // under which exit opens the exit page instead of the dialog.
        login("1", "1", "1", "1");
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Kept so that the connection can be restored after the offline check.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        main.exit();
        // With no active network exit shows no dialog and starts no screen.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(nextScreen(main));

        shadowOf(cm).setActiveNetworkInfo(network);
        main.exit();
        ContainerActivity page = nextScreen(main);
        assertTrue(web(page).getLastLoadedUrl().endsWith("/exit.html"));
        // The exit page's own bridge ends the game with status 0.
        assertEquals(0, leave(() -> bridge(page).exitGame()));
        assertTrue(main.isFinishing());
        main.onDestroy(); // exit() unregistered the network receiver: no second unregister
        assertEquals(0, networkReceivers());
    }

    @Test
    public void backKeyAsksToExitVolumeKeysStepMusic() {
        start();
        AudioManager audio = main.getSystemService(AudioManager.class);
        // Starting at 5: one volume-down gives 4, two volume-ups then give 6; key() also asserts
        // that each key was consumed.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(KeyEvent.KEYCODE_VOLUME_UP);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(EXIT, texts(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void onBackPressedGoesBackElseFinishes() {
        start();
        // The game view is cast to the platform WebView so Robolectric's shadow can be given a
        // back history.
        ShadowWebView web = shadowOf((android.webkit.WebView) main.mWebView.getView());
        // Two entries let the first back press go back; after that one goBack the shadow keeps a
        // single entry, so the second press has nowhere to go and finishes.
        web.pushEntryToHistory(GameServerStandIn.HOST + "game/index.html");
        web.pushEntryToHistory(GameServerStandIn.HOST + "game/level2.html");
        main.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        // Finishing by back also destroys the WebView, and the activity drops its reference.
        assertTrue(main.isFinishing() && web.wasDestroyCalled());
        assertNull(main.mWebView);
    }

    @Test
    public void pauseAndResumeHideAndShowTheFloatButtonDestroyCleansUp() throws Exception {
        // msgball is "0" here; the unread dot starts hidden and only turns visible some time after
        // resume, hence the await.
        login("0", "1", "1", "0");
        View dot = main.findViewById(R.id.float_unread_dot);
        assertTrue(FloatButton.isShowing());
        assertEquals(View.GONE, dot.getVisibility());
        main.onPause();
        assertFalse(FloatButton.isShowing());
        main.onResume();
        assertTrue(FloatButton.isShowing());
        assertTrue(await(() -> dot.getVisibility() == View.VISIBLE));

        // A file placed in the cache directory shows whether onDestroy clears that directory.
        File cached = new File(app.getCacheDir(), "page.cache");
        assertTrue(cached.createNewFile());
        // Login registered exactly one NetworkChangeReceiver, which onDestroy must remove.
        assertEquals(1, networkReceivers());
        main.onDestroy();
        assertFalse(cached.exists());
        assertNull(main.mWebView);
        assertEquals(0, networkReceivers());
        GameSdk.HUOWU_SDK.onDestroy(); // no second unregister
        // The float button is gone from the activity's view tree after both destroys.
        assertNull(main.findViewById(R.id.float_button));
    }

    @Test
    public void floatMenuOpensItsPagesAndHidesTheButton() {
        login("1", "1", "1", "0");
        // Page names follow ITEMS; the loop skips index 3, the hide item.
        String[] pages = {"usercenter", "community", "customer", "", "message"};
        for (int i : new int[]{0, 1, 2, 4}) {
            tap(i);
            // Each menu item starts one SDK screen whose page file matches the item.
            assertTrue(web(nextScreen(main)).getLastLoadedUrl().endsWith("/" + pages[i] + ".html"));
        }
        tap(3);
        assertNull(main.findViewById(R.id.float_button));
    }

    @Test
    public void floatMenuItemsSwitchedOffShowComingSoon() {
        // With community, customer and messages switched off, these three items toast instead of
        // opening a page; the user centre item is left out.
        login("0", "0", "0", "0");
        for (int i : new int[]{1, 2, 4}) {
            // The count is taken before each tap so that the toast of an earlier round cannot
            // satisfy the wait.
            int toasts = ShadowToast.shownToastCount();
            tap(i);
            assertTrue(await(() -> ShadowToast.shownToastCount() == toasts + 1 && "Coming soon".equals(lastToast())));
            assertNull(nextScreen(main));
        }
    }

    @Test
    public void privacyPolicyFetchedAndShownUntilOkPressed() {
        start();
        List<Object> got = new ArrayList<>();
        GetPrivacyPolicyListener listener = new GetPrivacyPolicyListener() {
            public void getPrivacyPolicySuccess(PrivacyPolicy policy) {
                got.add(policy);
            }

            public void getPrivacyPolicyFail(int errorCode, String errorMsg) {
                got.add(errorCode);
            }
        };
        // Three fetches: null keeps the default reply, which yields a full policy; data as an
        // empty string then fails with 2004, and an object without a title fails with 2001.
        for (String data : new String[]{null, "\"\"", "{\"foreword\":\"no title\"}"}) {
            if (data != null) {
                GameServerStandIn.setReply("GetPrivacyPolicyInfo", "{\"errorCode\":0,\"data\":" + data + "}");
            }
            // Each round waits for exactly one more callback, so every reply is matched to its own
            // fetch.
            int n = got.size() + 1;
            GameCenter.getPrivacyPolicy(main, listener);
            assertTrue(await(() -> got.size() == n));
        }
        PrivacyPolicy policy = (PrivacyPolicy) got.get(0);
        assertEquals(POLICY, policy.getTitle() + "|" + policy.getForeword() + "\n" + policy.getContent());
        assertEquals(Arrays.asList(2004, 2001), got.subList(1, 3));
        // Restores the default reply so the dialogs below fetch the full policy.
        GameServerStandIn.reset();

        List<PrivacyPolicy> okPressed = new ArrayList<>();
        for (int shown = 1; shown <= 2; shown++) { // again while OK is not pressed
            GameCenter.showPrivacyPolicyByWhiteDialog(main, okPressed::add);
            int n = shown;
            // Each call while OK is still unpressed adds one shown dialog, so after round n there
            // are n.
            assertTrue(await(() -> ShadowDialog.getShownDialogs().size() == n));
        }
        Dialog white = ShadowDialog.getLatestDialog();
        assertEquals(POLICY, text(white, R.id.commom_dialog_title) + "|" + text(white, R.id.commom_dialog_content));
        // OK hands the policy to the listener once.
        white.findViewById(R.id.commom_dialog_confirm).performClick();
        assertEquals(1, okPressed.size());
        GameCenter.showPrivacyPolicyByWhiteDialog(main, okPressed::add);
        // After OK the white dialog still fetches, making the third GetPrivacyPolicyInfo request,
        // but settle() below lets its reply land and the count stays at two.
        assertTrue(await(() -> GameServerStandIn.requests("GetPrivacyPolicyInfo").size() == 3));
        settle();
        // showNativeDialog also shows nothing once OK was pressed.
        PrivacyPolicyManager.showNativeDialog(main, policy, okPressed::add);
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // Clearing the shown flag lets the native dialog appear again.
        PrivacyPolicyManager.setPPDialogHasShow(false);
        PrivacyPolicyManager.showNativeDialog(main, policy, okPressed::add);
        AlertDialog pp = ShadowAlertDialog.getLatestAlertDialog();
        // The native dialog has only an OK button, hence the empty negative text after the last
        // "|".
        assertEquals(POLICY + "|OK|", texts(pp));
        pp.getButton(BUTTON_POSITIVE).performClick();
        // Idles so that the listener posted by the click runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener receives the same policy object that was passed in.
        assertSame(policy, okPressed.get(1));
        PrivacyPolicyManager.showNativeDialog(main, policy, okPressed::add);
        // Once OK is pressed again, a further call builds no new dialog.
        assertSame(pp, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void currentLocationAlwaysFails() {
        List<Integer> codes = new ArrayList<>();
        // The result is checked without waiting, so the listener runs within the call and receives
        // -1.
        GameCenter.getCurrentLocation(app, (code, info) -> codes.add(code));
        assertEquals(Arrays.asList(-1), codes);
    }

    /** MainActivity, its game page loaded (no reply left on its way). */
    private void start() {
        startMain();
        // Ready once the game's index page URL has been loaded.
        assertTrue(await(() -> urls().contains(GameServerStandIn.HOST + "game/index.html")));
    }

    /** Logs in as the page does, with these app config switches. */
    private void login(String msgball, String community, String customer, String swClose) {
        // ball is always "1" so the float button exists; the other four switches come from the
        // arguments.
        GameServerStandIn.setReply("enterGameSwitch", String.format("{\"errorCode\":0,\"data\":{\"info\":"
                + "{\"ball\":\"1\",\"msgball\":\"%s\",\"community\":\"%s\",\"customer\":\"%s\",\"sw_close\":\"%s\"}}}",
                msgball, community, customer, swClose));
        start();
        login();
    }

    private static ShadowWebView web(ContainerActivity page) {
        return shadowOf((android.webkit.WebView) page.findViewById(R.id.container_webview));
    }

    /** Runs the action with System.exit blocked: the status the app asked to exit with, else -1. */
    private int leave(Runnable action) {
        // An array so that the anonymous SecurityManager can write the status.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Left empty so that every other permission check passes; only exit is intercepted.
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops System.exit; the exception is caught below.
                throw new SecurityException("exit");
            }
        });
        try {
            action.run();
            // Idles inside the try so that work posted by the action, which may call System.exit,
            // runs while the manager is installed.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (SecurityException exited) { // the process would end here
        } finally {
            // Removed in finally, so later tests, and JUnit itself, can exit normally even if the
            // action failed.
            System.setSecurityManager(null);
        }
        return status[0];
    }

    private void key(int code) {
        // Both the key handling and the return value matter: true means the activity consumed the
        // key.
        assertTrue(main.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
    }

    private void tap(int item) {
        // The float button is clicked first so that the menu item is shown to be clicked.
        main.findViewById(R.id.float_button).performClick();
        main.findViewById(ITEMS[item]).performClick();
    }



    private long networkReceivers() {
        // Counts only NetworkChangeReceiver instances among the receivers for the connectivity
        // broadcast, so other receivers do not affect the result.
        return shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).stream()
                .filter(r -> r instanceof NetworkChangeReceiver).count();
    }

    private static String texts(AlertDialog d) {
        // Title and message come from the shadow; button text comes from the real buttons.
        return shadowOf(d).getTitle() + "|" + shadowOf(d).getMessage() + "|" + d.getButton(BUTTON_POSITIVE).getText()
                + "|" + d.getButton(BUTTON_NEGATIVE).getText();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
