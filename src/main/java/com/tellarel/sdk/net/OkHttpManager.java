/*
 * Sends GET and form POST requests through one shared OkHttp client and turns each reply into an
 * IHttpCallback call on the main thread. A public method builds the request, enqueue reads and
 * closes the response, and handleReply parses the body as a JSON object. handleReply then chooses
 * onRequestFail, onResponseDataEmpty or onResponseDataBack from the error code and the
 * ParseDegreeEnum. Malformed requests, network errors and non-2xx statuses all end in
 * onRequestFail with code 2005.
 */
package com.tellarel.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.constant.NetErrorEnum;
import com.tellarel.sdk.constant.ParseDegreeEnum;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.manager.HttpManager;
import com.tellarel.sdk.utils.EnvelopedDataUtil;
import com.tellarel.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp请求，应答按ParseDegreeEnum解析，所有回调都在主线程
 */
public enum OkHttpManager {
    /**
     * Enum singleton, so the process has one client.
     */
    OK_HTTP_MANAGER;

    private static final String TAG = "OkHttpManager";

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * GET请求，整个应答交给onResponseDataBack（errorCode != 0 时为失败）
     */
    public void requestGetByEnqueueResult(String url, IHttpCallback callback) {
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL, and the
            // catch reports it as code 2005 with the exception message appended.
            enqueue(new Request.Builder().url(url).get().build(), ParseDegreeEnum.PARSE_RESULT, callback);
        } catch (Exception e) {
            fail(callback, NetErrorEnum.REQUEST_FAILED.getErrorCode(), NetErrorEnum.REQUEST_FAILED.getErrorMsg() + e.getMessage());
        }
    }

    /**
     * 表单POST；isEnveloped时按全部字段和appKey加上sign
     */
    public void requestPostResultByProcess(String url, Map<String, String> params, ParseDegreeEnum parseDegree,
                                           boolean isEnveloped, IHttpCallback callback) {
        try {
            // The copy keeps the caller's map free of the added sign entry; a null params map
            // throws here and is reported as a request failure.
            Map<String, String> fields = new HashMap<>(params);
            if (isEnveloped) {
                String appKey = Constant.iParam == null ? "" : Constant.iParam.getAppKey();
                // The sign covers every field present before "sign" itself is added, keyed with
                // the app key from the manifest parameters.
                fields.put("sign", EnvelopedDataUtil.sign(fields, appKey));
            }
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                // FormBody.Builder.add does not accept null, so null values are sent as empty
                // strings.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            enqueue(new Request.Builder().url(url).post(form.build()).build(), parseDegree, callback);
        } catch (Exception e) {
            fail(callback, NetErrorEnum.REQUEST_FAILED.getErrorCode(), NetErrorEnum.REQUEST_FAILED.getErrorMsg() + e.getMessage());
        }
    }

    private void enqueue(final Request request, final ParseDegreeEnum parseDegree, final IHttpCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.log(TAG, request.url() + " 请求失败: " + e);
                fail(callback, NetErrorEnum.REQUEST_FAILED.getErrorCode(), NetErrorEnum.REQUEST_FAILED.getErrorMsg() + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full and the response closed before the status check; the
                // status code stays readable after closing.
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                if (!response.isSuccessful()) {
                    fail(callback, NetErrorEnum.REQUEST_FAILED.getErrorCode(), NetErrorEnum.REQUEST_FAILED.getErrorMsg() + "HTTP " + response.code());
                    return;
                }
                handleReply(body, parseDegree, callback);
            }
        });
    }

    /**
     * {"errorCode": n, "msg": "...", "data": ...}：errorCode != 0 为失败；PARSE_DATA时data为空交onResponseDataEmpty
     */
    private void handleReply(final String body, ParseDegreeEnum parseDegree, final IHttpCallback callback) {
        final JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            fail(callback, NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorMsg() + body);
            return;
        }
        // A reply with no numeric error code counts as a failure with code 2001; for example
        // {"msg":"ok"} gives onRequestFail(2001, "ok").
        int code = json.optInt(HttpManager.HW_NET_ERROR_CODE, NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode());
        if (code != 0) {
            // Server codes pass through unchanged, so an error code of 5 with msg "x" gives
            // onRequestFail(5, "x").
            fail(callback, code, json.optString("msg"));
            return;
        }
        final Object data = json.opt(HttpManager.HW_NET_DATA);
        // Empty means missing, JSON null, an empty string, or an object or array with no entries,
        // and it is tested only for PARSE_DATA. Data {} goes to onResponseDataEmpty under
        // PARSE_DATA, while PARSE_RESULT still gets the whole body.
        final boolean empty = parseDegree == ParseDegreeEnum.PARSE_DATA && (data == null || data == JSONObject.NULL
                || "".equals(data) || (data instanceof JSONObject && ((JSONObject) data).length() == 0)
                || (data instanceof JSONArray && ((JSONArray) data).length() == 0));
        ui(new Runnable() {
            @Override
            public void run() {
                if (parseDegree == ParseDegreeEnum.PARSE_RESULT) {
                    callback.onResponseDataBack(body);
                } else if (empty) {
                    callback.onResponseDataEmpty(body);
                } else {
                    // A JSON object or array is passed on as its compact JSON text, and a string
                    // is passed on as itself.
                    callback.onResponseDataBack(data.toString());
                }
            }
        });
    }

    private static void fail(final IHttpCallback callback, final int code, final String msg) {
        ui(new Runnable() {
            @Override
            public void run() {
                callback.onRequestFail(code, msg);
            }
        });
    }

    private static void ui(Runnable runnable) {
        // Each post gets a new Handler bound to the main looper, so callbacks run on the UI thread
        // whichever OkHttp thread calls this.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
