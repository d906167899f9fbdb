/*
 * Reads SDK settings from the app's manifest meta-data into an SdkParam, and keeps the CP id in a
 * static field. readMetaData() fetches the application's meta-data bundle and reads each key
 * through read(), so numbers and booleans arrive as strings. It rejects the bundle when the game
 * id, app key or server URL is empty, and only then fills the optional fields and the static CP
 * id. isZOsdklogFileExist() is a separate static check for a marker file on external storage.
 */
package com.tellarel.sdk.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * manifest中meta-data配置的SDK参数
 */
public class SdkParam {

    /** 外部存储中存在此文件时打开日志 */
    private static final String LOG_MARKER_FILE = "ZOsdklog";

    /**
     * Static, so each successful readMetaData() overwrites it for every caller; it stays empty
     * until the first success.
     */
    private static String cpId = "";

    private String gameId;
    private String appKey;
    private String channelId;
    private String country;
    private String versionName;
    private String facebookAppID;
    private String senderID;
    private boolean onLine;
    private boolean logOpen;
    private String serverUrl;

    /**
     * 读取meta-data，缺少游戏id、appKey或服务器地址时返回null
     */
    public static SdkParam readMetaData(Context context) {
        Bundle metaData;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            metaData = info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        if (metaData == null) {
            return null;
        }
        SdkParam param = new SdkParam();
        param.gameId = read(metaData, "GAME_ID");
        param.appKey = read(metaData, "APP_KEY");
        param.serverUrl = read(metaData, "SERVER_URL");
        // Optional fields are read only after this check passes.
        if (TextUtils.isEmpty(param.gameId) || TextUtils.isEmpty(param.appKey) || TextUtils.isEmpty(param.serverUrl)) {
            return null;
        }
        param.channelId = read(metaData, "CHANNEL_ID");
        param.country = read(metaData, "COUNTRY");
        param.versionName = read(metaData, "SDK_VERSION_NAME");
        param.facebookAppID = read(metaData, "com.facebook.sdk.ApplicationId");
        param.senderID = read(metaData, "SENDER_ID");
        // parseBoolean is true only for "true" in any case; "", "1" and "yes" all give false.
        param.onLine = Boolean.parseBoolean(read(metaData, "IS_ONLINE"));
        param.logOpen = Boolean.parseBoolean(read(metaData, "IS_LOG"));
        // Written only on success, so a rejected bundle leaves the previous CP id in place.
        cpId = read(metaData, "CP_ID");
        return param;
    }

    // 纯数字的值由aapt存为整数，统一按字符串读取
    private static String read(Bundle metaData, String key) {
        // A missing key gives ""; an integer value 1234 gives "1234".
        Object value = metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public static String getCpId() {
        return cpId;
    }

    /**
     * Looks for the marker file in the root of external storage on every call; the result is not
     * cached.
     */
    public static boolean isZOsdklogFileExist() {
        return new File(Environment.getExternalStorageDirectory(), LOG_MARKER_FILE).exists();
    }

    public String getGameId() {
        return gameId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCountry() {
        return country;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFacebookAppID() {
        return facebookAppID;
    }

    public String getSenderID() {
        return senderID;
    }

    public boolean isOnLine() {
        return onLine;
    }

    public boolean isLogOpen() {
        return logOpen;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Prints the static CP id along with the instance fields, and leaves out appKey.
     */
    @Override
    public String toString() {
        return "SdkParam{gameId=" + gameId + ", channelId=" + channelId + ", cpId=" + cpId
                + ", country=" + country + ", versionName=" + versionName + ", facebookAppID=" + facebookAppID
                + ", senderID=" + senderID + ", onLine=" + onLine + ", logOpen=" + logOpen
                + ", serverUrl=" + serverUrl + "}";
    }
}
