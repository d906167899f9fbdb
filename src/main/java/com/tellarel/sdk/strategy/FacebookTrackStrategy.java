/*
 * Singleton uploader that records the current event with the Facebook App Events logger. It is
 * created lazily with the same double-checked locking as DefaultTrackStrategy.
 */
package com.tellarel.sdk.strategy;

import android.content.Context;
import android.os.Bundle;

import com.elvishew.xlog.XLog;
import com.facebook.appevents.AppEventsLogger;
import com.tellarel.sdk.FDApplication;
import com.tellarel.sdk.listener.UploadListener;
import com.tellarel.sdk.track.TrackUploader;

public class FacebookTrackStrategy extends TrackUploader {
    private FacebookTrackStrategy() {
    }

    private static volatile FacebookTrackStrategy instance;

    public static FacebookTrackStrategy getInstance() {
        if (instance == null) {
            synchronized (FacebookTrackStrategy.class) {
                if (instance == null) {
                    instance = new FacebookTrackStrategy();
                }
            }
        }
        return instance;
    }

    @Override
    public void upload(UploadListener uploadListener) {
        // A null or empty bundle logs the bare event name; otherwise the bundle goes along as
        // event parameters.
        if (getEventBundle() != null && !getEventBundle().isEmpty()) {
            logEventWithBundle(FDApplication.getInstance().getApplicationContext(), getEventName(), getEventBundle());
        } else {
            logEvent(FDApplication.getInstance().getApplicationContext(), getEventName());
        }
    }

    @SuppressWarnings("unused")
    public static void logEvent(Context context, String eventName) {
        logEventWithBundle(context, eventName, null);
    }

    /**
     * A new AppEventsLogger is made on each call from the given context; upload passes the
     * application context.
     */
    private static void logEventWithBundle(Context context, String eventName, Bundle params) {
        XLog.v("fbTrackEventApp fbTrackEventApp val: " + eventName);
        // Null params selects the logEvent overload without parameters, which is how the public
        // logEvent reaches this method.
        if (params == null) {
            AppEventsLogger.newLogger(context).logEvent(eventName);
        } else {
            AppEventsLogger.newLogger(context).logEvent(eventName, params);
        }
    }

    @SuppressWarnings("unused")
    private static void logEventWithValue(Context context, String eventName, double val, Bundle params) {
        XLog.v("fbTrackEventApp fbTrackEventApp val: " + eventName);
        AppEventsLogger.newLogger(context).logEvent(eventName, val, params);
    }

}
