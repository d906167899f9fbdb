/*
 * Singleton front for HTTP calls that validates input before handing off to OkHttpManager. get
 * appends URL-encoded parameters as a query string. The post overloads chain down to the
 * five-argument form, defaulting to ParseDegreeEnum.PARSE_DATA and an enveloped request. Invalid
 * input is reported by calling the callback's onRequestFail directly on the caller's thread,
 * before any request is made.
 */
package com.tellarel.sdk.manager;

import android.text.TextUtils;

import com.tellarel.sdk.constant.NetErrorEnum;
import com.tellarel.sdk.constant.ParseDegreeEnum;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.net.OkHttpManager;
import com.tellarel.sdk.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public enum HttpManager {
    HW_HTTP_MANAGER(),
    ;

    public static final String HW_NET_ERROR_CODE = "errorCode";
    public static final String HW_NET_DATA = "data";


    //异步执行网络请求
    @SuppressWarnings("unused")
    public void get(final String url,
                    final Map<String, String> requestMap,
                    final IHttpCallback httpCallback) {
        // A null url counts as empty here; httpCallback is called unchecked and must be non-null.
        if (TextUtils.isEmpty(url)) {
            httpCallback.onRequestFail(NetErrorEnum.REQUEST_EMPTY_URL.getErrorCode(), NetErrorEnum.REQUEST_EMPTY_URL.getErrorMsg() + "to get");
            //为空就同步回调失败
        } else {
            String requestStr = url;
            // Without parameters the url is sent unchanged; with {id=7}, for example, url becomes
            // url?id=7.
            if (requestMap != null && !requestMap.isEmpty())
                requestStr = String.format("%s?%s", url, encodeParameters(requestMap));
            OkHttpManager.OK_HTTP_MANAGER.requestGetByEnqueueResult(requestStr, httpCallback);
        }
    }

    /**
     * post请求 后台默认解析到DATA,需要其他需要调用重载的post方法
     */

    public void post(final String url,
                     final Map<String, String> requestMap,
                     final IHttpCallback httpCallback) {
        post(url, requestMap, ParseDegreeEnum.PARSE_DATA, true,httpCallback);
    }

    @SuppressWarnings("unused")
    public void post(final String url,
                     final Map<String, String> requestMap,
                     final ParseDegreeEnum parseDegree,
                     final IHttpCallback httpCallback) {
        post(url, requestMap, parseDegree, true,httpCallback);
    }
    @SuppressWarnings("unused")
    public void post(final String url,
                     final Map<String, String> requestMap,
                     final ParseDegreeEnum parseDegree,
                     final boolean isEnveloped,
                     final IHttpCallback httpCallback) {
        if (TextUtils.isEmpty(url)) {
            httpCallback.onRequestFail(NetErrorEnum.REQUEST_EMPTY_URL.getErrorCode(), NetErrorEnum.REQUEST_EMPTY_URL.getErrorMsg() + " to post");
        } else {
            // Unlike get, post refuses a null or empty map and reports REQUEST_EMPTY_DATA, using
            // only the url as the message.
            if (requestMap == null || requestMap.size() <= 0) {
                httpCallback.onRequestFail(NetErrorEnum.REQUEST_EMPTY_DATA.getErrorCode(), " for " + url);
            } else {
                OkHttpManager.OK_HTTP_MANAGER.requestPostResultByProcess(url, requestMap, parseDegree,isEnveloped, httpCallback);
            }
        }
    }


    /**
     * Expects a non-empty map, which get ensures. Each pair becomes key=value&, and the final
     * deleteCharAt drops the last '&'. A null value is sent as an empty string, so {a=1, b=null}
     * gives a=1&b=, in the map's iteration order.
     */
    private String encodeParameters(Map<String, String> request) {
        StringBuilder result = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : request.entrySet()) {
                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append('=');
                result.append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
                result.append('&');
            }
            return result.deleteCharAt(result.length() - 1).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtil.log("httpManage", "encodeParameters" + e);
        }
        return "";
    }

}
