/*
 * Hosts an H5 game in a full-screen WebView and connects it to the GameCenter SDK. At startup it
 * sets up the WebView. It then either asks for storage permission or, when a saved flag shows it
 * asked before, fetches the game page address from the server and loads it. A permission result
 * leads to the same fetch. Page scripts call the H5GameAPI methods, which this activity exposes as
 * "H5GameAPI", and results go back by loading javascript: URLs that call functions on
 * H5GameCallBack. The login bean stored after a successful login is read by trackLevel, and
 * ifHasInit makes the first login call run SDK init, whose success starts login by itself.
 */
package com.tellarel.pok;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tellarel.pok.api.H5GameAPI;
import com.tellarel.sdk.Code;
import com.tellarel.sdk.FDApplication;
import com.tellarel.sdk.GameCenter;
import com.tellarel.sdk.bean.LoginBean;
import com.tellarel.sdk.bean.PayParam;
import com.tellarel.sdk.bean.RoleBean;
import com.tellarel.sdk.bean.ShareParam;
import com.tellarel.sdk.bean.TrackLevelParam;
import com.tellarel.sdk.constant.ParseDegreeEnum;
import com.tellarel.sdk.listener.ExitListener;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.listener.InitListener;
import com.tellarel.sdk.listener.LoginListener;
import com.tellarel.sdk.listener.ShareListener;
import com.tellarel.sdk.listener.ZOOMEYGetSwitchListener;
import com.tellarel.sdk.manager.HttpManager;
import com.tellarel.sdk.pay.googlepay.GooglePayListener;
import com.tellarel.sdk.utils.DialogManage;
import com.tellarel.sdk.utils.EnvelopedDataUtil;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.SharedPreferencesUtil;
import com.tellarel.sdk.utils.SystemUtil;
import com.tellarel.sdk.utils.UrlUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements H5GameAPI {

    /**
     * Set in onCreate; destroyWebView and onDestroy set it back to null, so code that runs after
     * either of them cannot assume a view is present.
     */
    WebView mWebView;
    /**
     * 当前登录信息
     */
    private LoginBean hwLoginBean;

    // AudioManage是调节系统音量大小的
    private AudioManager mAudioManager;
    /**
     * Tag for the android.util.Log calls in this class; LogUtil calls do not use it.
     */
    private final String TAG = "huowusdk";

    /**
     * Requested once, with request code 1001, which onRequestPermissionsResult matches.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Becomes true once login or initSDK has called init, so later login calls go straight to
     * GameCenter.login instead of initialising again.
     */
    private boolean ifHasInit = false;//防止H5调用多次登录接口
    /**
     * onCreate reads the persisted flag into a local variable of the same name, which shadows this
     * field there.
     */
    private boolean ifHasRequest=false;//是否申请过权限

    /**
     * Order matters here: requestWindowFeature must run before setContentView, and webViewSettings
     * must configure the view before delayHandleAction can load the game page into it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtil.e("MainActivity -> onCreate");
        super.onCreate(savedInstanceState);
        FDApplication.getInstance();
        // Kept for onKeyDown, which routes the volume keys to the music stream.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //去除标题栏和系统状态提示栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置窗口半透明格式
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_main);
        // The layout must hold a view with id wv_main of the com.tencent.smtt WebView type
        // imported here.
        mWebView = findViewById(R.id.wv_main);

        // 获取推送实例
        PushAgent mPushAgent = PushAgent.getInstance(FDApplication.getInstance().getBaseContext());
        // 开启推送
         mPushAgent.onAppStart();

        // Remote content debugging is switched on only for builds marked debuggable and only on
        // API 19 or later, where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            mWebView.setWebContentsDebuggingEnabled(true);
        }
        // The bridge and settings are installed before any URL is loaded, so the first page
        // already sees H5GameAPI.
        webViewSettings();

        //获取动态权限
        boolean ifHasRequest= (boolean) SharedPreferencesUtil.getData("permission_if_has_request",false);
        if (ifHasRequest==false) {
            LogUtil.e("用户未曾申请过权限");
            // No page is fetched on this branch; loading waits for onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 1001);
        }else {
            LogUtil.e("用户申请过权限");
            delayHandleAction();
        }
    }

    /**
     * Each lifecycle override here passes the event on to GameCenter; onRestart and onStart call
     * super first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        GameCenter.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameCenter.onStart();
    }

    //SDK回调的InitListener
    private void init() {
        LogUtil.log("开始初始化SDK");
        GameCenter.init(this, new InitListener() {
            @Override
            public void outlog() {
                LogUtil.log("outlog 调取退出");
                mWebView.loadUrl("javascript:H5GameCallBack.outlog()");
            }

            // The new account's bean is not stored here, so the hwLoginBean field keeps the
            // previous login until the page logs in again.
            @Override
            public void switchLogin(int isLogin, LoginBean hwLoginBean) {
                //用户切换账号
                LogUtil.log("switchLogin 登陆成功");
                // Only notifies the page; any further handling is left to its script.
                mWebView.loadUrl("javascript:H5GameCallBack.switchAccount()");
            }

            @Override
            public void accountUpgrade(LoginBean hwLoginBean) {
                LogUtil.log("accountUpgrade 账号升级");
                // Builds the same uid, userName and sessionId object that a login sends; a
                // JSONException is only printed, so the page may get an object without the later
                // keys.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("uid", hwLoginBean.getUid());
                    jsonObject.put("userName", hwLoginBean.getUserName());
                    jsonObject.put("sessionId", hwLoginBean.getSessionId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON text is placed directly in the call as a JavaScript object literal, for
                // example H5GameCallBack.accountUpgrade({"uid":...}).
                mWebView.loadUrl("javascript:H5GameCallBack.accountUpgrade(" + jsonObject.toString() + ")");
            }

            @Override
            public void initListener(int type, String result) {
                // Any type other than Code.FAIL and Code.SUCCEED is ignored, so the page gets
                // neither initFail nor initSuc.
                switch (type) {
                    case Code.FAIL://初始化失败
                        LogUtil.log("initListener 初始化失败");
                        // Nothing is retried here; because ifHasInit is already true, only initSDK
                        // will call init again.
                        mWebView.loadUrl("javascript:H5GameCallBack.initFail()");
                        break;
                    case Code.SUCCEED://初始化成功
                        LogUtil.log("initListener 初始化成功");
                        mWebView.loadUrl("javascript:H5GameCallBack.initSuc()");
                        // Login is chained here only on success, which is why the first call to
                        // login() needs nothing more than init.
                        GameCenter.login(new LoginListener() {
                            @Override
                            public void loginListener(int loginStatus, LoginBean hwLoginBean) {
                                switch (loginStatus) {
                                    case Code.FAIL://登录失败
                                        LogUtil.log("loginListener登录失败，请重新登录");
                                        mWebView.loadUrl("javascript:H5GameCallBack.loginFail()");
                                        break;
                                    case Code.SUCCEED://登录成功
                                        // Stores the bean in the field that trackLevel checks; the
                                        // parameter shadows that field, hence the explicit
                                        // MainActivity.this.
                                        MainActivity.this.hwLoginBean = hwLoginBean;
                                        LogUtil.log("loginListener登录成功:" + hwLoginBean.toString());
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("uid", hwLoginBean.getUid());
                                            jsonObject.put("userName", hwLoginBean.getUserName());
                                            jsonObject.put("sessionId", hwLoginBean.getSessionId());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        mWebView.loadUrl("javascript:H5GameCallBack.loginSuc(" + jsonObject.toString() + ")");
                                        break;
                                }
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * An empty grantResults means the request was interrupted; then nothing is saved or loaded,
     * and the next onCreate asks again. A grant and a denial are handled alike, since only the
     * fact that the user answered is stored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1001://存储卡权限回调
                if (grantResults != null && grantResults.length > 0) {
                    SharedPreferencesUtil.saveData("permission_if_has_request",true);
                    delayHandleAction();
                }
                break;
        }
    }
    //获取服务器下发URL操作
    private void delayHandleAction() {
        ZOOMEYGetSwitchListener switchListener = new ZOOMEYGetSwitchListener() {
            @Override
            public void getSwitchSuccess(boolean success) {
                //创建获取URL操作
                String url = UrlUtils.payApiUrl();
                Map<String, String> params = new HashMap<>();
                params.put("method", "Getgameurl");
                // Adds the SDK's common key fields to the params map in place before it is posted.
                EnvelopedDataUtil.addPublicKeys(MainActivity.this, params);
                HttpManager.HW_HTTP_MANAGER.post(url, params, ParseDegreeEnum.PARSE_RESULT, new IHttpCallback() {
                    @Override
                    public void onResponseDataBack(String s) {
                        try {
                            LogUtil.e("下发url成功" + s);
                            JSONObject jsonObject = new JSONObject(s);

                            if (jsonObject != null) {
                                // getInt, like getJSONObject below, throws JSONException when the
                                // key is missing or has the wrong type, which sends control to the
                                // catch block.
                                int err_code = jsonObject.getInt("errorCode");
                                if (err_code == 0) {
                                    //成功则解析URL网址
                                    JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                                    if (jsonObject_data != null) {

                                        // optString gives an empty string when game_url is absent,
                                        // and the isEmpty check then skips loading.
                                        String url = jsonObject_data.optString("game_url");
                                        LogUtil.e("下发url = " + url);
                                        if (!TextUtils.isEmpty(url)) {
                                            mWebView.loadUrl(url);
                                        }

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors go to the same onRequestFail handler, so they are only
                            // logged.
                            onRequestFail(1, e.getMessage());
                        }
                    }

                    @Override
                    public void onResponseDataEmpty(String s) {
                    }

                    @Override
                    public void onRequestFail(int i, String s) {
                        LogUtil.e("下发url失败" + s);
                    }
                });
            }

            @Override
            public void getSwitchFailed() {
            }

            @Override
            public void getOpenCp() {

            }
        };
        GameCenter.getSwitch(MainActivity.this, switchListener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results reach GameCenter before super, so flows the SDK started from this activity get
        // them.
        GameCenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The cache mode depends only on the network state at this moment: with a network, pages
     * bypass the cache; offline, cached copies are used when present.
     */
    private void webViewSettings() {
        // 添加java和js交互接口
        mWebView.addJavascriptInterface(this, "H5GameAPI");
        if (SystemUtil.isNetworkAvailable()) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.requestFocusFromTouch();
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Cache, form data and history are cleared on each onCreate, so back navigation starts
        // empty and pages are fetched again on every start.
        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.clearHistory();

        // The client below shows a progress dialog when each page starts and hides it when the
        // page finishes.
        mWebView.setWebViewClient(webViewClient);
        mWebView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null); // 设置硬件加速开启
        mWebView.setWebChromeClient(new WebChromeClient());

        WebSettings webSetting = mWebView.getSettings();
        webSetting.setDefaultTextEncodingName("utf-8");
        //支持js
        webSetting.setJavaScriptEnabled(true);
        // 开启 DOM storage API 功能
        webSetting.setDomStorageEnabled(true);

        webSetting.setUseWideViewPort(true);//设置是否使用页面宽度。
        webSetting.setLoadWithOverviewMode(true);//设置自适应屏幕。
        webSetting.setSupportZoom(true);//设置是否支持页面缩放。
        webSetting.setBuiltInZoomControls(true);//设置是否显示页面上的Controls。
        webSetting.setDisplayZoomControls(false);//设置WebView是否显示支持缩放的按钮（即＋和－）

        // this will enable the HTML5 database as well
        // (window.openDatabase(...)):
        webSetting.setDatabaseEnabled(true);
        // Database files go to the app-private directory that getDir returns for "database", which
        // getDir creates if it is missing.
        String databasePath = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(databasePath);
        // this will enable the navigator.geolocation APIs
        webSetting.setGeolocationEnabled(true);
        // this setting will allow for the AppCache API to make local copies of
        // your local *.html, *.js and *.css files in order to maximize their
        // load times.
        webSetting.setAppCacheMaxSize(8 * 1024 * 1024);//设置缓冲大小
        // The application cache lives in the app cache directory, which onDestroy wipes through
        // clearWebViewCache.
        String appCachePath = this.getApplicationContext().getCacheDir()
                .getAbsolutePath();
        webSetting.setAppCachePath(appCachePath);
        webSetting.setAllowFileAccess(true);//设置在Webview内部是否允许访问文件
        webSetting.setAppCacheEnabled(true);//设置是否开启应用程序缓存 API。当此设置设为TRUE时，Webview将会存储它的application caches到本地。同时，Webview也会理解HTML5的application cache tags.
        // File access is allowed, but scripts loaded from file: URLs may not read other files or
        // other origins.
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccessFromFileURLs(false);
    }

    /**
     * WebViewClient
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("huowusdk", "shouldOverrideUrlLoading -> " + url);
            // Returning the default lets the WebView load every URL itself; the override only adds
            // logging.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            Log.e("huowusdk", "onPageStarted -> " + url);
            // The dialog is hidden only in onPageFinished.
            DialogManage.showProgressDialog(MainActivity.this);
            super.onPageStarted(webView, url, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            Log.e("huowusdk", "onPageFinished -> " + url);
            DialogManage.hideProgressDialog(MainActivity.this);
            super.onPageFinished(webView, url);
        }

        @Override
        public void onReceivedError(WebView controller, WebResourceRequest request, WebResourceError error) {
            // Defers to the default handling; load errors are not reported to the page.
            super.onReceivedError(controller, request, error);
        }
    };

    //网页回退时销毁webview销毁游戏Activity
    @Override
    public void onBackPressed() {
        // Walks back through the page history first; only when there is nothing left to go back to
        // does it destroy the WebView and finish. When mWebView is already null it does nothing.
        if (mWebView != null) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                destroyWebView();
                finish();
            }
        }
    }

    //销毁webview
    public void destroyWebView() {

        // removeAllViews runs before destroy, and nulling the field lets the null checks in
        // onBackPressed and onDestroy skip a destroyed view.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    //返回键退出游戏，音量键控制手机音量
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes every key by returning true, so no key reaches the default Activity handling.
        // Back opens the GameCenter exit flow, the volume keys adjust the music stream with the
        // system volume UI shown, and all other keys are swallowed.
        Log.d(TAG, "OnKeyDown:" + keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitGame();
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (mAudioManager != null)
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            return true;

        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (mAudioManager != null)
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            return true;
        }

        return true;

    }

    /**
     * 登录
     */
    @JavascriptInterface
    @Override
    public void login() {
        // The first call, whether made here or through initSDK, runs init, which logs in by itself
        // after a successful init; later calls only log in. Example: two login calls give init
        // followed by one direct GameCenter.login.
        Log.e(TAG, "H5调用login()");
        if (!ifHasInit) {
            init();
            // Set as soon as init returns, not when init succeeds, so later login calls do not
            // retry a failed init.
            ifHasInit = true;
        } else {
            GameCenter.login(new LoginListener() {
                @Override
                public void loginListener(int loginStatus, LoginBean hwLoginBean) {
                    // Same handling as the login listener chained inside init.
                    switch (loginStatus) {
                        case Code.FAIL://登录失败
                            LogUtil.log("loginListener登录失败，请重新登录");
                            mWebView.loadUrl("javascript:H5GameCallBack.loginFail()");
                            break;
                        case Code.SUCCEED://登录成功
                            MainActivity.this.hwLoginBean = hwLoginBean;
                            LogUtil.log("loginListener登录成功:" + hwLoginBean.toString());
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("uid", hwLoginBean.getUid());
                                jsonObject.put("userName", hwLoginBean.getUserName());
                                jsonObject.put("sessionId", hwLoginBean.getSessionId());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            mWebView.loadUrl("javascript:H5GameCallBack.loginSuc(" + jsonObject.toString() + ")");
                            break;
                    }
                }
            });
        }
    }

    /**
     * 充值
     */
    @JavascriptInterface
    @Override
    public void pay(String params) {
        Log.e(TAG, "H5调用pay()->" + params);
        // Empty or null params are ignored, and the page gets no callback.
        if (!TextUtils.isEmpty(params)) {
            PayParam payParam = null;
            try {
                JSONObject jsonObject = new JSONObject(params);
                // Missing fields become empty strings or 0 for roleLevel, and amount becomes NaN,
                // because optDouble returns NaN for an absent key.
                payParam = new PayParam.Builder()
                        .setCpOrderNo(jsonObject.optString("cpOrderNo"))//订单号
                        .setCustomInfo(jsonObject.optString("customInfo"))//CP的自定义信息
                        .setProductId(jsonObject.optString("productId"))//产品ID
                        .setAmount(jsonObject.optDouble("amount"))//金额
                        .setSubject(jsonObject.optString("subject"))// 商品名称
                        .setRemark(jsonObject.optString("remark"))// 商品详情描述
                        .setCurrencyNum(jsonObject.optString("currencyNum"))// 游戏币兑换比例
                        .setServerId(jsonObject.optString("serverId"))//角色所在服务器code
                        .setServerName(jsonObject.optString("serverName"))//角色所在服务器名称
                        .setRoleId(jsonObject.optString("roleId"))// 角色ID
                        .setRoleName(jsonObject.optString("roleName"))//角色名称
                        .setRoleLevel(jsonObject.optInt("roleLevel"))//角色等级
                        .setGameName(jsonObject.optString("gameName"))//游戏名称
                        .build();

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only success or failure reaches the page; the codes and messages from GameCenter are
            // not forwarded.
            GameCenter.pay(payParam, new GooglePayListener() {
                //充值成功回调
                @Override
                public void onSuccess(int paySuc, String msg) {
                    mWebView.loadUrl("javascript:H5GameCallBack.paySuc()");
                }

                //充值失败回调
                @Override
                public void onFail(int payFail, String msg) {
                    mWebView.loadUrl("javascript:H5GameCallBack.payFail()");
                }
            });
        }
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    @Override
    public void logout() {
        // Sends nothing to the page itself; only the outlog callback registered in init calls
        // H5GameCallBack.outlog.
        Log.e(TAG, "H5调用logout()");
        GameCenter.logout();
    }

    /**
     * 退出游戏
     */
    @JavascriptInterface
    @Override
    public void exit() {
        Log.e(TAG, "H5调用exit()");
        // Same flow as exitGame, but started from page script instead of the back key. GameCenter
        // answers 0 to ask the user through a confirm dialog and 1 to finish and end the process
        // at once; any other value does nothing.
        GameCenter.exit(new ExitListener() {
            @Override
            public void ExitListener(int exit) {
                switch (exit) {
                    case 0:
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("对话框")
                                .setMessage("确定要退出游戏吗")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming only finishes the activity; unlike case 1, it
                                        // does not end the process.
                                        MainActivity.this.finish();
                                    }
                                })
                                .setNegativeButton("继续玩", null);
                        android.app.AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                    case 1:
                        MainActivity.this.finish();
                        // Ends the process right after finishing the activity.
                        System.exit(0);
                        break;
                }
            }
        });
    }

    @JavascriptInterface
    @Override
    public void getGameConfig() {
        // Replies through H5GameCallBack.getGameConfig with the SDK's game id and this app's
        // package name; if building the JSON fails, the page gets no reply.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("gameId", com.tellarel.sdk.constant.Constant.iParam.getGameId());
            jsonObject.put("pkgName", MainActivity.this.getPackageName());
            mWebView.loadUrl("javascript:H5GameCallBack.getGameConfig(" + jsonObject.toString() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报数据
     */
    @JavascriptInterface
    @Override
    public void trackLevel(int levelnum) {
        Log.e(TAG, "H5调用trackLevel()");
        // Needs a prior successful login in this activity, since roleId and roleName come from the
        // stored login bean's uid and user name, not from the page. Without one, a toast asks the
        // user to log in and nothing is reported. Example: uid 123 becomes roleId "123".
        if (hwLoginBean == null) {
            Toast.makeText(this, getResources().getString(R.string.please_login_first), Toast.LENGTH_SHORT).show();
            return;
        } else {
            TrackLevelParam trackLevelParam = new TrackLevelParam.Builder()
                    .setLevel(levelnum) //用户级别
                    .setRoleId("" + hwLoginBean.getUid()) //角色编码
                    .setRoleName(hwLoginBean.getUserName())  //角色名称
                    .build();
            GameCenter.trackLevel(trackLevelParam);
        }
    }

    /**
     * 初始化sdk
     */
    @JavascriptInterface
    @Override
    public void initSDK() {
        Log.e(TAG, "H5调用init()");
        // Calls init on every call without checking ifHasInit, so repeated calls each make a new
        // GameCenter.init call; the flag it sets stops a later login() from calling init.
        init();
        ifHasInit = true;
    }

    /**
     * 分享
     */
    @JavascriptInterface
    @Override
    public void fbShare(String params) {
        try {
            // Forwards five optional fields, with absent ones as empty strings; success, failure
            // and cancel each map to their own H5GameCallBack function. Invalid JSON is only
            // logged, and the page gets no callback.
            JSONObject jsonObject = new JSONObject(params);
            String roleId = jsonObject.optString("roleId");
            String roleName = jsonObject.optString("roleName");
            String serverId = jsonObject.optString("serverId");
            String shareEvent = jsonObject.optString("shareEvent");
            String shareCallinfo = jsonObject.optString("shareCallinfo");
            ShareParam fbShareParam = new ShareParam.Builder()
                    .setRoleId(roleId)
                    .setRoleName(roleName)
                    .setServerId(serverId)
                    .setShareEvent(shareEvent)
                    .setShareCallinfo(shareCallinfo)
                    .build();
            ShareListener shareListener = new ShareListener() {
                @Override
                public void onSuccess(String result) {
                    Log.e(TAG, "H5调用fbShare() 成功 : " + result);
                    mWebView.loadUrl("javascript:H5GameCallBack.fbShareSuccess()");
                }

                @Override
                public void onFailure(String result) {
                    Log.e(TAG, "H5调用fbShare() 失败原因 : " + result);
                    mWebView.loadUrl("javascript:H5GameCallBack.fbShareFailure()");
                }

                @Override
                public void onCancel() {
                    Log.e(TAG, "H5调用fbShare() 取消");
                    mWebView.loadUrl("javascript:H5GameCallBack.fbShareCancel()");
                }
            };
            GameCenter.fbShare(fbShareParam, shareListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 统计角色数据
     */
    @JavascriptInterface
    @Override
    public void trackRoleInfo(String params) {
        try {
            // roleLevel is read as a string here, while pay reads it as an int; the values go only
            // to GameCenter.recordRoleInfo, and nothing is sent back to the page.
            LogUtil.logH5API("trackRoleInfo", params);
            JSONObject jsonObject = new JSONObject(params);
            String roleId = jsonObject.optString("roleId");
            String roleName = jsonObject.optString("roleName");
            String roleLevel = jsonObject.optString("roleLevel");
            String serverId = jsonObject.optString("serverId");
            RoleBean roleBean = new RoleBean.RoleBuilder().setMroleid(roleId).setMroleName(roleName).setMrolelevel(roleLevel).setServerId(serverId).build();
            GameCenter.recordRoleInfo(roleBean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // The analytics page timer started here is ended in onPause under the same page name, so
        // the two names must stay matched.
        LogUtil.e("H5 -> onResume");
        GameCenter.onResume();
        super.onResume();
        MobclickAgent.onResume(this);   //友盟统计activity周期
        MobclickAgent.onPageStart("SplashScreen"); //页面统计
    }

    @Override
    protected void onPause() {
        LogUtil.e("H5 -> onPause");
        GameCenter.onPause();
        super.onPause();
        MobclickAgent.onPause(this); //友盟统计activity周期
        MobclickAgent.onPageEnd("SplashScreen");
    }

    @Override
    protected void onDestroy() {
        // Clears the WebView cache, then deletes the whole app cache directory, which includes the
        // app cache path set in webViewSettings, before destroying the view. GameCenter.onDestroy
        // still runs when onBackPressed has already destroyed the WebView.
        LogUtil.e("H5 -> onDestroy");
        if (mWebView != null) {
            mWebView.clearCache(true);
            //清除webview缓存
            clearWebViewCache();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
        GameCenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Called from onKeyDown for the back key; its dialog flow is the same as exit().
     */
    private void exitGame() {
        GameCenter.exit(new ExitListener() {
            @Override
            public void ExitListener(int exit) {
                switch (exit) {
                    case 0:
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("对话框")
                                .setMessage("确定要退出游戏吗")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MainActivity.this.finish();
                                    }
                                })
                                .setNegativeButton("继续玩", null);
                        android.app.AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                    case 1:
                        MainActivity.this.finish();
                        System.exit(0);
                        break;
                }
            }
        });
    }

    /**
     * Deletes the directory returned by getCacheDir, together with its contents.
     */
    private void clearWebViewCache() {
        //清空应用缓存目录
        File file = this.getApplicationContext().getCacheDir().getAbsoluteFile();
        deleteFile(file);
    }

    /**
     * 递归删除文件或目录
     *
     * @param file
     */
    public void deleteFile(File file) {
        // Works depth-first: each child is deleted before its directory, because File.delete
        // removes only empty directories. A path that does not exist is only logged. The results
        // of delete are ignored, so a file that cannot be removed is skipped silently and its
        // parent directory stays.
        Log.i(TAG, "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // listFiles returns null on an I/O error or when the path is not a directory,
                // hence the check.
                File files[] = file.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        this.deleteFile(files[i]);
                    }
                }
            }
            // For a directory this removes it after its children are gone; a plain file was
            // already deleted above.
            file.delete();
        } else {
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }
}
