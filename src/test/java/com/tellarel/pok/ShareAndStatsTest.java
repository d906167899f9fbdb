/*
 * Drives MainActivity's page-facing calls for Facebook sharing, level tracking, role reports and
 * event statistics. Each test checks the outcome in three places: the requests GameServerStandIn
 * recorded, the callbacks the page received, and the lines ShadowLog captured. The private helpers
 * at the end read those records: event and roles filter recorded EventReport and RoleInfoReport
 * forms, remembered reads a role's saved flag in shared preferences, and logged searches one log
 * tag. Every test calls startMain itself, and the ones that expect server-side events or role
 * reports log in or call initSDK first.
 */
package com.tellarel.pok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.tellarel.sdk.GameCenter;
import com.tellarel.sdk.listener.UploadListener;
import com.tellarel.sdk.manager.RoleManager;
import com.tellarel.sdk.utils.SharedPreferencesUtil;
import com.tellarel.standin.GameServerStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Facebook share, trackLevel, trackRoleInfo and the event statistics channels.
 */
public class ShareAndStatsTest extends AppHarness {

    /**
     * Page payload for fbShare; all five fields must reach the GetShareLink request unchanged, and
     * shareEvent and roleId reappear in the share URL that share() looks for in the Facebook
     * intent.
     */
    private static final String SHARE = "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"serverId\":\"s1\","
            + "\"shareEvent\":\"levelup\",\"shareCallinfo\":\"c1\"}";
    /**
     * The only "r1" in this text is the roleId value, so ROLE.replace("r1", "r2") changes just the
     * role id and leaves name, level and server as they are.
     */
    private static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"Ann\",\"roleLevel\":\"5\",\"serverId\":\"s1\"}";

    @Test
    public void fbShareAnsweredOkOrCancelReachesThePage() {
        startMain();
        login();
        // Answers Facebook's screen with a result bundle, which must end in fbShareSuccess and
        // never in fbShareCancel.
        share(true);
        assertTrue(awaitCallback("fbShareSuccess"));
        assertFalse(hasCallback("fbShareCancel"));
        // get(0) is the request made by this first share; joining the five fields with "|" lets
        // one assertion show them all.
        Map<String, String> f = GameServerStandIn.requests("GetShareLink").get(0);
        assertEquals("r1|Ann|s1|levelup|c1", f.get("roleId") + "|" + f.get("roleName") + "|" + f.get("serverId")
                + "|" + f.get("shareEvent") + "|" + f.get("shareCallinfo"));
        // Answers with a cancel exception instead, which must give fbShareCancel and not
        // fbShareFailure.
        share(false);
        assertTrue(awaitCallback("fbShareCancel"));
        assertFalse(hasCallback("fbShareFailure"));
        // no share link -> failure
        GameServerStandIn.setReply("GetShareLink", "{\"errorCode\":1005,\"msg\":\"no link\",\"data\":\"\"}");
        // No Facebook answer is delivered for this call; the test only waits for the failure
        // callback that follows the errorCode 1005 reply.
        main.fbShare(SHARE);
        assertTrue(awaitCallback("fbShareFailure"));
    }

    @Test
    public void trackLevelAsksForALoginFirstThenSendsTheLevelEvent() {
        startMain();
        // Before any login the call only shows the please_login_first toast.
        main.trackLevel(3);
        assertEquals(app.getString(R.string.please_login_first), lastToast());
        login();
        // After login, data_report_type must be 0, the channel whose events the server records as
        // EventReport requests; -1 is the default read when nothing is saved.
        assertTrue(await(() -> (int) SharedPreferencesUtil.getData("data_report_type", -1) == 0));
        main.trackLevel(3);
        assertTrue(await(() -> event("level_achieved") != null));
        assertEquals("3", event("level_achieved").get("level"));
        // user_id comes from the logged-in account, the same id 7 that the role report below
        // carries.
        assertEquals("7", event("level_achieved").get("user_id"));
    }

    @Test
    public void trackRoleInfoPostsARoleOnceAndRemembersItOnlyOnStatusTrue() {
        startMain();
        login();
        main.trackRoleInfo(ROLE);
        // The default reply is accepted, so the role id becomes remembered in shared preferences.
        assertTrue(await(() -> remembered("r1")));
        Map<String, String> f = roles("r1").get(0);
        assertEquals("7|Ann|s1", f.get("user_id") + "|" + f.get("role_name") + "|" + f.get("serverId"));
        main.trackRoleInfo(ROLE);
        // settle gives a possible second post time to happen, so the count below really shows that
        // a remembered role is not posted again.
        settle();
        assertEquals(1, roles("r1").size());

        // A reply whose status is false is logged as a failure and must not mark the role as
        // remembered.
        GameServerStandIn.setReply("RoleInfoReport", "{\"errorCode\":0,\"msg\":\"ok\",\"data\":{\"status\":false}}");
        main.trackRoleInfo(ROLE.replace("r1", "r2"));
        assertTrue(await(() -> logged("位置上报失败 RoleInfoReport", "")));
        // Here data is a plain string rather than an object, which takes the exception log path
        // instead of the failure one.
        GameServerStandIn.setReply("RoleInfoReport", "{\"errorCode\":0,\"msg\":\"ok\",\"data\":\"oops\"}");
        main.trackRoleInfo(ROLE.replace("r1", "r3"));
        assertTrue(await(() -> logged("位置上报异常 RoleInfoReport", "")));
        // Neither the rejected nor the malformed report may leave a saved flag.
        assertFalse(remembered("r2") || remembered("r3"));

        // a report the server accepts while no role is held
        GameServerStandIn.setReply("RoleInfoReport", "{\"errorCode\":0,\"msg\":\"ok\",\"data\":{\"status\":true}}");
        RoleManager.HW_ROLE_MANAGER.setRoleBean(null);
        RoleManager.HW_ROLE_MANAGER.postRoleInfo(7);
        // Even with no role bean to take an id from, an accepted reply must log the success
        // message together with the saved-state text.
        assertTrue(await(() -> logged("位置上报成功 RoleInfoReport", "当前该id 保存状态为true")));
    }

    @Test
    public void eventsGoThroughTheSavedOrGivenChannel() {
        startMain();
        // no channel saved yet (-1): DefaultTrackStrategy fails
        GameCenter.uploadEventStatistics("early_evt", null);
        // logged is checked directly, not through await, so the failure must be logged
        // synchronously inside uploadEventStatistics.
        assertTrue(logged("DataReporting", "上报失败 未找到合适的上传类型去上传early_evt事件"));
        // initSDK alone, without a login, is enough to save channel 0.
        main.initSDK();
        assertTrue(await(() -> (int) SharedPreferencesUtil.getData("data_report_type", -1) == 0));
        Bundle b = new Bundle();
        b.putInt("stage", 4);
        // With the channel saved, this two-argument call uses it; stage is put as an int.
        GameCenter.uploadEventStatistics("stage_clear", b);
        List<String> told = new ArrayList<>();
        // The last argument 0 names the channel explicitly; told must end up holding exactly one
        // "success", so a second or different callback fails the await.
        GameCenter.uploadEventStatisticsForH5("h5_evt", "{\"gold\":12,\"vip\":true}", new UploadListener() {
            public void onSuccess(String response) {
                told.add("success");
            }

            public void onFailure(String error) {
                told.add("failure");
            }

            public void onError(String throwable) {
                told.add("error");
            }
        }, 0);
        assertTrue(await(() -> event("stage_clear") != null && told.equals(List.of("success"))));
        // Form values arrive as strings: the int 4 becomes "4", and gameId 1001 is added although
        // the caller never passed it.
        assertEquals("4|1001", event("stage_clear").get("stage") + "|" + event("stage_clear").get("gameId"));
        // The JSON number 12 and boolean true are flattened to the form strings "12" and "true".
        assertEquals("12|true", event("h5_evt").get("gold") + "|" + event("h5_evt").get("vip"));
        // Channel 7 has no upload type, so the call fails at once with the same log as the unsaved
        // channel; the listener is null and is not needed for this check.
        GameCenter.uploadEventStatisticsForH5("h5_bad", "{\"gold\":1}", null, 7);
        assertTrue(logged("DataReporting", "上报失败 未找到合适的上传类型去上传h5_bad事件"));

        // type 1: Facebook's AppEventsLogger (its debug log shows each event it is given)
        assertTrue(await(FacebookSdk::isInitialized));
        // Debug logging stays on only around the two calls so AppEventsLogger logs them; the
        // finally block turns it off again even if a call throws.
        FacebookSdk.setIsDebugEnabled(true);
        try {
            GameCenter.uploadAFEventStatistics("af_evt", b);
            GameCenter.uploadEventStatisticsForH5("h5_fb", "{\"gold\":12}");
        } finally {
            FacebookSdk.setIsDebugEnabled(false);
        }
        // The Facebook log must show the event name it was given and the H5 value as the string
        // "12".
        assertTrue(logged("FacebookSDK.AppEvents", "\"_eventName\":\"af_evt\""));
        assertTrue(logged("FacebookSDK.AppEvents", "\"gold\":\"12\""));
        // settle lets any late upload finish, so the null checks below prove that these type 1
        // events never reach the server's EventReport.
        settle();
        assertNull(event("af_evt"));
        assertNull(event("h5_fb"));
    }

    /** fbShare from the page, then Facebook's screen answers as Facebook would. */
    private void share(boolean ok) {
        // Starts the share, then waits for the activity started for result with request code
        // 64207, skipping any other started activity.
        main.fbShare(SHARE);
        ShadowActivity sa = shadowOf(main);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Each poll drains one started activity; the one-element array keeps the match across
        // polls because the lambda cannot assign a local variable.
        assertTrue(await(() -> {
            ShadowActivity.IntentForResult next = sa.getNextStartedActivityForResult();
            if (next != null && next.requestCode == 64207) {
                started[0] = next;
            }
            return started[0] != null;
        }));
        Intent request = started[0].intent;
        assertEquals(FacebookActivity.class.getName(), request.getComponent().getClassName());
        // The extras must contain the share URL built from the server host, shareEvent "levelup"
        // and roleId r1.
        assertTrue(String.valueOf(request.getExtras()).contains(GameServerStandIn.HOST + "share/levelup?role=r1"));
        Bundle results = new Bundle();
        results.putString("post_id", "p1");
        // Both answers use RESULT_OK; success or cancel is carried inside the protocol result
        // intent, as a results bundle with post_id or as a FacebookOperationCanceledException.
        sa.receiveResult(request, Activity.RESULT_OK, ok ? NativeProtocol.createProtocolResultIntent(request, results, null)
                : NativeProtocol.createProtocolResultIntent(request, null, new FacebookOperationCanceledException()));
    }

    /**
     * Returns the first recorded EventReport form whose event_name matches, or null when none
     * does.
     */
    private Map<String, String> event(String name) {
        for (Map<String, String> f : GameServerStandIn.requests("EventReport")) {
            if (name.equals(f.get("event_name"))) {
                return f;
            }
        }
        return null;
    }

    /**
     * Collects every recorded RoleInfoReport form for the role in request order, so size() counts
     * the posts for that role.
     */
    private List<Map<String, String>> roles(String roleId) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> f : GameServerStandIn.requests("RoleInfoReport")) {
            if (roleId.equals(f.get("role_id"))) {
                list.add(f);
            }
        }
        return list;
    }

    private boolean remembered(String roleId) {
        // The flag key is "location_upload_state_" plus the role id; a role never saved reads as
        // false.
        return (boolean) SharedPreferencesUtil.getData("location_upload_state_" + roleId, false);
    }

    private boolean logged(String tag, String text) {
        // Matches by substring on any message under the tag; String.valueOf turns a null message
        // into "null" rather than throwing.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> String.valueOf(l.msg).contains(text));
    }
}
