/*
 * Process-wide static state that SDK modules read and assign directly, with no synchronization. It
 * covers manifest parameters, app and device info, account storage, init check flags, UI package
 * paths and the wallet app identity; getNotifyUri uses whatever AUTHORITY holds at call time.
 */
package com.tellarel.sdk.constant;

import android.net.Uri;

import com.firedg.sp.AccountMain;
import com.firedg.sp.AccountNumberMain;
import com.google.gson.Gson;
import com.tellarel.sdk.bean.AppConfigBean;
import com.tellarel.sdk.bean.SdkParam;

/**
 * SDK全局状态，各模块读写共享
 */
public class Constant {

    /** manifest meta-data，FDApplication启动时读取 */
    public static SdkParam iParam;
    public static boolean isOnline;
    public static boolean isLog;

    // APK信息
    public static String packageName;
    public static String appName;
    public static int versionCode;
    public static String versionName;
    public static String applicationName;
    public static String imei;
    public static String androidID;
    public static String mac;

    // 账号存储
    public static AccountMain maccountMain;
    public static AccountNumberMain accountNumberMain;

    // 初始化的三项检查
    public static AppConfigBean appConfigBean;
    public static boolean isSdkParamValid;
    public static boolean isGetAppConfig;
    public static boolean isLoadUI;

    // UI包：解压目录与包名
    public static String DIST_NAME = "";
    public static String DIST_PATH = "";
    /** 页面来自本地解压的UI包 */
    public static boolean isLocal;
    public static String PayUrl = "";
    /** UI更新接口，位于UrlUtils.hostUrl()之下 */
    public static String update_api = "api/ui/update";

    /**
     * One Gson shared by all callers; Gson instances can be reused across threads.
     */
    public static final Gson gson = new Gson();

    // Google钱包应用，由GetGoogleWalletInfo下发
    public static String GOOGLE_WALLET_APP = "";
    public static String GOOGLE_WALLET_APP_ACTIVITY = "";
    public static String AUTHORITY = "";

    /**
     * 钱包应用的订单表
     */
    public static Uri getNotifyUri() {
        return Uri.parse("content://" + AUTHORITY + "/orders");
    }

    /**
     * 初始化的三项检查都已通过
     */
    public static boolean isAllConfigOK() {
        // All three flags start false, so this stays false until every check has set its flag.
        return isSdkParamValid && isGetAppConfig && isLoadUI;
    }
}
