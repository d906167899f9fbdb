/*
 * Runs the app's MainActivity under Robolectric and drives it from lines read on standard input,
 * printing to standard output what the app shows in reply. run() starts GameServerStandIn,
 * installs the Play host, creates MainActivity and grants any permission it asks for. It then
 * calls command() and settle() for each input line. settle() idles the main looper and calls
 * report(), which prints new page loads, toasts, dialogs, started activities and finishing
 * screens. report() also records which screen waits for a result or a purchase, so that a later
 * "result" command can answer it through answer().
 */
package com.tellarel.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.tellarel.pok.MainActivity;
import com.tellarel.pok.R;
import com.tellarel.sdk.activity.ContainerActivity;
import com.tellarel.standin.GameServerStandIn;
import com.tellarel.standin.PlayBillingStandIn;
import com.tellarel.standin.PlayStoreHost;
import com.tellarel.standin.RecordingWebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the app under Robolectric, with this class doing the game page's part (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class StartExample {

    /**
     * Application context, shared by the permission grant, the Play host install and the toast
     * lookup in report().
     */
    private Application app;
    private MainActivity main;
    private PlayBillingStandIn play;
    /**
     * Open activities in start order: MainActivity first, then each ContainerActivity that
     * report() builds; report() drops a screen once it is finishing, and callPage() acts on the
     * last one.
     */
    private final List<Activity> screens = new ArrayList<>();
    /**
     * Dialogs report() has already printed, so each dialog is printed once.
     */
    private final List<Dialog> dialogsSeen = new ArrayList<>();
    /**
     * Count of shown toasts already printed; report() prints only those with an index at or past
     * this count.
     */
    private int toastsSeen;
    /**
     * Latest start-for-result found by report(), with the screen that made it in
     * pendingResultFrom; answer() consumes both.
     */
    private ShadowActivity.IntentForResult pendingResult;
    private Activity pendingResultFrom;
    /**
     * Screen that started a PlayBillingStandIn purchase; answer() serves it before any
     * pendingResult.
     */
    private Activity pendingPurchaseFrom;

    /**
     * Runs this class through JUnitCore so it can be launched as a plain program; prints the first
     * failure and exits with status 1, otherwise exits with 0.
     */
    public static void main(String[] args) {
        for (Failure failure : new JUnitCore().run(StartExample.class).getFailures()) {
            System.out.println("[example] failed: " + failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        GameServerStandIn.start();
        app = RuntimeEnvironment.getApplication();
        // The app needs network access to reach GameServerStandIn.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // no Google Play services on this device: its advertising id service does not bind
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        play = PlayStoreHost.install(app);
        // Prints on JVM shutdown, noting whether MainActivity was finishing, so the output records
        // the end of the process whatever ends it.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println("[app] "
                + (main != null && main.isFinishing() ? "MainActivity finishing, " : "") + "the process ended")));
        // setup() takes MainActivity from create through resume before any command is read.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        screens.add(main);
        System.out.println("[app] MainActivity started");
        // Joins the permissions MainActivity last requested with commas, or gives null if it
        // requested none; for example, a request for A and B gives "A,B".
        String asked = shadowOf(main).getLastRequestedPermission() == null ? null
                : String.join(",", shadowOf(main).getLastRequestedPermission().requestedPermissions);
        if (asked != null) {
            System.out.println("[app] asks for permission " + asked + ": granted");
            // Delivers the grant with request code 1001, as if the user accepted it.
            main.onRequestPermissionsResult(1001, new String[]{asked}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // Settling before the first read lets startup output print before any command runs.
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reads until end of input; blank lines are skipped and are not echoed.
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            // An exception from a command, such as a bad number or a missing view, is printed and
            // the loop goes on to the next line.
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("[example] " + e);
            }
            settle();
        }
        System.out.println("[example] end of input");
    }

    /**
     * Splits at the first space into a command word and its argument; "pay 6 coins" gives "pay"
     * and "6 coins", and a bare word gets an empty argument.
     */
    private void command(String line) throws Exception {
        String[] parts = line.split(" ", 2);
        String arg = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "initSDK": main.initSDK(); break;
            case "login": main.login(); break;
            case "logout": main.logout(); break;
            case "exit": main.exit(); break;
            case "getGameConfig": main.getGameConfig(); break;
            case "pay": main.pay(arg); break;
            case "fbShare": main.fbShare(arg); break;
            case "trackRoleInfo": main.trackRoleInfo(arg); break;
            // Integer.parseInt throws on an empty or non-numeric argument; run() catches and
            // prints the exception.
            case "trackLevel": main.trackLevel(Integer.parseInt(arg)); break;
            case "payWay": GameServerStandIn.setPayWay(Integer.parseInt(arg)); break;
            case "back": main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); break;
            case "page": callPage(arg); break;
            // "press ok" clicks the positive button; any other argument clicks the negative one.
            case "press": press("ok".equals(arg)); break;
            case "float": tapFloatItem(Integer.parseInt(arg)); break;
            case "result": answer("ok".equals(arg)); break;
            default: System.out.println("[example] unknown command");
        }
    }

    /** The open SDK screen's page calls its bridge: name, then its arguments. */
    private void callPage(String arg) throws Exception {
        // The newest screen counts as the top; only a ContainerActivity has a page to call.
        Activity top = screens.get(screens.size() - 1);
        WebView webView = top instanceof ContainerActivity ? top.findViewById(R.id.container_webview) : null;
        if (webView == null) {
            System.out.println("[example] no SDK screen is open");
            return;
        }
        // The object that ContainerActivity registered under the name SdkBridge.
        Object bridge = shadowOf(webView).getJavascriptInterface("SdkBridge");
        String[] call = arg.split(" ", 3);
        // Invokes the first public method whose name matches; overloads are not told apart.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(call[0])) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                String rest = arg.substring(call[0].length()).trim();
                // Each argument except the last takes the next word, and the last takes all that
                // remains, so a final string may hold spaces. For example, "payResult 0 paid in
                // full" on a method taking an int and a String gives 0 and "paid in full".
                for (int i = 0; i < types.length; i++) {
                    String value = i == types.length - 1 ? rest : rest.split(" ", 2)[0];
                    rest = rest.substring(Math.min(rest.length(), value.length())).trim();
                    // Only int parameters are parsed; every other parameter gets the raw string.
                    values[i] = types[i] == int.class ? Integer.parseInt(value) : value;
                }
                method.invoke(bridge, values);
                return;
            }
        }
        System.out.println("[example] the page bridge has no " + call[0]);
    }

    private void press(boolean ok) {
        // Only the most recently created dialog can be pressed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            System.out.println("[example] no dialog on screen");
        } else if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else {
            // A dialog that is not an AlertDialog has no standard buttons, so the last visible
            // non-empty text in view-tree order is clicked, whatever ok is.
            List<TextView> texts = new ArrayList<>();
            collectTexts(dialog.getWindow().getDecorView(), texts);
            texts.get(texts.size() - 1).performClick();
        }
    }

    private void tapFloatItem(int code) {
        View button = main.findViewById(R.id.float_button);
        if (button == null) {
            System.out.println("[example] no float button on screen");
            return;
        }
        // The float menu items are clicked only after the float button is clicked.
        button.performClick();
        // code indexes this array: 0 user center, 1 community, 2 customer, 3 hide, 4 messages; any
        // other value throws, and run() catches it.
        int[] items = {R.id.float_menu_user_center, R.id.float_menu_community, R.id.float_menu_customer,
                R.id.float_menu_hide, R.id.float_menu_messages};
        main.findViewById(items[code]).performClick();
    }

    /** Answers the activity that was started for a result, as it would answer. */
    private void answer(boolean ok) {
        // A pending purchase takes priority over any start-for-result.
        if (pendingPurchaseFrom != null) {
            ShadowActivity purchaseFrom = shadowOf(pendingPurchaseFrom);
            pendingPurchaseFrom = null;
            // Replies to the request code of that screen's last IntentSender request. On ok it
            // sends PlayBillingStandIn's result code and intent; otherwise it sends
            // RESULT_CANCELED with no data.
            purchaseFrom.callOnActivityResult(purchaseFrom.getLastIntentSenderRequest().requestCode,
                    ok ? play.resultCode() : Activity.RESULT_CANCELED, ok ? play.resultIntent() : null);
            return;
        }
        if (pendingResult == null) {
            System.out.println("[example] no activity waits for a result");
            return;
        }
        Intent request = pendingResult.intent;
        Intent data = null;
        int resultCode = ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        // A FacebookActivity request gets a Facebook protocol result intent: a post_id bundle on
        // ok, or a FacebookOperationCanceledException otherwise. The result code is RESULT_OK in
        // both cases, so a cancel travels inside the intent.
        if (request.getComponent() != null && FacebookActivity.class.getName().equals(request.getComponent().getClassName())) {
            Bundle results = new Bundle();
            // The current time makes each reported post id different.
            results.putString("post_id", "post-" + System.currentTimeMillis());
            data = ok ? NativeProtocol.createProtocolResultIntent(request, results, null)
                    : NativeProtocol.createProtocolResultIntent(request, null, new FacebookOperationCanceledException());
            resultCode = Activity.RESULT_OK;
        }
        ShadowActivity.IntentForResult answered = pendingResult;
        // Cleared before delivery, so a delivery that throws does not leave the request waiting
        // for a second answer.
        pendingResult = null;
        shadowOf(pendingResultFrom).receiveResult(answered.intent, resultCode, data);
    }

    /** Idles the main looper until nothing new happens for a while, printing what shows. */
    private void settle() throws InterruptedException {
        // Idles in 20 ms steps and stops once 700 ms pass with nothing new printed, or after 20 s
        // in all. For example, output at 0 ms and 300 ms ends the loop at about 1000 ms.
        long quietSince = System.currentTimeMillis();
        long deadline = quietSince + 20000;
        while (System.currentTimeMillis() - quietSince < 700 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (report()) {
                quietSince = System.currentTimeMillis();
            }
            // The sleep gives other threads time to post work to the main looper before the next
            // idle.
            Thread.sleep(20);
        }
    }

    /**
     * Prints what has changed since the last call and returns true if anything was printed or a
     * screen finished, which lets settle() restart its quiet timer.
     */
    private boolean report() {
        boolean shown = false;
        for (String url : RecordingWebView.takeUrls()) {
            System.out.println("[webview] " + url);
            shown = true;
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // Prints one line for each toast past toastsSeen and advances the count.
        for (; toastsSeen < toasts.size(); toastsSeen++, shown = true) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            List<TextView> texts = new ArrayList<>();
            // A dialog is printed only once, and only while it is showing; a shown dialog that is
            // not yet showing is checked again on a later call.
            if (!dialogsSeen.contains(dialog) && dialog.isShowing()) {
                dialogsSeen.add(dialog);
                collectTexts(dialog.getWindow().getDecorView(), texts);
            }
            if (!texts.isEmpty()) {
                StringBuilder line = new StringBuilder("[dialog]");
                for (TextView text : texts) {
                    // Buttons are bracketed, for example "[dialog] Quit? [Cancel] [OK]".
                    line.append(text instanceof android.widget.Button ? " [" + text.getText() + "]" : " " + text.getText());
                }
                System.out.println(line);
                shown = true;
            }
        }
        // Iterates over a copy, because this loop adds new screens and removes finishing ones.
        for (Activity screen : new ArrayList<>(screens)) {
            ShadowActivity.IntentForResult forResult = shadowOf(screen).getNextStartedActivityForResult();
            // A negative request code is a plain start that expects no answer.
            if (forResult != null && forResult.requestCode >= 0) {
                pendingResult = forResult;
                pendingResultFrom = screen;
            }
            Intent started;
            while ((started = shadowOf(screen).getNextStartedActivity()) != null) {
                shown = true;
                System.out.println("[activity] started: " + started + (started.getExtras() == null ? "" : " " + started.getExtras()));
                if (PlayBillingStandIn.ACTION_PURCHASE.equals(started.getAction())) {
                    pendingPurchaseFrom = screen;
                }
                // Only ContainerActivity starts are built into live activities and pushed onto
                // screens; other started intents are just printed.
                if (started.getComponent() != null && ContainerActivity.class.getName().equals(started.getComponent().getClassName())) {
                    screens.add(Robolectric.buildActivity(ContainerActivity.class, started).setup().get());
                }
            }
            // A removed screen is not checked again, so its finishing line prints once.
            if (screen.isFinishing()) {
                screens.remove(screen);
                System.out.println("[app] " + screen.getClass().getSimpleName() + " finishing");
                shown = true;
            }
        }
        return shown;
    }

    /**
     * Collects text views depth-first in child order. A visible TextView with text, Buttons
     * included, is taken without searching inside it. Visibility is checked only on the text view
     * itself, not on its parents.
     */
    private static void collectTexts(View view, List<TextView> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
