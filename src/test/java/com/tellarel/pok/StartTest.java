/*
 * Covers how MainActivity starts up: it asks for storage permission only on the first run, then
 * requests Getgameurl and loads the game page. A vest result makes it open a ContainerActivity
 * page and finish instead. The tests also check the getGameConfig answer passed to the page as a
 * javascript: URL, and that HttpPostTask delivers success and failure on the main thread. Each
 * test builds its own activity through Robolectric or startMain.
 */
package com.tellarel.pok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.tellarel.sdk.activity.ContainerActivity;
import com.tellarel.sdk.listener.HttpListener;
import com.tellarel.sdk.net.HttpPostTask;
import com.tellarel.standin.GameServerStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: permission once, vest switch, game URL; the vest URL start; getGameConfig;
 * the raw POST task.
 */
public class StartTest extends AppHarness {

    /**
     * The page URL that must be loaded once the start gets past the permission step.
     */
    private static final String GAME_URL = "http://127.0.0.1:18765/game/index.html";

    @Test
    public void firstRunAsksPermissionThenLoadsTheGameUrlAndALaterRunDoesNotAsk() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first run must request WRITE_EXTERNAL_STORAGE and make no vest request until the
        // answer comes.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(GameServerStandIn.requests("vest").isEmpty());
        // Grant result 0 is PackageManager.PERMISSION_GRANTED; the answer must lead to exactly one
        // Getgameurl request and the game page load.
        first.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertTrue(await(() -> urls().contains(GAME_URL)));
        assertEquals(1, GameServerStandIn.requests("Getgameurl").size());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second activity in the same app asks for nothing, yet still makes its own Getgameurl
        // request, for two in all.
        assertNull(shadowOf(second).getLastRequestedPermission());
        assertTrue(await(() -> GameServerStandIn.requests("Getgameurl").size() == 2));
    }

    @Test
    public void aVestUrlOpensThatPageAndFinishesTheGame() {
        GameServerStandIn.setVestResult("http://127.0.0.1:18765/ui/community.html");
        startMain();
        // The vest URL must make the game activity finish and start ContainerActivity with that
        // URL in the webUrl extra.
        assertTrue(await(() -> main.isFinishing()));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ContainerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18765/ui/community.html", page.getStringExtra("webUrl"));
    }

    @Test
    public void getGameConfigAnswersThePageThroughAJavascriptInterface() throws Exception {
        startMain();
        // the WebView only lets the page call methods that carry the annotation
        assertNotNull(MainActivity.class.getMethod("getGameConfig").getAnnotation(JavascriptInterface.class));
        main.getGameConfig();
        // The answer is a javascript: URL that calls H5GameCallBack.getGameConfig with the game id
        // and package name as JSON.
        assertTrue(urls().contains("javascript:H5GameCallBack.getGameConfig({\"gameId\":\"1001\",\"pkgName\":\"com.tellarel.pok\"})"));
    }

    @Test
    public void theRawPostTaskAnswersOnceOnTheMainThread() {
        List<String> got = new ArrayList<>();
        HttpListener listener = new HttpListener() {
            public void succeed(String text) {
                got.add("succeed " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            public void fail(String text) {
                got.add("fail " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        new HttpPostTask(GameServerStandIn.HOST + "api/features", "method=checkGameConfig", listener).execute();
        new HttpPostTask("http://127.0.0.1:1/", "", listener).execute();
        assertTrue(await(() -> got.size() >= 2));
        // settle after at least two answers lets a duplicate callback show up; the exact list also
        // requires each callback to say true, meaning it ran on the main looper.
        settle();
        assertEquals(List.of("succeed true", "fail true"), got);
    }
}
