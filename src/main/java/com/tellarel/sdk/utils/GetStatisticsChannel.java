/*
 * Fetches the statistics report channel from the server when the caller has none and saves it in
 * shared preferences under data_report_type. getChannel posts a request only when passed -1. The
 * reply's integer type is saved, and parse errors are routed into the same logging path as request
 * failures.
 */
package com.tellarel.sdk.utils;

import com.tellarel.sdk.FDApplication;
import com.tellarel.sdk.constant.NetErrorEnum;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计渠道：未保存时向服务器获取并保存为data_report_type
 */
public class GetStatisticsChannel {

    /**
     * The single instance, created eagerly and returned by getInstall.
     */
    private static final GetStatisticsChannel INSTANCE = new GetStatisticsChannel();

    public static GetStatisticsChannel getInstall() {
        return INSTANCE;
    }

    public void getChannel(int type) {
        // -1 means no channel is stored yet; any other value is only logged and no request is
        // sent.
        if (type != -1) {
            LogUtil.log("GetStatisticsChannel", "已有统计渠道 " + type);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The public-key entries go in first, so method, put after them, wins if a key collides.
        EnvelopedDataUtil.addPublicKeys(FDApplication.getInstance(), params);
        params.put("method", "GetReportChannel");
        String url = UrlUtils.featuresApiUrl();
        LogUtil.logUrl("获取统计渠道", url, params);
        HttpManager.HW_HTTP_MANAGER.post(url, params, new IHttpCallback() {
            @Override
            public void onResponseDataBack(String data) {
                try {
                    // Throws JSONException when data is not an object or has no type convertible
                    // to int; in that case nothing is saved.
                    int channel = new JSONObject(data).getInt("type");
                    // Stored through saveData as an Integer, e.g. type 2 goes to putInt, so it
                    // must be read back with an Integer default such as -1.
                    SharedPreferencesUtil.saveData("data_report_type", channel);
                    LogUtil.logReponse("获取统计渠道", data);
                } catch (JSONException e) {
                    // Parse errors reuse the failure callback, so they are logged like network
                    // failures.
                    onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), e.getMessage());
                }
            }

            @Override
            public void onResponseDataEmpty(String data) {
                // An empty reply is only logged; nothing is saved, so the next getChannel(-1) asks
                // again.
                LogUtil.logReponse("获取统计渠道", data);
            }

            @Override
            public void onRequestFail(int errorCode, String errorMessage) {
                LogUtil.logReponseFail("获取统计渠道", errorCode, errorMessage);
            }
        });
    }
}
