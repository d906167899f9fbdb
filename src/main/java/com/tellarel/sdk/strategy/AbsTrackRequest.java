/*
 * Base for track events sent to the server as form posts. The constructor builds one parameter map
 * from public keys, the method name and subclass additions. send merges each event's name and
 * bundle into that same map. upload posts the map through HttpManager and maps the JSON reply onto
 * the UploadListener.
 */
package com.tellarel.sdk.strategy;

import android.os.Bundle;

import com.tellarel.sdk.FDApplication;
import com.tellarel.sdk.constant.ErrorEnum;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.listener.UploadListener;
import com.tellarel.sdk.manager.HttpManager;
import com.tellarel.sdk.report.ReportChannel;
import com.tellarel.sdk.track.TrackUploader;
import com.tellarel.sdk.utils.EnvelopedDataUtil;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsTrackRequest extends TrackUploader implements ReportChannel {
    public static final String TYPE_REPORT_USER_INFO = "ReportUserInfo";
    public static final String TYPE_ROLE_INFO_REPORT = "RoleInfoReport";

    private String url;
    private String methodName;
    private final Map<String, String> params = new HashMap<>();

    public AbsTrackRequest(String methodName, String url) {
        this.url = url;
        this.methodName = methodName;
        EnvelopedDataUtil.addPublicKeys(FDApplication.getInstance() , params);
        params.put("method", methodName);
        // fillParams runs inside this constructor, before the subclass's own field initializers,
        // so implementations can rely only on the map and on constants. Because it runs last, its
        // puts may also replace the method entry.
        fillParams(params);
    }

    public AbsTrackRequest(String methodName) {
        // Uses the features API url, the same endpoint the privacy policy request posts to.
        this(methodName, UrlUtils.featuresApiUrl());
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getMethodName() {
        return methodName;
    }

    protected abstract void fillParams(Map<String, String> params);

    /**
     * 事件名与参数并入请求参数
     */
    @Override
    public TrackUploader send(String eventName, Bundle bundle) {
        // Entries are never removed, so keys from earlier sends stay in the map. A bundle key such
        // as method overwrites the built-in entry, and String.valueOf turns a null bundle value
        // into the text null.
        params.put("event_name", eventName);
        for (String key : bundle.keySet()) {
            params.put(key, String.valueOf(bundle.get(key)));
        }
        return super.send(eventName, bundle);
    }

    @Override
    public void upload(final UploadListener uploadListener) {
        HttpManager.HW_HTTP_MANAGER.post(url, params, new IHttpCallback() {
            @Override
            public void onResponseDataBack(String data) {
                // Only logs the raw response before it is parsed.
                onResponseDataEmpty(data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing status counts as false and reports TRACK_STATUS_ERROR via
                    // onRequestFail, which calls onFailure; malformed JSON goes to onError
                    // instead.
                    boolean status = jsonObject.optBoolean("status", false);
                    if (status) {
                        uploadListener.onSuccess(data);
                    } else {
                        onRequestFail(ErrorEnum.TRACK_STATUS_ERROR.getErrorCode(), ErrorEnum.TRACK_STATUS_ERROR.getErrorMsg());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    uploadListener.onError(e.getMessage());
                }
            }

            @Override
            public void onResponseDataEmpty(String data) {
                LogUtil.logReponse("sendTrackEvent ->", data);
            }

            @Override
            public void onRequestFail(int errorCode, String errorMessage) {
                LogUtil.logReponse("sendTrackEvent ->", "(错误码) " + errorCode + "-" + errorMessage);
                // Only the message reaches the listener; the error code is logged and then
                // dropped.
                uploadListener.onFailure(errorMessage);
            }
        });
    }
}
