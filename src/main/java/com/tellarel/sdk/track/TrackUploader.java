/*
 * Acts as its own report channel: send stores the event on this instance and returns it, so a
 * subclass's upload reads the most recent name and bundle.
 */
package com.tellarel.sdk.track;

import android.os.Bundle;

import com.tellarel.sdk.listener.UploadListener;
import com.tellarel.sdk.report.ReportChannel;

/**
 * 持有一个事件的名称与参数，由子类上传
 */
public abstract class TrackUploader implements ReportChannel {

    private String eventName;
    private Bundle eventBundle;

    @Override
    public TrackUploader send(String eventName, Bundle bundle) {
        // Overwrites any earlier event, so a shared instance keeps only the last one sent.
        this.eventName = eventName;
        this.eventBundle = bundle;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public Bundle getEventBundle() {
        return eventBundle;
    }

    public abstract void upload(UploadListener uploadListener);
}
