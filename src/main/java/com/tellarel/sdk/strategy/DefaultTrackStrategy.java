/*
 * Fallback uploader singleton whose upload always fails, logging and reporting the event name and
 * the preference key to check.
 */
package com.tellarel.sdk.strategy;

import com.tellarel.sdk.listener.UploadListener;
import com.tellarel.sdk.track.TrackUploader;
import com.tellarel.sdk.utils.LogUtil;

public class DefaultTrackStrategy extends TrackUploader {
    private DefaultTrackStrategy() {
    }

    /**
     * volatile ensures the double-checked lazy creation in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile DefaultTrackStrategy instance;

    public static DefaultTrackStrategy getInstance() {
        if (instance == null) {
            synchronized (DefaultTrackStrategy.class) {
                if (instance == null) {
                    instance = new DefaultTrackStrategy();
                }
            }
        }
        return instance;
    }

    @Override
    public void upload(UploadListener uploadListener) {
        LogUtil.log("DefaultTrackStrategy", "未找到合适的上传类型去上传" + getEventName()  +"事件，请确认当前sp文件内SharedPreferencesUtil.KEY_DATA_REPORT_TYPE的值");
        uploadListener.onFailure("未找到合适的上传类型去上传" + getEventName()  +"事件，请确认当前sp文件内SharedPreferencesUtil.KEY_DATA_REPORT_TYPE的值");
    }
}
