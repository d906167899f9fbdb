/*
 * Builds an AppConfigBean from the info object of a server reply by reading five switch fields as
 * strings.
 */
package com.tellarel.sdk.utils;

import com.tellarel.sdk.bean.AppConfigBean;
import com.tellarel.sdk.bean.SdkParam;

import org.json.JSONObject;

/**
 * 解析服务器下发的配置
 */
public class JsonUtil {

    /**
     * enterGameSwitch应答中的info
     */
    public static AppConfigBean parseAppConfigBean(JSONObject info, SdkParam param) {
        // param may be null; it is only used for this log line.
        LogUtil.log("JsonUtil", "应用配置(" + (param == null ? "" : param.getGameId()) + "): " + info);
        // Each switch missing from info defaults to "0", and optString turns non-string values
        // such as numbers into their text form.
        return new AppConfigBean(info.optString("ball", "0"),
                info.optString("msgball", "0"),
                info.optString("community", "0"),
                info.optString("customer", "0"),
                info.optString("sw_close", "0"));
    }
}
