/*
 * Writes SDK log lines to Android logcat and drops all output unless Constant.isLog is true. The
 * formatting helpers build request, response and failure lines and send them at info level under
 * the HuoWuSdk tag, while e logs at error level.
 */
package com.tellarel.sdk.utils;

import android.util.Log;

import com.tellarel.sdk.constant.Constant;

import java.util.Map;

/**
 * SDK日志，仅在Constant.isLog打开时输出
 */
public class LogUtil {

    private static final String TAG = "HuoWuSdk";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (Constant.isLog) {
            // String.valueOf prints a null message as the text null.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (Constant.isLog) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    /**
     * params is printed with its toString, so a null map appears as null.
     */
    public static void logUrl(String title, String url, Map params) {
        log(TAG, title + " 请求: " + url + " 参数: " + params);
    }

    public static void logReponse(String title, String text) {
        log(TAG, title + " 响应: " + text);
    }

    /**
     * For example, code 500 with message err appears as the title, the failure word, then (500)
     * err.
     */
    public static void logReponseFail(String title, int code, String msg) {
        log(TAG, title + " 失败: (" + code + ") " + msg);
    }

    public static void logH5API(String name, String params) {
        log(TAG, "H5调用 " + name + ": " + params);
    }
}
