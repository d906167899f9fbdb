/*
 * Shares in two steps. First, a GetShareLink request with the public parameters and role details
 * fetches a link. Then a Facebook ShareDialog posts it and reports back through the ShareListener.
 * The Activity must forward its results to onActivityResult so the stored CallbackManager can
 * deliver the dialog's outcome.
 */
package com.tellarel.sdk.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tellarel.sdk.bean.ShareParam;
import com.tellarel.sdk.constant.NetErrorEnum;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.listener.ShareListener;
import com.tellarel.sdk.manager.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Facebook分享：向服务器获取该角色与事件的分享链接，用ShareDialog分享
 */
public class FbShareUtil {

    /**
     * Holds the manager of the latest dialog only; each share replaces it, so results go to the
     * most recent share.
     */
    private static CallbackManager sCallbackManager;

    public static void share(final Activity activity, ShareParam shareParam, final ShareListener listener) {
        Map<String, String> params = new HashMap<>();
        EnvelopedDataUtil.addPublicKeys(activity, params);
        params.put("method", "GetShareLink");
        params.put("roleId", shareParam.getRoleId());
        params.put("roleName", shareParam.getRoleName());
        params.put("serverId", shareParam.getServerId());
        params.put("shareEvent", shareParam.getShareEvent());
        params.put("shareCallinfo", shareParam.getShareCallinfo());
        String url = UrlUtils.featuresApiUrl();
        LogUtil.logUrl("获取分享链接", url, params);
        HttpManager.HW_HTTP_MANAGER.post(url, params, new IHttpCallback() {
            @Override
            public void onResponseDataBack(String data) {
                try {
                    // A missing link key throws JSONException, which is reported as a parse error.
                    String link = new JSONObject(data).getString("link");
                    showShareDialog(activity, link, listener);
                } catch (JSONException e) {
                    // Parse errors and empty responses both go through onRequestFail, so the
                    // listener sees a single failure path that carries the raw message.
                    onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), e.getMessage());
                }
            }

            @Override
            public void onResponseDataEmpty(String data) {
                onRequestFail(NetErrorEnum.RESPONSE_DATA_EMPTY.getErrorCode(), data);
            }

            @Override
            public void onRequestFail(int errorCode, String errorMessage) {
                LogUtil.logReponseFail("获取分享链接", errorCode, errorMessage);
                // Only the message reaches the listener; the error code is just logged.
                listener.onFailure(errorMessage);
            }
        });
    }

    private static void showShareDialog(Activity activity, String link, final ShareListener listener) {
        // The manager is replaced before the callback is registered, so onActivityResult delivers
        // only to this dialog's callback.
        sCallbackManager = CallbackManager.Factory.create();
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(sCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                listener.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                listener.onFailure(error.getMessage());
            }
        });
        // The link is shared as the content URL, and Uri.parse does not validate it.
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Before any share the manager is null and results are ignored, so every result can be
        // forwarded without a check.
        if (sCallbackManager != null) {
            sCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
