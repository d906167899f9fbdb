/*
 * Wraps caller request data in a JSON envelope with two members: "data" holds the caller's map and
 * "client" holds device and app details read at call time. Both maps pass through Constant.gson,
 * serialized and parsed back, to become JsonObjects. VestHttpClient.post uses the result as its
 * request body.
 */
package com.tellarel.sdk.net;

import android.os.Build;

import com.google.gson.JsonObject;
import com.tellarel.sdk.FDApplication;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.utils.GaidTool;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.SystemUtil;
import com.tellarel.sdk.utils.UuidSEnum;

import java.util.HashMap;
import java.util.Map;

public class RequestJsonBuilder {

    public static JsonObject buildRequestBody(Map<String, Object> reqData) {
        JsonObject jo = new JsonObject();
        try {
            // A null map becomes an empty one, so "data" is still sent as an empty object.
            if (reqData == null) {
                reqData = new HashMap<>();
            }
            // Serializing and parsing back turns arbitrary map values into a Gson tree that
            // JsonObject.add accepts.
            String reqDataJson = Constant.gson.toJson(reqData);
            JsonObject json_data = Constant.gson.fromJson(reqDataJson, JsonObject.class);
            Map<String, Object> clientData = new HashMap<>();
            clientData.put("ch", "official");//下载渠道
            clientData.put("os", "android");
            clientData.put("imei", SystemUtil.getIMEI());
            clientData.put("ver", Constant.versionCode);
            clientData.put("pkg", FDApplication.getInstance().getPackageName());//获取包名
            clientData.put("ip", SystemUtil.getLocalIpAddress());
            clientData.put("mac", SystemUtil.getAdresseMAC());
            clientData.put("gaid", GaidTool.getGaidStr(FDApplication.getInstance().getBaseContext()));
            clientData.put("fw", Build.VERSION.RELEASE);//获取系统版本
            clientData.put("model", Build.MODEL);
            // Epoch milliseconds taken when the body is built, not when it is sent.
            clientData.put("time", System.currentTimeMillis());
            clientData.put("tag", UuidSEnum.UUID.getUUID());
            String jsonClientData = Constant.gson.toJson(clientData);
            JsonObject json_client = Constant.gson.fromJson(jsonClientData, JsonObject.class);
            jo.add("data", json_data);
            jo.add("client", json_client);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.e("resultData: " + jo);
        return jo;
    }

}
