/*
 * Shows one of the SDK's web pages in a WebView and turns calls from the page into SDK callbacks.
 * createIntent() and startForPay() set what onCreate() reads: the page type, a login URL, and a
 * pay listener held in a static field until a pay-select screen takes it. pageUrl() picks the
 * address from the type. The page then calls SdkBridge methods, which run on the UI thread, report
 * to GameSdk.HUOWU_SDK or the pay listener, and finish the screen. leave(), reached from finish()
 * or onDestroy(), gives a login or pay screen a closing result if the page never sent one, and
 * mReported keeps each result to one delivery.
 */
package com.tellarel.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellarel.overseas.R;
import com.tellarel.sdk.Code;
import com.tellarel.sdk.GameSdk;
import com.tellarel.sdk.UserInfo;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.constant.MethodTypeEnum;
import com.tellarel.sdk.manager.LogIOManager;
import com.tellarel.sdk.pay.googlepay.GooglePayListener;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.UrlUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.net.URLEncoder;

/**
 * SDK自己的网页界面：按页面类型加载登录、支付选择、用户中心、社区、客服、消息中心、退出页，
 * 并以 window.SdkBridge 向页面提供回传结果的接口。
 */
public class ContainerActivity extends Activity {

    private static final String TAG = "ContainerActivity";
    /**
     * Intent extra holding the page type as a Serializable MethodTypeEnum.
     */
    private static final String EXTRA_TYPE = "methodType";
    /** 登录页地址（创建Intent时取）与社区页地址共用的键 */
    private static final String EXTRA_URL = "webUrl";

    /** startForPay 传入的支付回调，支付选择页给出结果时使用 */
    private static GooglePayListener sPayListener;

    /**
     * Page type read in onCreate; a missing or unexpected extra gives the community page.
     */
    private MethodTypeEnum mType;
    /**
     * Set only on pay-select screens; reportPay() delivers to it.
     */
    private GooglePayListener mPayListener;
    private WebView mWebView;
    /** 登录/支付结果已回传（或本页已离开），之后不再回传 */
    private boolean mReported;
    /**
     * Set by the first leave(), so finish() followed by onDestroy() does leave's work once.
     */
    private boolean mLeft;

    public static Intent createIntent(Activity activity, MethodTypeEnum type) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        if (type == MethodTypeEnum.METHOD_TYPE_LOGIN) {
            // 地址在创建时确定：login() 随后才累加登录次数
            intent.putExtra(EXTRA_URL, LogIOManager.LOGIO_MANAGER.getWebUrl());
        }
        return intent;
    }

    /**
     * Does nothing when the activity or the intent is null.
     */
    public static void start(Activity activity, Intent intent) {
        if (activity != null && intent != null) {
            activity.startActivity(intent);
        }
    }

    public static void startForPay(Activity activity, Intent intent, GooglePayListener listener) {
        // Stored before the start, because the new screen's onCreate reads it from this static
        // field.
        sPayListener = listener;
        start(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Serializable type = getIntent().getSerializableExtra(EXTRA_TYPE);
        mType = type instanceof MethodTypeEnum ? (MethodTypeEnum) type : MethodTypeEnum.METHOD_TYPE_COMMUNITY;
        // Other page types leave the static listener untouched, so it waits for the pay-select
        // screen.
        if (mType == MethodTypeEnum.METHOD_TYPE_PAYSELECT) {
            mPayListener = sPayListener;
        }
        setContentView(R.layout.sdk_container);
        mWebView = findViewById(R.id.container_webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Setting a plain WebViewClient makes links load inside this WebView rather than being
        // handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        // The page reaches the bridge as window.SdkBridge.
        mWebView.addJavascriptInterface(new SdkBridge(), "SdkBridge");
        String url = pageUrl();
        LogUtil.log(TAG, mType + " -> " + url);
        mWebView.loadUrl(url);
    }

    /**
     * Login pages use the URL fixed at createIntent time, which may be null if the intent lacks
     * it. Pay-select turns the "hwpay" extra into JSON with Constant.gson and appends it and
     * sessionId, both URL-encoded. Community uses the given URL when it is non-empty, and each
     * other type maps to a fixed server page, with exit.html as the fallback.
     */
    private String pageUrl() {
        String webUrl = getIntent().getStringExtra(EXTRA_URL);
        switch (mType) {
            case METHOD_TYPE_LOGIN:
                return webUrl;
            case METHOD_TYPE_PAYSELECT:
                Serializable pay = getIntent().getSerializableExtra("hwpay");
                return Constant.PayUrl + "?hwpay=" + encode(Constant.gson.toJson(pay))
                        + "&sessionId=" + encode(getIntent().getStringExtra("sessionId"));
            case METHOD_TYPE_COMMUNITY:
                return TextUtils.isEmpty(webUrl) ? UrlUtils.getFirstLevelUrlFromServer("community.html") : webUrl;
            case METHOD_TYPE_USERCENTER:
                return UrlUtils.getFirstLevelUrlFromServer("usercenter.html");
            case METHOD_TYPE_CUSTOMER:
                return UrlUtils.getFirstLevelUrlFromServer("customer.html");
            case METHOD_TYPE_MSG_CENTER:
                return UrlUtils.getFirstLevelUrlFromServer("message.html");
            default:
                return UrlUtils.getFirstLevelUrlFromServer("exit.html");
        }
    }

    /**
     * Null input and encoding errors both give "", so the URL never contains "null"; "a b&c"
     * becomes "a+b%26c".
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 支付结果只回传一次：code 为 Code.SUCCEED 时成功，其余为失败
     */
    private void reportPay(int code, String msg) {
        if (mReported) {
            return;
        }
        // Marked before the listener check, so a screen with no listener still reports at most
        // once.
        mReported = true;
        GooglePayListener listener = mPayListener;
        // Clears the static field only if it still holds this screen's listener, so a listener
        // stored by a later startForPay is kept.
        if (sPayListener == listener) {
            sPayListener = null;
        }
        LogUtil.log(TAG, "支付结果: " + code + " " + msg);
        if (listener == null) {
            return;
        }
        if (code == Code.SUCCEED) {
            listener.onSuccess(code, msg);
        } else {
            listener.onFail(code, msg);
        }
    }

    /**
     * 页面离开（finish 或 onDestroy，先到者）：登录页清除显示标记，未登录则回传 setUser(null)；
     * 支付页未给结果则回传失败
     */
    private void leave() {
        if (mLeft) {
            return;
        }
        mLeft = true;
        if (mType == MethodTypeEnum.METHOD_TYPE_LOGIN) {
            LogIOManager.LOGIO_MANAGER.setShowingLoginUI(false);
            if (!mReported) {
                mReported = true;
                LogUtil.log(TAG, "未登录关闭登录页");
                // setUser(null) 在没有登录回调时会空指针，故仅在有回调时回传
                if (LogIOManager.LOGIO_MANAGER.getLoginListener() != null) {
                    GameSdk.HUOWU_SDK.setUser(null);
                }
            }
        } else if (mType == MethodTypeEnum.METHOD_TYPE_PAYSELECT) {
            // reportPay ignores this if payResult already reported.
            reportPay(-1, "pay canceled");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // leave() runs after super.finish(), so a callback fired from leave() sees this screen
        // already finishing.
        leave();
    }

    @Override
    protected void onDestroy() {
        // Covers a screen destroyed without finish(), such as one the system kills; mLeft stops a
        // second run.
        leave();
        if (mWebView != null) {
            // The interface is removed before destroy, and the field is nulled so a later
            // onDestroy skips this block.
            mWebView.removeJavascriptInterface("SdkBridge");
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * 页面可调用的接口（window.SdkBridge），均在UI线程执行
     */
    public class SdkBridge {

        @JavascriptInterface
        public void loginSuccess(final String userJson) {
            // Bridge methods are called on a WebView background thread, so the work is posted to
            // the UI thread, where mReported and finish() are used.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A second login call after a result has been reported is dropped.
                    if (mReported) {
                        return;
                    }
                    UserInfo user = new UserInfo();
                    try {
                        JSONObject json = new JSONObject(userJson);
                        // Missing keys give uid -1, empty strings, and guest false.
                        user.setUid(json.optInt("uid", -1));
                        user.setUserName(json.optString("userName"));
                        user.setSessionId(json.optString("sessionId"));
                        user.setMobile(json.optString("mobile"));
                        user.setTourist(json.optBoolean("guest"));
                    } catch (Exception e) {
                        LogUtil.log(TAG, "loginSuccess 参数错误: " + userJson);
                        return;
                    }
                    mReported = true;
                    // On the user center page a login counts as an account switch.
                    if (mType == MethodTypeEnum.METHOD_TYPE_USERCENTER) {
                        GameSdk.HUOWU_SDK.switchLogin(user);
                    } else {
                        GameSdk.HUOWU_SDK.setUser(user);
                    }
                    // mReported is already set, so the leave() called from finish() sends no null
                    // user.
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void logout() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameSdk.HUOWU_SDK.logout();
                    finish();
                }
            });
        }

        /** 用户中心页选择切换账号（不带新用户）：switchLogin(null) 告知游戏 */
        @JavascriptInterface
        public void switchAccount() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameSdk.HUOWU_SDK.switchLogin(null);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void payResult(final int code, final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The cancel that finish() triggers through leave() is then ignored, because
                    // reportPay already reported.
                    reportPay(code, msg);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void exitGame() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameSdk.HUOWU_SDK.exit();
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void close() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
