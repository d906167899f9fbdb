/*
 * Fetches privacy policy text from the server and shows it in one of two dialog styles until it is
 * confirmed. getPrivacyPolicy posts a GetPrivacyPolicyInfo request and reports either a parsed
 * PrivacyPolicy or an error to its listener. Both dialog methods are gated on the same stored flag
 * under IS_SHOW_CONTENT, and only a confirm click sets it. A policy accepted in either style is
 * therefore not shown again by either.
 */
package com.tellarel.sdk.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.tellarel.overseas.R;
import com.tellarel.sdk.bean.PrivacyPolicy;
import com.tellarel.sdk.constant.NetErrorEnum;
import com.tellarel.sdk.listener.GetPrivacyPolicyListener;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.listener.PrivacyPolicyMenuListener;
import com.tellarel.sdk.utils.EnvelopedDataUtil;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.SharedPreferencesUtil;
import com.tellarel.sdk.utils.UrlUtils;
import com.tellarel.sdk.view.CommomDialog;

import java.util.HashMap;

/**
 * des: 隐私政策
 */

public enum PrivacyPolicyManager {
    PRIVACYPOLICYMANAGER;


    public void getPrivacyPolicy(final Activity activity, final GetPrivacyPolicyListener listener){
        final HashMap<String, String> data = new HashMap<>();
        String url = UrlUtils.featuresApiUrl();
        // listener is called unchecked on every result path and must be non-null.
        EnvelopedDataUtil.addPublicKeys(activity, data);
        data.put("method", "GetPrivacyPolicyInfo");
        LogUtil.logUrl("获取隐私政策内容",url,data);
        IHttpCallback callback = new IHttpCallback() {
            @Override
            public void onResponseDataBack(String data) {
                // The success call sits inside the try, so an exception thrown by the listener
                // itself is also reported through getPrivacyPolicyFail as a parse error.
                try{
                    PrivacyPolicy policy = PrivacyPolicy.parseByResponseData(data);
                    listener.getPrivacyPolicySuccess(policy);
                }catch (Exception e){
                    e.printStackTrace();
                    onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(),NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorMsg());
                }
            }

            @Override
            public void onResponseDataEmpty(String data) {
                // An empty response is folded into the failure path with RESPONSE_DATA_EMPTY.
                onRequestFail(NetErrorEnum.RESPONSE_DATA_EMPTY.getErrorCode(),NetErrorEnum.RESPONSE_DATA_EMPTY.getErrorMsg());
            }

            @Override
            public void onRequestFail(int errorCode, String errorMessage) {
                listener.getPrivacyPolicyFail(errorCode,errorMessage);
            }
        };
        HttpManager.HW_HTTP_MANAGER.post(url, data, callback);
    }


    public static void showNativeDialog(Activity activity, final PrivacyPolicy policy, final PrivacyPolicyMenuListener listener){
        // policy must be non-null. The dialog cannot be closed with back or an outside touch, so
        // OK is the only way out.
        if (!getPPDialogHasShow()){
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(policy.getTitle())
                    .setMessage(policy.getForeword() + "\n" + policy.getContent())
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is stored before notifying, so a listener that calls either
                            // show method again gets no second dialog.
                            setPPDialogHasShow(true);
                            if (listener != null){
                                listener.onClickPositive(policy);
                            }
                            dialog.dismiss();
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public static void showWhiteDialog(Activity activity, final PrivacyPolicy policy, final PrivacyPolicyMenuListener listener){

        if (!getPPDialogHasShow()){
            // Same gating as showNativeDialog, but built on CommomDialog with the
            // zo_privacy_dialog style.
            CommomDialog dialog = new CommomDialog(activity, R.style.zo_privacy_dialog);
            dialog.setTitle(policy.getTitle())
                    .setContent(policy.getForeword() + "\n" + policy.getContent())
                    .setConfirm("OK")
                    .setOnNevigateClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPPDialogHasShow(true);
                            if (listener != null){
                                listener.onClickPositive(policy);
                            }
                        }
                    }).show();
        }
    }

    public static void setPPDialogHasShow(boolean has){
        SharedPreferencesUtil.saveData("IS_SHOW_CONTENT" , has);
    }

    public static boolean getPPDialogHasShow(){
        // Returns false until a confirm click has saved true; the unboxing cast relies on the
        // stored value being a Boolean.
        return (boolean) SharedPreferencesUtil.getData("IS_SHOW_CONTENT" , false);
    }
}
