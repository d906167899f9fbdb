/*
 * Runs SDK start-up once per process when Android creates the Application. onCreate stores the
 * instance in a static field and then calls init, which fills the shared Constant fields that the
 * rest of the SDK reads. init reads manifest meta-data first and returns early if it cannot, so
 * logging, device info, the account modules, Facebook and AppsFlyer all depend on that parameter
 * object. Facebook start-up runs on a pool thread, while AppsFlyer starts on the calling thread
 * after the device identifiers it uses have been stored. getTag posts a request and saves the
 * returned tag only when no tag is stored yet.
 */
package com.tellarel.sdk;

import android.app.Application;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.firedg.sp.AccountMain;
import com.firedg.sp.AccountNumberMain;
import com.firedg.sp.config.FiredgConfig;
import com.tellarel.sdk.bean.SdkParam;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.constant.NetErrorEnum;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.manager.HttpManager;
import com.tellarel.sdk.utils.EnvelopedDataUtil;
import com.tellarel.sdk.utils.GaidTool;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.LogcatHelper;
import com.tellarel.sdk.utils.MD5Util;
import com.tellarel.sdk.utils.ResourcesUtils;
import com.tellarel.sdk.utils.SharedPreferencesUtil;
import com.tellarel.sdk.utils.SystemUtil;
import com.tellarel.sdk.utils.ToastUtil;
import com.tellarel.sdk.utils.UrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class FDApplication extends Application {


    /**
     * Set in onCreate before init runs; getInstance returns null until Android has created the
     * Application.
     */
    private static FDApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before init so getInstance is already non-null for anything init calls.
        sInstance = this;
        init();
    }

    public static FDApplication getInstance() {
        return sInstance;
    }

    /**
     * 初始化sdk资源
     */
    private void init() {
        GaidTool.getGaidStr(getBaseContext());

        // Start time for the duration logged as the last step of init.
        long startTime = System.currentTimeMillis();
        //读取MetaData配置参数
        Constant.iParam = SdkParam.readMetaData(this);
        // Without meta-data parameters nothing else can be configured, so init shows a toast and
        // returns, leaving logging, the device fields, the account modules, Facebook and AppsFlyer
        // uninitialised.
        if (Constant.iParam == null) {
            ToastUtil.showLongToast("MetaData参数配置错误");
            return;
        }

        Constant.isOnline = Constant.iParam.isOnLine();
        Constant.isLog = Constant.iParam.isLogOpen();

        // When the meta-data turns logging off, the flag falls back to
        // SdkParam.isZOsdklogFileExist, so a true result from that check still enables logging.
        if (!Constant.iParam.isLogOpen()) {
            Constant.isLog = SdkParam.isZOsdklogFileExist();
        }

        if (Constant.isLog) {
            // Logcat capture starts only when the resolved flag is true.
            LogcatHelper.getInstance(this).start();
        }


        ResourcesUtils.setLanguage(Constant.iParam.getCountry());

        // 获取APK相关信息
        Constant.packageName = getPackageName();

        Constant.appName = SystemUtil.getAppName(this);
        Constant.versionCode = SystemUtil.getAppVersionCode(this, getPackageName());
        Constant.versionName = SystemUtil.getAppVersionName(this, getPackageName());
        Constant.applicationName = SystemUtil.getApplicationClassName(this);
        Constant.imei = SystemUtil.getIMEI();
        // ANDROID_ID is read from secure settings, while IMEI and MAC come from SystemUtil;
        // initAppsFlyer reads these fields, so they must be set before it runs.
        Constant.androidID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Constant.mac = SystemUtil.getAdresseMAC();

        // 缓存
        getSharedPreferences("userCache", MODE_PRIVATE);

        // The account library's log switch is set before its two modules are created and
        // initialised.
        FiredgConfig.openLog(Constant.isLog);
        Constant.maccountMain = AccountMain.getInstance(this);
        Constant.maccountMain.init();

        Constant.accountNumberMain = AccountNumberMain.getInstance(this);
        Constant.accountNumberMain.init();

        // 初始化日志模块
        initXLog(Constant.isLog);

        //      初始化FaceBook
        ExecutorService facebookPool = Executors.newFixedThreadPool(5);
        // Facebook initialisation is handed to a pool thread, so init does not wait for it and it
        // may still be running when AppsFlyer starts; the shutdown just after submit refuses new
        // tasks but still lets this one finish.
        facebookPool.submit(new Runnable() {
            @Override
            public void run() {
                // The app id is read when the task runs; iParam is non-null by then because init
                // returned earlier otherwise.
                initFacebook(Constant.iParam.getFacebookAppID());
            }
        });
        // 任务执行完后释放线程池
        facebookPool.shutdown();

        //初始化AppsFlyer
        initAppsFlyer(Constant.iParam.getSenderID());


        LogUtil.log("MetaData参数配置: " + Constant.iParam.toString());
        LogUtil.log("APK信息: packageName=" + Constant.packageName + ",appName=" + Constant.appName + "," +
                "versionCode=" + Constant.versionCode + ",versionName=" + Constant.versionName + ",applicationName=" +
                Constant.applicationName + ",imei=" + Constant.imei + ",androidID=" + Constant.androidID +
                ",mac=" + Constant.mac);
        LogUtil.log("FB密钥散列: " + SystemUtil.getKeyHash(this));
        // Elapsed milliseconds since startTime, e.g. a start of 1000 and a current time of 1250
        // log 250ms; the Facebook task may not have finished when this is measured.
        LogUtil.log("SDK初始化时间(不包含网络请求): " + (System.currentTimeMillis() - startTime) + "ms");
    }

    /**
     * 初始化日志模块
     *
     * @param isLog 是否输出日志
     */
    private void initXLog(boolean isLog) {
        // 全局初始化日志配置XLog，定义了日志输出等级，线程打印、堆栈打印相关属性。
        XLog.init(new LogConfiguration.Builder()
                .logLevel(isLog ? Log.VERBOSE : Log.ASSERT)
                .tag("HuoWuSdk")
                .t()
                .st(5)
                .b()
                .build());
    }

    /**
     * 初始化Facebook
     *
     * @param appId Facebook应用id
     */
    private void initFacebook(String appId) {
        try {
            // The app id is stored before the Facebook calls, so it is saved even if one of them
            // throws; any exception is printed and swallowed, and the rest of start-up is
            // unaffected.
            SharedPreferencesUtil.saveData("fbappid", appId);
            // 初始化facebookId
            FacebookSdk.sdkInitialize(getApplicationContext());

            // 开启统计 App Activities
            AppEventsLogger.activateApp(this, appId);

            FacebookSdk.setIsDebugEnabled(false);

            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化AppsFlyer
     *
     * @param uid 卸载追踪所用的id
     */
    private void initAppsFlyer(String uid) {
        // IMEI and Android ID go to AppsFlyer only when non-empty; null or empty strings are
        // skipped.
        if (!TextUtils.isEmpty(Constant.imei)) {
            AppsFlyerLib.getInstance().setImeiData(Constant.imei);
        }
        if (!TextUtils.isEmpty(Constant.androidID)) {
            AppsFlyerLib.getInstance().setAndroidIdData(Constant.androidID);//设置AndroidId值
        }
        // The meta-data sender id is used for uninstall tracking; tracking starts last, after the
        // identifiers and debug logging are set.
        AppsFlyerLib.getInstance().enableUninstallTracking(uid);
        // 开启debug日志
        AppsFlyerLib.getInstance().setDebugLog(true);
        // 开始追踪，参数是：应用Context，开发键
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");
    }

    /**
     * Requests tag info from the features API and keeps the reply in shared preferences.
     */
    private void getTag() {
        Map<String, String> maps = new HashMap<>();
        // Game id and app key are concatenated, then each character is followed by '#', e.g. "12"
        // and "ab" give "1#2#a#b#".
        String mac = Constant.iParam.getGameId() + Constant.iParam.getAppKey();
        StringBuilder sbMac = new StringBuilder();
        for (int i = 0; i < mac.length(); i++) {
            sbMac.append(mac.charAt(i) + "#");
        }

        MD5Util.getMD5(sbMac.toString());

        maps.put("method", "gettaginfo");
        EnvelopedDataUtil.addPublicKeys(this, maps);

        String url = UrlUtils.featuresApiUrl();

        LogUtil.logUrl("获取Tag", url, maps);
        HttpManager.HW_HTTP_MANAGER.post(url, maps, new IHttpCallback() {

            @Override
            public void onResponseDataBack(String jo) {
                // The raw reply is logged first, whether or not it parses.
                onResponseDataEmpty(jo);

                try {
                    JSONObject json = new JSONObject(jo);
                    String tag = json.optString("tag");

                    // A stored tag is kept; the reply is written only when the stored value is
                    // empty, so a stored "" and a reply "x" save "x", while a stored "y" stays
                    // "y".
                    String oldTag = (String) SharedPreferencesUtil.getData("tag", "");

                    if (TextUtils.isEmpty(oldTag)) {
                        SharedPreferencesUtil.saveData("tag", tag);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure goes to this callback's own onRequestFail with the
                    // parse-error code, so it is only logged.
                    onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), e.getMessage());
                }
            }

            @Override
            public void onResponseDataEmpty(String jo) {
                LogUtil.logReponse("获取Tag", jo);
            }

            @Override
            public void onRequestFail(int resultCode, String resultInfo) {
                LogUtil.logReponseFail("获取Tag_请求", resultCode, resultInfo);
            }

        });
    }
}
