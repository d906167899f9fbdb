/*
 * Static entry points that a game calls, each forwarding to the GameSdk.HUOWU_SDK singleton. init
 * must run first with the game's Activity. Login, pay, logout and most lifecycle hooks are then
 * gated on Constant.isAllConfigOK and do nothing while configuration is incomplete, except login,
 * which restarts SdkInitializer instead. The event helpers turn string or Bundle parameters into
 * what uploadEventStatistics expects and choose a report channel type.
 */
package com.tellarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;

import com.tellarel.sdk.bean.PayParam;
import com.tellarel.sdk.bean.RoleBean;
import com.tellarel.sdk.bean.ShareParam;
import com.tellarel.sdk.bean.TrackLevelParam;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.listener.ExitListener;
import com.tellarel.sdk.listener.GetPrivacyPolicyListener;
import com.tellarel.sdk.listener.IGetLocationListener;
import com.tellarel.sdk.listener.InitListener;
import com.tellarel.sdk.listener.LoginListener;
import com.tellarel.sdk.listener.PrivacyPolicyMenuListener;
import com.tellarel.sdk.listener.ShareListener;
import com.tellarel.sdk.listener.UploadListener;
import com.tellarel.sdk.listener.ZOOMEYGetSwitchListener;
import com.tellarel.sdk.net.SdkInitializer;
import com.tellarel.sdk.pay.googlepay.GooglePayListener;
import com.tellarel.sdk.report.ReportChannelFactory;
import com.tellarel.sdk.utils.EnvelopedDataUtil;
import com.tellarel.sdk.utils.FaceBookUtil;
import com.tellarel.sdk.utils.LogUtil;

import java.util.HashMap;

public class GameCenter {

    /**
     * Log tag for the lifecycle hooks that call Log.e directly; the other methods log through
     * LogUtil.
     */
    private final static String TAG = "HWGameCenter";

    /**
     * Must run before the gated methods; it logs the Facebook key hash through FaceBookUtil.getSha
     * and then starts SDK initialisation with the listener.
     */
    public static void init(@NonNull Activity activity, InitListener initListener) {

        // 输出FaceBook密钥散列，用以测试生成Hash
        FaceBookUtil.getSha(activity.getBaseContext());
        // run the SDK initialization
        GameSdk.HUOWU_SDK.initSdk(activity, initListener);

    }

    public static void login(LoginListener loginListener) {

        // With incomplete configuration, no login happens and the listener is not called here;
        // SdkInitializer.start reruns the network setup on the activity GameSdk holds, so a later
        // login call is needed.
        if (Constant.isAllConfigOK()) {
            GameSdk.HUOWU_SDK.login(loginListener);
        } else {
            LogUtil.log("login", "CP调用登录接口时参数不齐,重新请求网络");
            // 执行网络请求
            SdkInitializer.start(GameSdk.HUOWU_SDK.getActivity());
        }
    }

    public static void pay(PayParam payParam, GooglePayListener googlePayListener) {
        // Payment is skipped, with no callback to the listener, while configuration is incomplete.
        if (Constant.isAllConfigOK()) {
            GameSdk.HUOWU_SDK.hwPay(payParam, googlePayListener);
        }
    }

    public static void logout() {
        if (Constant.isAllConfigOK()) {
            GameSdk.HUOWU_SDK.logout();
        }
    }


    /**
     * Not gated on configuration, like exit, fbShare, trackLevel and the reporting and privacy
     * calls.
     */
    public static void getSwitch(@NonNull Activity activity, final ZOOMEYGetSwitchListener callback) {

        GameSdk.HUOWU_SDK.getSwitchConfig(activity, callback);
    }

    public static void exit(ExitListener callback) {

        GameSdk.HUOWU_SDK.exit(callback);

    }

    public static void fbShare(ShareParam shareParam, ShareListener shareListener) {


        GameSdk.HUOWU_SDK.fbShare(shareParam, shareListener);

    }

    public static void trackLevel(TrackLevelParam trackLevelParam) {
        GameSdk.HUOWU_SDK.trackLevel(trackLevelParam);
    }

    /**
     * onStop forwards even when configuration is incomplete, unlike onStart and the other
     * forwarding hooks below.
     */
    public static void onStop() {
        LogUtil.log("HWSDK", "onStop");
        GameSdk.HUOWU_SDK.onStop();
    }

    public static void onStart() {
        if (Constant.isAllConfigOK()) {
            Log.e(TAG, "onStart");
            GameSdk.HUOWU_SDK.onStart();
        }
    }

    public static void onResume() {
        Log.e(TAG, "onResume");
        if (Constant.isAllConfigOK()) {
            GameSdk.HUOWU_SDK.onResume();
        }
    }

    /**
     * onRestart, onNewIntent and onBackPressed only log once configured; nothing is forwarded to
     * the SDK.
     */
    public static void onRestart() {
        if (Constant.isAllConfigOK()) {
            Log.e(TAG, "onRestart");
        }
    }

    public static void onPause() {
        if (Constant.isAllConfigOK()) {
            Log.e(TAG, "onPause");
            GameSdk.HUOWU_SDK.onPause();
        }
    }

    public static void onNewIntent(Intent intent) {
        if (Constant.isAllConfigOK()) {
            LogUtil.log("HWSDK", "onNewIntent");
        }
    }

    public static void onDestroy() {
        if (Constant.isAllConfigOK()) {
            Log.e(TAG, "onDestroy");
            GameSdk.HUOWU_SDK.onDestroy();
        }
    }

    /**
     * Only logs, with no configuration check.
     */
    public static void onCreate() {
        Log.e(TAG, "onCreate");
    }

    public static void onBackPressed() {
        if (Constant.isAllConfigOK()) {
            LogUtil.log("HWSDK", "onBackPressed");
        }
    }

    /**
     * Results are forwarded only after configuration, so activity results that arrive earlier are
     * dropped.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Constant.isAllConfigOK()) {
            LogUtil.log("HWSDK", "onActivityResult");
            GameSdk.HUOWU_SDK.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Huowu sdk 获取地理位置
     */
    public static void getCurrentLocation(Context context, IGetLocationListener getLocationListener) {
        LogUtil.log("location", "start to get current location");
        GameSdk.HUOWU_SDK.getCurrentLocation(context, getLocationListener);
    }

    /**
     * 记录角色信息
     */
    public static void recordRoleInfo(RoleBean roleBean) {
        LogUtil.log("role_info", "start to recordRoleInfo");
        GameSdk.HUOWU_SDK.recordRoleInfo(roleBean);
    }

    /**
     * 将字符串形式的事件参数转换为Bundle后上传
     *
     * @param eventName 事件名称
     * @param extraStr 事件参数
     */
    public static void uploadEventStatisticsForH5(String eventName, String extraStr) {
        // This uses the Facebook type with no callback, the same type that uploadAFEventStatistics
        // uses.
        uploadEventStatisticsForH5(eventName, extraStr, null, ReportChannelFactory.TYPE_FACEBOOK);
    }

    /**
     * 将字符串形式的事件参数转换为Bundle后上传
     *
     * @param eventName 事件名称
     * @param extraStr 事件参数
     * @param callback 上传的监听回调
     * @param type     上传类型
     */
    public static void uploadEventStatisticsForH5(String eventName, String extraStr, UploadListener callback, Integer type) {
        // The string is turned into a map by EnvelopedDataUtil.toHashMap, and each entry is copied
        // into the Bundle as a string, e.g. an entry level with value "5" becomes
        // bundle.getString("level") returning "5".
        HashMap<String, String> map = EnvelopedDataUtil.toHashMap(extraStr);
        Bundle bundle = new Bundle();
        for (String key : map.keySet()) {
            bundle.putString(key, map.get(key));
        }

        // The four-argument GameSdk overload carries the callback and the channel type chosen by
        // the caller.
        GameSdk.HUOWU_SDK.uploadEventStatistics(eventName, bundle, callback, type);
    }

    /**
     * 上传事件打点
     */
    protected static void uploadEventStatistics(String eventName) {
        // Passes a null Bundle to the public overload, which logs the same start message a second
        // time.
        LogUtil.log("event_statistics", "start to upload event_statistics");
        uploadEventStatistics(eventName, null);
    }


    /**
     * 上传事件打点
     *
     * @param bundle   事件参数
     * @param eventName 事件名称
     */
    public static void uploadEventStatistics(String eventName, Bundle bundle) {
        LogUtil.log("event_statistics", "start to upload event_statistics");
        // The two-argument GameSdk overload, with no channel type given here.
        GameSdk.HUOWU_SDK.uploadEventStatistics(eventName, bundle);
    }

    public static void uploadAFEventStatistics(String eventName, Bundle bundle) {
        LogUtil.log("event_statistics", "start to upload event_statistics");
        // Sends with ReportChannelFactory.TYPE_FACEBOOK, the same type that the two-argument
        // uploadEventStatisticsForH5 uses.
        GameSdk.HUOWU_SDK.uploadEventStatistics(eventName, bundle, ReportChannelFactory.TYPE_FACEBOOK);
    }

    /**
     * 获取隐私政策配置
     */
    public static void getPrivacyPolicy(Activity activity, GetPrivacyPolicyListener callback) {
        // The privacy calls pass the activity straight through, without a configuration check.
        GameSdk.HUOWU_SDK.getPrivacyPolicy(activity, callback);
    }

    /**
     * 显示隐私政策弹框
     */
    public static void showPrivacyPolicyByWhiteDialog(Activity activity, PrivacyPolicyMenuListener callback) {
        GameSdk.HUOWU_SDK.showPrivacyPolicyByWhiteDialog(activity, callback);
    }

}
