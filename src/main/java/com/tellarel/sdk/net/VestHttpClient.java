/*
 * Sends JSON POST requests through one shared OkHttpClient and returns results to an HttpListener
 * on the main thread. post wraps the caller's map with RequestJsonBuilder and enqueues the call
 * asynchronously. A network error, a non-2xx status, an empty body, an exception while building
 * the request, and a body with text are all routed through a ListenerHandler tied to the main
 * looper, which calls fail or succeed there.
 */
package com.tellarel.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.tellarel.sdk.listener.HttpListener;
import com.tellarel.sdk.utils.LogUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP POST请求，结果在主线程回调
 */
public class VestHttpClient {

    /**
     * volatile plus the double-checked lock in getInstance make sure only one instance is built
     * and that other threads see it fully constructed.
     */
    private static volatile VestHttpClient instance = null;

    public static VestHttpClient getInstance() {
        if (instance == null) {
            synchronized (VestHttpClient.class) {
                if (instance == null) {
                    instance = new VestHttpClient();
                }
            }
        }
        return instance;
    }

    private OkHttpClient client;

    private VestHttpClient() {
        // Connect, read and write are each limited to 30 seconds for every request made through
        // this client.
        client = new OkHttpClient
                .Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * The charset in the media type makes OkHttp encode the string body as UTF-8.
     */
    public static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    public void post(String url, Map<String, Object> reqData, HttpListener listener) {
        // Bound to the main looper whatever thread calls post, because OkHttp runs the callback
        // on its own thread.
        final ListenerHandler handler = new ListenerHandler(listener);
        try {
            JsonObject json = RequestJsonBuilder.buildRequestBody(reqData);
            LogUtil.e("Vest请求地址->" + url);
            LogUtil.e("Vest请求数据->" + json.toString());
            // Uses the okhttp3 argument order of media type first, then content.
            RequestBody body = RequestBody.create(jsonType, json.toString());
            Request request = new Request
                    .Builder()
                    .url(url)
                    .post(body)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    handler.deliverFailure(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // isSuccessful means a status from 200 to 299. For any other status the HTTP
                    // reason phrase from response.message() is reported as the failure.
                    if (response.isSuccessful()) {
                        // string() reads the whole body into memory; it can be read only once.
                        String resultStr = response.body().string();
                        // A null or empty body is reported as the failure "no data" rather than as
                        // success.
                        if (TextUtils.isEmpty(resultStr)) {
                            handler.deliverFailure("no data");
                        } else {
                            handler.deliverSuccess(resultStr);
                        }
                    } else {
                        handler.deliverFailure(response.message());
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions from building the body or request, such as a malformed URL rejected by
            // Request.Builder, are also reported through the handler, so the listener still runs
            // later on the main thread.
            handler.deliverFailure(e.getMessage());
        }
    }

    private class ListenerHandler extends Handler {

        HttpListener listener;

        public ListenerHandler(HttpListener listener) {
            super(Looper.getMainLooper());
            this.listener = listener;
        }

        public void deliverSuccess(String result) {
            // Posting always defers the listener to a later main-looper turn, even when deliver is
            // called from the main thread in the catch path.
            post(new Runnable() {
                @Override
                public void run() {
                    // With a null listener the result is dropped.
                    if (listener != null) {
                        listener.succeed(result);
                    }
                }
            });
        }

        public void deliverFailure(String failure) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.fail(failure);
                    }
                }
            });
        }
    }
}
