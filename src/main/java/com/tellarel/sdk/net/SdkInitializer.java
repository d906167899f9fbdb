/*
 * Runs the SDK's startup network checks from an Activity behind a progress dialog: a game-config
 * signature check, a switch-config fetch and a UI package version check. A check is skipped when
 * its Constant flag is already set. The constructor starts all three at once. Each check ends by
 * setting its own checked field and calling hideProgressIfDone, which closes the dialog only after
 * all three are set, and the static progressShowing flag stops start from launching a second run
 * while the dialog is open. A check that succeeds sets its Constant flag and calls
 * executeInitSuccessCallback, so that callback can fire once for each check that succeeds. The UI
 * check may download and unzip a package before its flag is set.
 */
package com.tellarel.sdk.net;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.tellarel.sdk.GameSdk;
import com.tellarel.sdk.bean.SdkParam;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.constant.NetErrorEnum;
import com.tellarel.sdk.constant.ParseDegreeEnum;
import com.tellarel.sdk.listener.AbsHttpEmptyCallBack;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.manager.HttpManager;
import com.tellarel.sdk.utils.AsyncUnzip;
import com.tellarel.sdk.utils.DialogManage;
import com.tellarel.sdk.utils.EnvelopedDataUtil;
import com.tellarel.sdk.utils.JsonUtil;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.MD5Util;
import com.tellarel.sdk.utils.ResourcesUtils;
import com.tellarel.sdk.utils.SharedPreferencesUtil;
import com.tellarel.sdk.utils.SystemUtil;
import com.tellarel.sdk.utils.ToastUtil;
import com.tellarel.sdk.utils.UrlUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 初始化流程
 */
public class SdkInitializer {

    /**
     * Static, so it spans instances. It is set by showProgress and cleared only when all three
     * checks have reported, so a check that never reports keeps later start calls from doing
     * anything.
     */
    private static boolean progressShowing = false;
    private long startTime;

    /**
     * One field per check. Each check sets its field when it is skipped and in its failure and
     * response callbacks, so the dialog also closes when requests fail.
     */
    private boolean paramsChecked = false;
    private boolean configChecked = false;
    private boolean uiChecked = false;

    /**
     * Does nothing when context is null, when all three flags are already true, or while a run's
     * dialog is showing. With no network it only shows a toast.
     */
    public static void start(Activity context) {
        if (context != null) {
            if (!Constant.isSdkParamValid || !Constant.isGetAppConfig || !Constant.isLoadUI) {
                if (!progressShowing) {
                    if (!SystemUtil.isNetworkAvailable()) {
                        ToastUtil.showLongToast(ResourcesUtils.getXmlString("request_failed"));
                    } else {
                        // The instance is not stored; the anonymous callbacks keep a reference to
                        // it until they run.
                        new SdkInitializer(context);
                    }
                }
            }
        }
    }

    private SdkInitializer(Activity context) {
        startTime = System.currentTimeMillis();
        // The dialog is shown before the checks, because a skipped check calls hideProgressIfDone
        // at once and needs the dialog to exist to close it.
        showProgress(context);
        checkGameConfig(context);
        fetchSwitchConfig(context);
        checkUiUpdate(context);
    }

    private void checkGameConfig(final Activity context) {
        if (Constant.isSdkParamValid) {
            paramsChecked = true;
            hideProgressIfDone(context);
            return;
        }
        // Example: game id "12" and app key "ab" give "12ab", which the loop turns into
        // "1#2#a#b#"; the MD5 of that string is sent as gameConfigSign.
        String init = Constant.iParam.getGameId() + Constant.iParam.getAppKey();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < init.length(); i++) {
            builder.append(init.charAt(i) + "#");
        }
        String MD5 = MD5Util.getMD5(builder.toString());
        Map<String, String> param = new HashMap<>();
        param.put("gameConfigSign", MD5);
        param.put("method", "checkGameConfig");
        EnvelopedDataUtil.addPublicKeys(context.getBaseContext(), param);
        String url = UrlUtils.featuresApiUrl();
        LogUtil.logUrl("检查游戏配置", url, param);
        AbsHttpEmptyCallBack callBack = new AbsHttpEmptyCallBack() {
            @Override
            public void onRequestFail(int statusCode, String error) {
                ToastUtil.showLongToast(ResourcesUtils.getXmlString("request_failed"));
                LogUtil.logReponse("检查游戏配置", "请求失败:" + error);
                paramsChecked = true;
                hideProgressIfDone(context);
            }

            // For this request an empty data payload is the success path: it marks the SDK params
            // valid and fires the init-success callback.
            @Override
            public void onResponseDataEmpty(String result) {
                LogUtil.logReponse("检查游戏配置", result);
                paramsChecked = true;
                hideProgressIfDone(context);
                Constant.isSdkParamValid = true;
                GameSdk.HUOWU_SDK.executeInitSuccessCallback();
            }
        };
        HttpManager.HW_HTTP_MANAGER.post(url, param, ParseDegreeEnum.PARSE_DATA, false, callBack);
    }

    private void fetchSwitchConfig(final Activity context) {
        if (Constant.isGetAppConfig) {
            configChecked = true;
            hideProgressIfDone(context);
            return;
        }
        Map<String, String> param = new HashMap<>();
        EnvelopedDataUtil.addPublicKeys(context.getBaseContext(), param);
        param.put("method", "enterGameSwitch");
        String url = UrlUtils.featuresApiUrl();
        LogUtil.logUrl("开关组回调接口", url, param);
        IHttpCallback callBack = new IHttpCallback() {

            @Override
            public void onRequestFail(int statusCode, String error) {
                configChecked = true;
                hideProgressIfDone(context);
                LogUtil.logReponseFail("开关组回调接口", statusCode, error);
                ToastUtil.showLongToast(ResourcesUtils.getXmlString("request_failed"));
            }

            @Override
            public void onResponseDataEmpty(String result) {
                LogUtil.logReponse("开关组回调接口", result);
                configChecked = true;
                hideProgressIfDone(context);
            }

            @Override
            public void onResponseDataBack(String result) {
                // Runs the empty-data handler first, so configChecked is set even if parsing below
                // throws. A parse error then also runs onRequestFail, which sets the field again
                // and shows a toast.
                this.onResponseDataEmpty(result);
                try {
                    JSONObject jbj = new JSONObject(result);
                    // The settings are read from the "info" member; if that key is missing, a
                    // JSONException is thrown and handled below.
                    jbj = jbj.getJSONObject("info");
                    Constant.appConfigBean = JsonUtil.parseAppConfigBean(jbj, Constant.iParam);
                    // Kept in shared preferences as well as in Constant.
                    SharedPreferencesUtil.setAppConfigBean(Constant.appConfigBean);
                    Constant.isGetAppConfig = true;
                    GameSdk.HUOWU_SDK.executeInitSuccessCallback();
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), e.getMessage());
                }
            }
        };
        HttpManager.HW_HTTP_MANAGER.post(url, param, callBack);
    }

    private void checkUiUpdate(final Activity context) {
        if (Constant.isLoadUI) {
            uiChecked = true;
            hideProgressIfDone(context);
            return;
        }
        if (Constant.iParam == null) {
            LogUtil.log("检查UI是否需要更新请求 Constant.iParam == null");
            uiChecked = true;
            hideProgressIfDone(context);
            return;
        }
        Map param = new HashMap<>();
        param.put("platform", "2");
        param.put("sdkVersion", Constant.iParam.getVersionName());
        param.put("gameId", Constant.iParam.getGameId());
        param.put("cpId", SdkParam.getCpId());
        param.put("channelId", Constant.iParam.getChannelId());
        param.put("imei", Constant.imei);
        // Turned into a string by concatenation, unlike the other version values.
        param.put("AppVersionCode", "" + Constant.versionCode);// 游戏版本
        param.put("AppVersionName", Constant.versionName);// 游戏版本名
        param.put("country", Constant.iParam.getCountry());

        String url = UrlUtils.hostUrl() + Constant.update_api;
        LogUtil.logUrl("检查UI是否需要更新", url, param);
        IHttpCallback callBack = new IHttpCallback() {

            @Override
            public void onRequestFail(int statusCode, String error) {
                ToastUtil.showLongToast(ResourcesUtils.getXmlString("request_failed"));
                LogUtil.logReponse("检查UI是否需要更新", "初始化失败" + error);
                uiChecked = true;
                hideProgressIfDone(context);
            }

            @Override
            public void onResponseDataEmpty(String result) {
                LogUtil.logReponse("检查UI是否需要更新", result);
                uiChecked = true;
                hideProgressIfDone(context);
            }

            @Override
            public void onResponseDataBack(String result) {
                try {
                    // Marks uiChecked before parsing, so the dialog can close while a download
                    // started below is still running.
                    this.onResponseDataEmpty(result);
                    JSONObject info = new JSONObject(result);
                    // Each of the four keys is required; getString throws JSONException for a
                    // missing one, and that exception is routed to onRequestFail.
                    String version = info.getString("new");
                    String updateURL = info.getString("updateURL");
                    Constant.PayUrl = info.getString("payWayURL");
                    UrlUtils.htmlUrl = info.getString("htmlurl");
                    String dist_version = (String) SharedPreferencesUtil.getData("dist_version", "");
                    File dist_path = FileDownloader.getDirectory(context.getBaseContext(), "dists");
                    Constant.DIST_PATH = dist_path.getAbsolutePath();
                    File[] files = dist_path.listFiles();
                    // Downloads when the saved dist_version differs from the server's "new" value
                    // (case ignored), when dists does not exist, or when it is empty. Example:
                    // saved "1.0.2" and server "1.0.3" means a download; saved "1.0.3" with files
                    // present means the local UI is reused.
                    if (!dist_version.equalsIgnoreCase(version) || !dist_path.exists() || files.length <= 0) {
                        LogUtil.logReponse("检查UI是否需要更新", "进入UI更新");
                        // isLoadUI and the init-success callback wait for the unpacked package
                        downloadUi(context, updateURL, dist_path, version);
                        return;
                    } else {
                        LogUtil.logReponse("检查UI是否需要更新", "显示本地已有UI");
                    }
                    Constant.isLoadUI = true;
                    if (files != null && files.length != 0) {
                        // The first listed entry of dists names the UI package, and listFiles
                        // order is not specified, so with several entries the one picked depends
                        // on the listing.
                        Constant.DIST_NAME = files[0].getName();
                    }
                    GameSdk.HUOWU_SDK.executeInitSuccessCallback();
                } catch (JSONException e) {
                    e.printStackTrace();
                    this.onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(), e.getMessage());
                }
            }
        };
        HttpManager.HW_HTTP_MANAGER.post(url, param, callBack);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void downloadUi(final Activity context, String url, final File dist_path, final String version) {
        LogUtil.logUrl("下载UI", url, null);
        FileDownloader downloader = new FileDownloader(context);
        File dir = FileDownloader.getDirectory(context, "zip");
        downloader.download(
                url
                , dir.getAbsolutePath()
                , new FileDownloader.DownloadCallback() {
                    @Override
                    public void onStart(int totalSize) {
                    }

                    @Override
                    public void onProgress(int currentLength) {
                    }

                    @Override
                    public void onSuccess(String absolutePath, File file) {
                        // The same dists directory that checkUiUpdate inspected; it is created
                        // here if needed before unzipping into it.
                        final File unzipDir = FileDownloader.getDirectory(context, "dists");
                        if (!unzipDir.exists()) {
                            unzipDir.mkdirs();
                        }
                        new AsyncUnzip(file, unzipDir) {
                            @Override
                            protected void onPostExecute(Object o) {
                                // The result is read as a Boolean success flag.
                                handleResult((Boolean) o);
                            }

                            protected void handleResult(Boolean result) {
                                // Marked done for either unzip result, before the branch.
                                uiChecked = true;
                                hideProgressIfDone(context);
                                if (result) {
                                    // The version is saved only after a successful unzip, so a
                                    // failed unzip keeps the old value and the next start
                                    // downloads again.
                                    SharedPreferencesUtil.saveData("dist_version", version);
                                    if (null != unzipDir && unzipDir.listFiles() != null && unzipDir.listFiles().length > 0) {
                                        Constant.DIST_NAME = unzipDir.listFiles()[0].getName();
                                    }
                                    // In local mode the pay URL from the server's payWayURL is
                                    // replaced with the one UrlUtils derives for payCenter.html.
                                    if (Constant.isLocal) {
                                        Constant.PayUrl = UrlUtils.getSecondLevelUrlFromServer("payCenter.html");
                                    }
                                    LogUtil.logReponse("下载UI", "数据包解压成功");
                                    Constant.isLoadUI = true;
                                    GameSdk.HUOWU_SDK.executeInitSuccessCallback();
                                } else {
                                    // isLoadUI stays false, so a later start call repeats the UI
                                    // check.
                                    ToastUtil.showLongToast(ResourcesUtils.getXmlString("upzip_failed"));
                                    LogUtil.logReponse("下载UI", "数据包解压是失败");
                                }
                            }
                        }.execute();
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtil.showLongToast(ResourcesUtils.getXmlString("request_failed"));
                        LogUtil.logReponse("下载UI", "下载出错");
                        // A download failure also leaves isLoadUI false. It shows two toasts: the
                        // localized message and a fixed English one.
                        uiChecked = true;
                        hideProgressIfDone(context);
                        ToastUtil.showShortToast("UI download error");
                    }
                }
        );
    }

    private void showProgress(Activity context) {
        if (context != null) {
            // The only place that sets progressShowing.
            progressShowing = true;
            DialogManage.showProgressDialog(context);
        }
    }

    private void hideProgressIfDone(Activity context) {
        if (context != null) {
            // Example: if the config fetch and the UI check have reported but the game-config
            // check has not, the dialog stays up. The last check to report closes it and logs the
            // total time since the constructor.
            if (paramsChecked && configChecked && uiChecked) {
                DialogManage.hideProgressDialog(context);
                progressShowing = false;
                LogUtil.log("初始化网络请求使用时间:" + (System.currentTimeMillis() - startTime) + "ms");
            }
        }
    }
}
