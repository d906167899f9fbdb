package com.tellarel.pok;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.tellarel.sdk.GameSdk;
import com.tellarel.sdk.activity.ContainerActivity;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.manager.LogIOManager;
import com.tellarel.sdk.net.SdkInitializer;
import com.tellarel.sdk.view.FloatButton;
import com.tellarel.standin.GameServerStandIn;
import com.tellarel.standin.RecordingWebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the server stand-in; the test does the game page's part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class AppHarness {

    protected static final String USER = "{\"uid\":7,\"userName\":\"ann\",\"sessionId\":\"s7\",\"mobile\":\"555\",\"guest\":false}";

    protected Application app;
    protected MainActivity main;
    private final List<String> urls = new ArrayList<>();

    @Before
    public void startHarness() {
        GameServerStandIn.start();
        GameServerStandIn.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // no Google Play services on this device: its advertising id service does not bind
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // The SDK keeps its state in statics and enum singletons, which outlive one test.
        Constant.isSdkParamValid = false;
        Constant.isGetAppConfig = false;
        Constant.isLoadUI = false;
        Constant.appConfigBean = null;
        ReflectionHelpers.setStaticField(SdkInitializer.class, "progressShowing", false);
        ReflectionHelpers.setField(GameSdk.HUOWU_SDK, "mHwUser", null);
        ReflectionHelpers.setField(GameSdk.HUOWU_SDK, "mReceiverTag", false);
        ReflectionHelpers.setField(GameSdk.HUOWU_SDK, "mNetworkConnectChangedReceiver", null);
        ReflectionHelpers.setField(GameSdk.HUOWU_SDK, "mHwExitListener", null);
        ReflectionHelpers.setField(LogIOManager.LOGIO_MANAGER, "mLoginCount", 0);
        LogIOManager.LOGIO_MANAGER.setShowingLoginUI(false);
        FloatButton.close();
        RecordingWebView.takeUrls();
    }

    /** MainActivity as the launcher starts it, the storage permission granted when asked. */
    protected MainActivity startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (shadowOf(main).getLastRequestedPermission() != null) {
            main.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
        return main;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    protected boolean await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    /** Idles for a while so that late replies arrive too. */
    protected void settle() {
        long end = System.currentTimeMillis() + 600;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Every URL the WebViews were given so far, oldest first. */
    protected List<String> urls() {
        urls.addAll(RecordingWebView.takeUrls());
        return urls;
    }

    /** Waits for a game page callback, e.g. "loginSuc". */
    protected boolean awaitCallback(String name) {
        return await(() -> hasCallback(name));
    }

    protected boolean hasCallback(String name) {
        for (String url : urls()) {
            if (url.startsWith("javascript:H5GameCallBack." + name + "(")) {
                return true;
            }
        }
        return false;
    }

    protected String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next SDK screen that was started, created as the system would. */
    protected ContainerActivity nextScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null
                || !ContainerActivity.class.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent == null ? null : Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    /** Waits for the next SDK screen. */
    protected ContainerActivity screen() {
        ContainerActivity[] screen = new ContainerActivity[1];
        assertTrue(await(() -> (screen[0] = nextScreen(main)) != null));
        return screen[0];
    }

    /** The bridge that the SDK screen gives its page. */
    protected static ContainerActivity.SdkBridge bridge(ContainerActivity screen) {
        WebView webView = screen.findViewById(R.id.container_webview);
        return (ContainerActivity.SdkBridge) shadowOf(webView).getJavascriptInterface("SdkBridge");
    }

    /** initSDK from the page, then the login page reports USER. */
    protected void login() {
        main.initSDK();
        bridge(screen()).loginSuccess(USER);
        assertTrue(awaitCallback("loginSuc"));
    }
}
