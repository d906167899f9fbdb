/*
 * Maps a report type code to a channel. Server reporting gets a fresh request on every call, while
 * Facebook and any unknown value reuse singleton instances.
 */
package com.tellarel.sdk.report;

import com.tellarel.sdk.strategy.AbsTrackRequest;
import com.tellarel.sdk.strategy.DefaultTrackStrategy;
import com.tellarel.sdk.strategy.FacebookTrackStrategy;

import java.util.Map;

/**
 * 按data_report_type选择上报渠道
 */
public class ReportChannelFactory {

    public static final int TYPE_SERVER = 0;
    public static final int TYPE_FACEBOOK = 1;

    public static ReportChannel createChannel(int type) {
        switch (type) {
            case TYPE_SERVER:
                // A new anonymous request is built on each call, named EventReport, and its
                // fillParams adds no extra parameters.
                return new AbsTrackRequest("EventReport") {
                    @Override
                    protected void fillParams(Map<String, String> params) {
                    }
                };
            case TYPE_FACEBOOK:
                return FacebookTrackStrategy.getInstance();
            default:
                return DefaultTrackStrategy.getInstance();
        }
    }
}
