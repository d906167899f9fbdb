/*
 * Reports analytics events to AppsFlyer and Facebook, and each call also writes a log line.
 */
package com.tellarel.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.tellarel.sdk.FDApplication;

import java.util.HashMap;

/**
 * AppsFlyer与Facebook事件
 */
public class TrackEventUtil {

    public static void trackEventApp(String eventName) {
        LogUtil.log("TrackEventUtil", "AppsFlyer事件: " + eventName);
        // Sent with an empty value map, so only the event name is reported; it uses the
        // application instance rather than a caller's context.
        AppsFlyerLib.getInstance().trackEvent(FDApplication.getInstance(), eventName, new HashMap<String, Object>());
    }

    public static void fbTrackEventApp(Context context, String eventName, double value, Bundle params) {
        LogUtil.log("TrackEventUtil", "Facebook事件: " + eventName + " " + value);
        // A new logger is created for every event; value and params are passed unchanged to
        // logEvent.
        AppEventsLogger.newLogger(context).logEvent(eventName, value, params);
    }
}
