/*
 * Callers send an event and then call upload on the returned uploader to transmit it.
 */
package com.tellarel.sdk.report;

import android.os.Bundle;

import com.tellarel.sdk.track.TrackUploader;

/**
 * 统计上报渠道：send返回上传该事件的TrackUploader
 */
public interface ReportChannel {
    TrackUploader send(String eventName, Bundle bundle);
}
