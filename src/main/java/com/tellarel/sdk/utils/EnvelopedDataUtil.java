/*
 * Builds the shared request envelope: common parameters, a signature over a parameter map, and
 * conversion of JSON replies into string maps. publicValues is the single source for both the Map
 * and Bundle forms, and every value passes through str, so nulls become empty strings. refreshMsg
 * combines these with HttpManager to update the floating button's unread dot.
 */
package com.tellarel.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.tellarel.sdk.FDApplication;
import com.tellarel.sdk.GameSdk;
import com.tellarel.sdk.UserInfo;
import com.tellarel.sdk.bean.SdkParam;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.manager.HttpManager;
import com.tellarel.sdk.view.FloatButton;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求公共参数、签名与JSON转换
 */
public class EnvelopedDataUtil {

    private static final String TAG = "EnvelopedDataUtil";

    /**
     * 公共参数：游戏、渠道、包、版本、设备标识，持有用户时加上user_id和sessionId
     */
    public static void addPublicKeys(Context context, Map<String, String> map) {
        // putAll overwrites any caller entry with the same key, so call this before adding
        // request-specific fields such as method.
        map.putAll(publicValues(context));
    }

    /**
     * 与addPublicKeys相同的公共参数，以字符串放入Bundle
     */
    public static void splicePulicParams(Context context, Bundle bundle) {
        for (Map.Entry<String, String> entry : publicValues(context).entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
    }

    private static Map<String, String> publicValues(Context context) {
        // A null iParam leaves gameId, channelId, sdkVersion and country empty instead of
        // throwing, so this works before SDK parameters are set.
        SdkParam param = Constant.iParam;
        Map<String, String> values = new LinkedHashMap<>();
        values.put("gameId", param == null ? "" : str(param.getGameId()));
        values.put("channelId", param == null ? "" : str(param.getChannelId()));
        values.put("cpId", str(SdkParam.getCpId()));
        values.put("packageName", str(context.getPackageName()));
        values.put("versionCode", String.valueOf(Constant.versionCode));
        values.put("versionName", str(Constant.versionName));
        values.put("sdkVersion", param == null ? "" : str(param.getVersionName()));
        values.put("imei", str(Constant.imei));
        values.put("androidId", str(Constant.androidID));
        values.put("gaid", str(GaidTool.getGaidStr(context)));
        values.put("uuid", UuidSEnum.UUID.getUUID());
        values.put("country", param == null ? "" : str(param.getCountry()));
        UserInfo user = GameSdk.HUOWU_SDK.getUser();
        // user_id and sessionId are added only while GameSdk holds a user; without one these keys
        // are absent rather than empty.
        if (user != null) {
            values.put("user_id", String.valueOf(user.getUid()));
            values.put("sessionId", str(user.getSessionId()));
        }
        return values;
    }

    /**
     * MD5( 除sign外所有字段按key排序的"k=v"以"&"连接 + "&key=" + appKey )
     */
    public static String sign(Map<String, String> map, String appKey) {
        StringBuilder builder = new StringBuilder();
        // TreeMap sorts keys in natural String order, so the order of the caller's map does not
        // change the signature. For example, {b=2, a=1, sign=x} with appKey K hashes
        // "a=1&b=2&key=K", and a null value contributes an empty string.
        for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                builder.append(entry.getKey()).append('=').append(str(entry.getValue())).append('&');
            }
        }
        return MD5Util.getMD5(builder.append("key=").append(appKey).toString());
    }

    /**
     * JSON对象转为字符串值的Map，空或非法JSON得到空Map
     */
    public static HashMap<String, String> toHashMap(String json) {
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // A JSON null becomes an empty string rather than the text "null", and nested
                // objects or arrays become their JSON text through optString.
                map.put(key, object.isNull(key) ? "" : object.optString(key));
            }
        } catch (JSONException | NullPointerException e) {
            // Keys are read only after parsing succeeds, so a parse failure always returns the
            // empty map.
            LogUtil.log(TAG, "toHashMap: " + e.getMessage());
        }
        return map;
    }

    /**
     * 下单时AppsFlyer统计需要的字段
     */
    public static void addAppsFlyerKeys(Activity activity, Map<String, String> map) {
        // Null AppsFlyer lookups become empty strings through str, so none of these entries holds
        // null.
        map.put("appsflyerUid", str(AppsFlyerLib.getInstance().getAppsFlyerUID(activity)));
        map.put("appsflyerDevKey", "YOUR_APPSFLYER_DEV_KEY");
        map.put("appleId", str(activity.getPackageName()));
        map.put("appsflyerIde", str(AppsFlyerProperties.getInstance().getString("advertiserId")));
    }

    /**
     * 查询未读消息，有未读时显示浮窗红点
     */
    public static void refreshMsg(Activity activity) {
        Map<String, String> map = new HashMap<>();
        // Falls back to the application context when no Activity is given, since the public values
        // need only a Context.
        addPublicKeys(activity != null ? activity : FDApplication.getInstance(), map);
        map.put("method", "GetUnreadMsg");
        String url = UrlUtils.featuresApiUrl();
        LogUtil.logUrl("未读消息", url, map);
        HttpManager.HW_HTTP_MANAGER.post(url, map, new IHttpCallback() {
            @Override
            public void onResponseDataBack(String data) {
                LogUtil.logReponse("未读消息", data);
                try {
                    // The dot shows only for a positive unread count. A missing unread field
                    // counts as 0 and hides the dot, while a body that is not a JSON object leaves
                    // the dot unchanged.
                    FloatButton.setUnreadDot(new JSONObject(data).optInt("unread", 0) > 0);
                } catch (JSONException e) {
                    LogUtil.log(TAG, "未读消息解析失败: " + e.getMessage());
                }
            }

            @Override
            public void onResponseDataEmpty(String data) {
                LogUtil.logReponse("未读消息", data);
            }

            @Override
            public void onRequestFail(int errorCode, String errorMessage) {
                LogUtil.logReponseFail("未读消息", errorCode, errorMessage);
            }
        });
    }

    private static String str(Object value) {
        // Turns null into an empty string and everything else into String.valueOf, so no value is
        // sent as the text "null".
        return value == null ? "" : String.valueOf(value);
    }
}
