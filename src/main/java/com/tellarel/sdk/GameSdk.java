/*
 * A single shared enum instance sits between the game and the rest of the SDK. It handles init,
 * login, payment, exit, the float button, the activity lifecycle and event reporting. It shares
 * state across calls: a weak reference to the init activity, the current user, the game's
 * listeners and a flag for the network receiver. initSdk (or getSwitchConfig) must set the
 * activity reference before anything calls getActivity. Login results come back through setUser or
 * switchLogin and end in sendLoginDataToUser or sendAccountUpgradeDataToUser, which mark the user
 * online, show the float button and notify the game. Pay and the panel screens first pass
 * approvedToOperate, and float button taps come back through eventCode.
 */
package com.tellarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.elvishew.xlog.XLog;
import com.tellarel.sdk.activity.ContainerActivity;
import com.tellarel.sdk.bean.LoginBean;
import com.tellarel.sdk.bean.PayParam;
import com.tellarel.sdk.bean.PrivacyPolicy;
import com.tellarel.sdk.bean.RoleBean;
import com.tellarel.sdk.bean.ShareParam;
import com.tellarel.sdk.bean.TrackLevelParam;
import com.tellarel.sdk.bean.WalletEntity;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.constant.ErrorEnum;
import com.tellarel.sdk.constant.MethodTypeEnum;
import com.tellarel.sdk.constant.NetErrorEnum;
import com.tellarel.sdk.network.NetworkChangeReceiver;
import com.tellarel.sdk.listener.DialogBackListener;
import com.tellarel.sdk.listener.ExitListener;
import com.tellarel.sdk.listener.FloatEventListener;
import com.tellarel.sdk.listener.GetPrivacyPolicyListener;
import com.tellarel.sdk.listener.HttpListener;
import com.tellarel.sdk.listener.IGetLocationListener;
import com.tellarel.sdk.listener.IGetWalletInfoListener;
import com.tellarel.sdk.listener.IHttpCallback;
import com.tellarel.sdk.listener.IWalletPrepareListener;
import com.tellarel.sdk.listener.InitListener;
import com.tellarel.sdk.listener.LifeCycle;
import com.tellarel.sdk.listener.LoginListener;
import com.tellarel.sdk.listener.PrivacyPolicyMenuListener;
import com.tellarel.sdk.listener.ShareListener;
import com.tellarel.sdk.listener.UploadListener;
import com.tellarel.sdk.listener.ZOOMEYGetSwitchListener;
import com.tellarel.sdk.manager.BootObserver;
import com.tellarel.sdk.manager.HttpManager;
import com.tellarel.sdk.manager.LogIOManager;
import com.tellarel.sdk.manager.PrivacyPolicyManager;
import com.tellarel.sdk.manager.RoleManager;
import com.tellarel.sdk.manager.StatisticsReporter;
import com.tellarel.sdk.manager.WalletManager;
import com.tellarel.sdk.net.SdkInitializer;
import com.tellarel.sdk.net.VestHttpClient;
import com.tellarel.sdk.pay.googlepay.GooglePayListener;
import com.tellarel.sdk.pay.googlepay.GooglePayTools;
import com.tellarel.sdk.utils.AppUtils;
import com.tellarel.sdk.utils.DataReportingUtils;
import com.tellarel.sdk.utils.DialogManage;
import com.tellarel.sdk.utils.EnvelopedDataUtil;
import com.tellarel.sdk.utils.FbShareUtil;
import com.tellarel.sdk.utils.GaidTool;
import com.tellarel.sdk.utils.GetStatisticsChannel;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.PayUtils;
import com.tellarel.sdk.utils.ResourcesUtils;
import com.tellarel.sdk.utils.SharedPreferencesUtil;
import com.tellarel.sdk.utils.SystemUtil;
import com.tellarel.sdk.utils.ToastUtil;
import com.tellarel.sdk.utils.TrackEventUtil;
import com.tellarel.sdk.utils.UrlUtils;
import com.tellarel.sdk.view.Dialog;
import com.tellarel.sdk.view.FloatButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public enum GameSdk implements FloatEventListener, LifeCycle {

    /**
     * The only constant, so every caller shares one instance and the same mutable fields below.
     */
    HUOWU_SDK;

    private final static String SDK_TAG = "GameSdk";
    /**
     * sdk底层的按钮回传参数：用户中心参数、社区参数、官方客服参数、关闭按钮参数、消息中心的参数传递
     */
    private static final int USER_CENTER_VIEW = 0;
    private static final int COMMUNITY_VIEW = 1;
    private static final int CUSTOMER_SERVICE_VIEW = 2;
    private static final int HIDE_FLOAT_WINDOW_VIEW = 3;
    private static final int MSG_CENTER_VIEW = 4;



    /**
     * Current user: null before login and again after logout, exit and onDestroy;
     * approvedToOperate requires it to pass UserInfo.isValid.
     */
    private UserInfo mHwUser;
    /**
     * Set by initSdk or getSwitchConfig and read through getActivity; being weak, get() returns
     * null once the activity is collected, which baseVerify treats as a failed check.
     */
    private WeakReference<Activity> mWeakReferInitActivity;
    /**
     * Activity for the wallet flow, set only after wallet info arrives so the install listener can
     * resume payment on it later.
     */
    private WeakReference<Activity> mWeakReferWalletActivity;
    /**
     * Receives init success, logout (outlog), switchLogin failure and account upgrade results.
     */
    private InitListener mInitListener;
    /**
     * Set by exit(ExitListener) and notified with 1 by the no-argument exit().
     */
    private ExitListener mHwExitListener;
    public Activity mActivity;
    private NetworkChangeReceiver mNetworkConnectChangedReceiver;
    /**
     * True while mNetworkConnectChangedReceiver is registered; exit() and onDestroy clear it so a
     * later init can register again.
     */
    private boolean mReceiverTag = false;

    /**
     * Saved by startWalletPay so a payment can resume after the wallet app is installed; a later
     * startWalletPay call overwrites both fields.
     */
    private PayParam mWalletPayParams;
    private IWalletPrepareListener mWalletPrepareListener;
    /**
     * 钱包应用装好后停止监听，继续待处理的钱包支付。BootObserver只弱引用它，故由此字段持有
     */
    private final BootObserver.PackageListener mWalletInstallListener = new BootObserver.PackageListener() {
        @Override
        public void onPackageChanged(String packageName) {
            if (TextUtils.equals(packageName, Constant.GOOGLE_WALLET_APP)) {
                // Observation stops before the payment resumes with the activity, params and
                // listener that startWalletPay saved.
                BootObserver.INSTALL_OBSERVER.stopToObserve();
                // get() may return null here if the wallet activity has been collected while
                // waiting for the install.
                WalletManager.WALLET_MANAGER.prepareToPay(mWeakReferWalletActivity.get(), mWalletPayParams, mWalletPrepareListener);
            }
        }
    };


    /**
     * Null until initSdk or getSwitchConfig has set the reference, and null again once the
     * referenced activity is collected.
     */
    public Activity getActivity() {
        return mWeakReferInitActivity.get();
    }

    public UserInfo getUser() {
        return mHwUser;
    }


    /**
     * 初始化
     **/
    protected void initSdk(Activity activity, InitListener initListener) {

        LogUtil.log("初始化", "初始参数");

        this.mInitListener = initListener;

        // Both arguments are required; a null one throws IllegalArgumentException before the
        // activity reference or any login state is touched.
        if (activity == null || mInitListener == null) {
            throw new IllegalArgumentException(ErrorEnum.INIT_PARAMS_IS_NULL.getErrorMsg());
        }

        // Replaces any earlier reference, so a repeated init points getActivity at the newest
        // activity.
        mWeakReferInitActivity = new WeakReference<>(activity);

        // Resets the login manager to not logged out and not online at the start of every init.
        LogIOManager.LOGIO_MANAGER.setLogout(false);
        LogIOManager.LOGIO_MANAGER.setOnLine(false);

        // Stores the IMEI globally and starts the GAID lookup on the init activity.
        Constant.imei = SystemUtil.getIMEI();
        GaidTool.getGaidStr(getActivity());

        //启动SDK初始化工作.
        SdkInitializer.start(getActivity());


        //动态注册网络变化的广播.
        initBroadcastReceiver(getActivity());

        //上报SDK安装事件.
        sdkReportInstall();

        //获取渠道标识
        getOtherReportChannel();
    }

    /**
     * 动态注册网络变化广播
     */
    private void initBroadcastReceiver(Context context) {
        // Registers once until exit() or onDestroy unregisters it, however many times init runs.
        if (context != null && !mReceiverTag) {
            // A fresh receiver is made each time registration is needed, because exit and
            // onDestroy null the old one.
            mNetworkConnectChangedReceiver = new NetworkChangeReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // Listens for Wi-Fi state and general connectivity broadcasts.
            intentFilter.addAction("android.net.wifi.STATE_CHANGE");
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(mNetworkConnectChangedReceiver, intentFilter);
            // Set after registering so repeated init calls skip registration.
            mReceiverTag = true;
        }
    }


    /**
     * 显示浮窗
     */
    public void showFloatButton() {

        // Nothing is shown without app config, without a logged-in user, or when the config's ball
        // value is "0".
        if (Constant.appConfigBean == null || HUOWU_SDK.getUser() == null || "0".equals(Constant.appConfigBean.getBall())) {
            return;
        }
        // For a tourist all three flags are false. Otherwise the last two are true, and the first
        // follows msgball == "1".
        if (HUOWU_SDK.getUser().isTourist()) {

            FloatButton.show(getActivity(), false, false, false, this);

        } else {

            boolean isShowFloatRead = false;
            if (Constant.appConfigBean != null) {
                String msgball = Constant.appConfigBean.getMsgball();
                if ("1".equals(msgball)) {
                    isShowFloatRead = true;
                }
            }
            // Example: msgball "1" gives show(activity, true, true, true); msgball "0" or null
            // gives show(activity, false, true, true).
            FloatButton.show(getActivity(), isShowFloatRead, true, true, this);
        }
    }


    /**
     * 登陆
     */
    protected void login(final LoginListener loginListener) {

        // A second login call while the login UI is still up is dropped with a log, and its
        // listener is never called.
        if (LogIOManager.LOGIO_MANAGER.isShowingLoginUI()) {
            LogUtil.log(SDK_TAG, "调用登录调用，但目前的登录接口还在处理中");
            return;
        }
        // The baseVerify result is passed to LogIOManager instead of being checked here, so login
        // reaches the manager even when the activity or network check fails.
        LogIOManager.LOGIO_MANAGER.login(getActivity(), baseVerify(), loginListener);
    }


    /**
     * 付款
     */
    protected void hwPay(final PayParam payments, final GooglePayListener payListener) {

        LogUtil.log(SDK_TAG, "调用 HWpay: " + payments);

        // When the activity, network or user check fails, this only logs, and payListener is never
        // called.
        if (approvedToOperate()) {

            if (payments != null) {

                // The product click is reported with the order, product, amount, subject, role and
                // uid before the pay way is asked for.
                DataReportingUtils.sendClickProductEvent(getActivity(),
                        payments.getCpOrderNo(),
                        payments.getProductId(),
                        payments.getAmount(),
                        payments.getSubject(),
                        payments.getRoleId(),
                        mHwUser.getUid()
                );
                // The progress dialog is hidden in every response callback before any branching.
                DialogManage.showProgressDialog(getActivity());
                // Asks the server which pay way to use for this order under the current session
                // id; the callback decides the route.
                PayUtils.getPayWay(payments, mHwUser.getSessionId(), new IHttpCallback() {
                    @Override
                    public void onResponseDataBack(String responseStr) {
                        LogUtil.logReponse("getPayWay", responseStr);
                        DialogManage.hideProgressDialog(getActivity());
                        XLog.i("获取支付方式的结果：" + responseStr);

                        try {
                            // A body that is not JSON throws JSONException and ends in the catch
                            // block below.
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // A missing "way" falls back to -1, which means no pay option. 1 goes
                            // to Google Play, and any other value opens the pay-select screen
                            // carrying the params and the sessionId.
                            int payway = jsonObject.optInt("way", -1);
                            switch (payway) {
                                case -1:
                                    // 没有支付选项
                                    onRequestFail(ErrorEnum.NO_MATCH_PAYWAY.getErrorCode(),
                                            ErrorEnum.NO_MATCH_PAYWAY.getErrorMsg() + " ,way is default value -1");
                                    break;

                                case 1:
                                    //for googleplay
                                    googlePay(payments, payListener);
                                    break;

                                default:
                                    // Any way other than -1 or 1, for example 3, opens the
                                    // pay-select screen; startForPay hands payListener to
                                    // ContainerActivity for the result.
                                    Intent payIntent = ContainerActivity.createIntent(getActivity(), MethodTypeEnum.METHOD_TYPE_PAYSELECT);
                                    payIntent.putExtra("hwpay", payments);
                                    payIntent.putExtra("sessionId", mHwUser.getSessionId());
                                    ContainerActivity.startForPay(getActivity(), payIntent, payListener);
                                    break;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors go through onRequestFail, so they reach
                            // payListener.onFail like network failures do.
                            onRequestFail(NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(),
                                    NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorMsg() + e.getMessage());
                        }
                    }

                    @Override
                    public void onResponseDataEmpty(String responseStr) {
                        LogUtil.logReponse("getPayWay", responseStr);
                        DialogManage.hideProgressDialog(getActivity());
                        // An empty response is reported as NO_MATCH_PAYWAY, with the raw response
                        // text as the message.
                        onRequestFail(ErrorEnum.NO_MATCH_PAYWAY.getErrorCode(), responseStr);
                    }

                    @Override
                    public void onRequestFail(int errCode, String errMsg) {
                        LogUtil.logReponseFail("getPayWay", errCode, errMsg);
                        DialogManage.hideProgressDialog(getActivity());

                        // Every failure path in this callback, including no pay way and parse
                        // errors, ends here.
                        payListener.onFail(errCode, errMsg);
                    }
                });
            } else {
                SystemUtil.toast(getActivity(), "支付参数不能为空");
            }
        } else {
            LogUtil.log("GameSdk#hwPay", "支付批准校验出错");
        }
    }

    /**
     * 退出游戏
     */
    protected void exit(ExitListener exitListener) {
        // The listener is stored before the checks, so a later direct exit() call can still notify
        // it even if this call fails baseVerify.
        this.mHwExitListener = exitListener;
        LogUtil.log(SDK_TAG, "come Game sdk exit");
        if (baseVerify()) {
            // Stored "sw_close" defaults to "0"; "1" opens the container exit screen, and any
            // other value builds the SDK's own confirm dialog.
            String swclose = (String) SharedPreferencesUtil.getData("sw_close", "0");
            if (swclose.equals("1")) {
                Intent exitIntent = ContainerActivity.createIntent(getActivity(), MethodTypeEnum.METHOD_TYPE_EXIT);
                ContainerActivity.start(getActivity(), exitIntent);
            } else {
                // The dialog is built on the UI thread because exit may be called from any thread.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        Dialog exitDialog = new Dialog(getActivity());
                        exitDialog.setTextTitles(ResourcesUtils.getXmlString("exit_game_title"),
                                ResourcesUtils.getXmlString("exit_game_content"),
                                ResourcesUtils.getXmlString("exit_game_continue_to_leave"),
                                ResourcesUtils.getXmlString("exit_game_temporary_stay")
                        );
                        exitDialog.setListener(new DialogBackListener() {
                            @Override
                            public void back(boolean b) {
                                // Confirming exits only when an ExitListener is set; choosing to
                                // stay only logs.
                                if (b && mHwExitListener != null) {
                                    LogUtil.log("退出选择", "退出游戏");
                                    // Runs the no-argument exit, which clears the user,
                                    // unregisters the receiver and reports 1 to the listener.
                                    exit();
                                } else {
                                    LogUtil.log("退出选择", "暂不离开");
                                }
                            }
                        });
                        exitDialog.show();
                    }
                });
            }
        } else {
            LogUtil.log("GameSdk#exit", "退出游戏基础校验失败");
        }


    }

    /**
     * 显示sdk浮窗用户中心
     */
    private void toUserCenter() {
        if (approvedToOperate()) {
            Intent usercenter = ContainerActivity.createIntent(getActivity(), MethodTypeEnum.METHOD_TYPE_USERCENTER);
            // The "user" extra carries only the tourist flag, not the user object.
            usercenter.putExtra("user", mHwUser.isTourist());
            ContainerActivity.start(getActivity(), usercenter);
        } else {
            LogUtil.log("GameSdk#exit", "退出游戏批准校验失败");
        }

    }

    /**
     * 显示消息中心
     */
    private void toMsgCenter() {

        // Opens the message center screen only after the same activity, network and user checks
        // used by pay and the user center.
        if (approvedToOperate()) {
            Intent msgCenterIntent = ContainerActivity.createIntent(getActivity(), MethodTypeEnum.METHOD_TYPE_MSG_CENTER);
            ContainerActivity.start(getActivity(), msgCenterIntent);
        } else {
            LogUtil.log("GameSdk#toMsgCenter", "消息界面批准校验失败");
        }


    }

    /**
     * 显示官方社区
     */
    private void toAppCommunity() {
        if (approvedToOperate()) {
            Intent communityIntent = ContainerActivity.createIntent(getActivity(), MethodTypeEnum.METHOD_TYPE_COMMUNITY);
            ContainerActivity.start(getActivity(), communityIntent);
        } else {
            LogUtil.log("GameSdk#toAppCommunity", "社区界面批准校验失败");
        }

    }

    /**
     * 显示官方客服
     */
    private void toCustomerService() {
        if (approvedToOperate()) {
            Intent customerIntent = ContainerActivity.createIntent(getActivity(), MethodTypeEnum.METHOD_TYPE_CUSTOMER);
            ContainerActivity.start(getActivity(), customerIntent);
        } else {
            LogUtil.log("GameSdk#toCustomerService", "客服界面批准校验失败");
        }

    }

    /**
     * Can be called by the game directly or from the exit dialog; it clears the user and
     * Constant.iParam, then tears down the receiver.
     */
    public void exit() {
        mHwUser = null;
        Constant.iParam = null;
        //注销网络监听广播
        if (getActivity() != null && mNetworkConnectChangedReceiver != null) {
            getActivity().unregisterReceiver(mNetworkConnectChangedReceiver);
            mNetworkConnectChangedReceiver = null;
            mReceiverTag = false;
        }
        if (mHwExitListener != null) {
            // 1 is the only code this method reports.
            mHwExitListener.ExitListener(1);
        }

    }

    /**
     * 登出
     */
    public void logout() {
        // Unlike exit, logout leaves the network receiver registered and notifies
        // mInitListener.outlog instead of the ExitListener.
        LogIOManager.LOGIO_MANAGER.setOnLine(false);
        FloatButton.close();
        LogUtil.log(SDK_TAG, "logout");
        mHwUser = null;
        if (mInitListener != null) {
            mInitListener.outlog();
        }
    }

    /*** 切换账号  **/
    public void switchLogin(UserInfo user) {
        // A null user with a listener present reports switchLogin(Code.FAIL, null).
        if (user == null && mInitListener != null) {
            mInitListener.switchLogin(Code.FAIL, null);
        } else {
            // A tourist sees the tourist dialog first. Otherwise the login data goes out at once.
            mHwUser = user;
            if (mHwUser.isTourist()) {
                showHwQuickGameWindow();
            } else {
                sendLoginDataToUser();
            }
        }
    }


    public void setUser(UserInfo user) {
        // Records whether the previous user was a tourist.
        boolean isTourist = false;
        // This is the listener that login() handed to LogIOManager, so login results reach the
        // same caller.
        LoginListener loginListener = LogIOManager.LOGIO_MANAGER.getLoginListener();
        if (user == null && loginListener != null) {
            loginListener.loginListener(Code.FAIL, null);
        } else {
            // The previous user's tourist flag must be read before mHwUser is replaced. Example:
            // previous tourist, new full account gives an upgrade report; no previous user and a
            // full account gives a normal login; a new tourist always gets the dialog.
            if (mHwUser != null && mHwUser.isTourist()) {
                isTourist = true;
            }
            LogUtil.log(SDK_TAG, "之前登录的账号：" + (isTourist ? "是游客" : "不是游客"));
            LogUtil.log(SDK_TAG, "现在登录的账号：" + (user.isTourist() ? "是游客" : "不是游客"));

            mHwUser = user;

            // If the new user is a tourist, the tourist dialog is shown. If only the
            // previous user did, an account upgrade is reported. Otherwise a normal login is
            // reported.
            if (mHwUser.isTourist()) {
                showHwQuickGameWindow();
            } else {
                if (isTourist) {
                    sendAccountUpgradeDataToUser();
                } else {

                    sendLoginDataToUser();
                }
            }
        }
    }

    /**
     * 访客弹窗
     */
    protected void showHwQuickGameWindow() {

        // Confirming sends the login data; cancelling logs out and marks the manager as logged
        // out, so the game gets outlog instead of a login result.
        Dialog dialog = new Dialog(getActivity());
        dialog.setTextInfo(ResourcesUtils.getXmlString("tourist_tips"));
        dialog.setListener(new DialogBackListener() {
            @Override
            public void back(boolean b) {
                if (b) {
                    LogUtil.log("登陆选择", "登陆回传数据");
                    // Confirmation and refusal are each tracked as their own app event before
                    // acting.
                    TrackEventUtil.trackEventApp("af_visitor_confirm_login");
                    sendLoginDataToUser();
                } else {
                    TrackEventUtil.trackEventApp("af_visitor_quit_login");
                    // logout clears the user and notifies outlog, and then the logout flag is set
                    // on the login manager.
                    logout();
                    LogIOManager.LOGIO_MANAGER.setLogout(true);
                }

            }
        });
        dialog.show();
    }

    /**
     * 回传登陆数据
     */
    protected void sendLoginDataToUser() {
        // Reads the user set by setUser or switchLogin; it must be non-null here.
        final UserInfo user = mHwUser;
        // The game receives only mobile, uid, user name and session id, not the whole UserInfo.
        LoginBean loginBean = new LoginBean();
        loginBean.setMobile(user.getMobile());
        loginBean.setUid(user.getUid());
        loginBean.setUserName(user.getUserName());
        loginBean.setSessionId(user.getSessionId());
        LogUtil.log(SDK_TAG, "登陆成功回调参数===" + loginBean.toString());
        // 判定是否是首次登陆
        boolean isfristlogin = (Boolean) SharedPreferencesUtil.getData("fristlogin", true);
        if (isfristlogin) {
            SharedPreferencesUtil.saveData("fristlogin", false);
        }
        // Without a login listener, the online flag and float button stay unchanged and nobody is
        // notified.
        LoginListener loginListener = LogIOManager.LOGIO_MANAGER.getLoginListener();
        if (loginListener != null) {
            LogIOManager.LOGIO_MANAGER.setOnLine(true);
            // The old button is closed before showFloatButton builds a new one with the current
            // user's tourist and message flags.
            FloatButton.close();
            showFloatButton();
            // Success is reported after the user is online and the float button is updated.
            loginListener.loginListener(Code.SUCCEED, loginBean);
        }

    }

    /**
     * 回传游客升级数据
     */
    protected void sendAccountUpgradeDataToUser() {
        // Builds the same bean as a normal login, but first reports a visitor-upgrade event, and
        // it notifies mInitListener.accountUpgrade rather than the login listener.
        final UserInfo user = mHwUser;
        LoginBean loginBean = new LoginBean();
        loginBean.setMobile(user.getMobile());
        loginBean.setUid(user.getUid());
        loginBean.setUserName(user.getUserName());
        loginBean.setSessionId(user.getSessionId());
        LogUtil.log(SDK_TAG, "游客升级回调参数===" + loginBean.toString());
        // The upgrade event is reported with the user's uid as the id.
        DataReportingUtils.sendVisitorUpgradeEvent(FDApplication.getInstance().getBaseContext(), user.getUid());

        // 判定是否是首次登陆
        boolean isfristlogin = (Boolean) SharedPreferencesUtil.getData("fristlogin", true);
        if (isfristlogin) {
            SharedPreferencesUtil.saveData("fristlogin", false);
        }
        // The online flag and float button change only when an init listener is present, the same
        // pattern as a normal login.
        if (mInitListener != null) {
            LogIOManager.LOGIO_MANAGER.setOnLine(true);
            FloatButton.close();
            showFloatButton();
            mInitListener.accountUpgrade(loginBean);
        }


    }

    /**
     * Facebook分享
     */
    protected void fbShare(ShareParam shareParam, final ShareListener shareListener) {
        // A null param returns with only a log, and shareListener is not called.
        if (shareParam == null) {
            LogUtil.log(SDK_TAG, "调用fbShare传入参数ShareParam为null");
            return;
        }
        LogUtil.log(SDK_TAG, "调用 fbShare: " + shareParam.toString());
        FbShareUtil.share(getActivity(), shareParam, shareListener);

    }

    /**
     * 等级事件追踪
     */
    protected void trackLevel(TrackLevelParam trackLevelParam) {


        // Levels at or below zero are rejected: 0 logs and returns, while 5 is reported.
        if (trackLevelParam.getLevel() <= 0) {
            LogUtil.log(SDK_TAG, "Level must Greater than zero");
            return;
        }
        // Uses the application's base context, so reporting does not depend on the init activity.
        DataReportingUtils.sendLevelEvent(FDApplication.getInstance().getBaseContext(), trackLevelParam.getLevel());
    }


    /**
     * 暂停时通知浮窗
     */
    @Override
    public void onPause() {
        FloatButton.onPause();
    }

    @Override
    public void onResume() {
        FloatButton.onResume();
        // Messages refresh only while a user is logged in.
        if (mHwUser != null) {
            EnvelopedDataUtil.refreshMsg(getActivity());
        }

    }

    @Override
    public void onDestroy() {

        // Unlike exit, onDestroy does not call the ExitListener and leaves Constant.iParam set.
        LogUtil.log(SDK_TAG, "onDestroy");
        FloatButton.close();
        mHwUser = null;
        if (mNetworkConnectChangedReceiver != null && getActivity() != null) {
            // The flag check stops a second unregister of a receiver that exit already removed.
            if (mReceiverTag) {
                getActivity().unregisterReceiver(mNetworkConnectChangedReceiver);
                mNetworkConnectChangedReceiver = null;
                mReceiverTag = false;
            }
        }
    }

    @Override
    public void onStart() {
        LogUtil.log(SDK_TAG, "onStart");
    }

    @Override
    public void onStop() {
        LogUtil.log(SDK_TAG, "onStop");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log(SDK_TAG, "onActivityResult");

        // Every result goes to the Facebook share helper first, whatever the request code.
        FbShareUtil.onActivityResult(requestCode, resultCode, data);

        // Google支付的请求码
        if (requestCode == GooglePayTools.RC_REQUEST && PayUtils.getGooglePayTools() != null) {
            LogUtil.log(SDK_TAG, "进入Google直储回调处理");
            PayUtils.getGooglePayTools().getHandleActivityResultData(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRestart() {
        LogUtil.log("onRestart", "onRestart");

    }

    /**
     * 基础判定：1、是否已经初始化 2、网络有无
     *
     * @return 是否可以继续操作
     */
    private boolean baseVerify() {
        // Passing needs a reachable init activity and a network connection; the else branch logs
        // each reason that fails.
        if (getActivity() != null && SystemUtil.isNetworkAvailable()) {
            LogUtil.log(SDK_TAG, "baseVerify-》正常");
            return true;
        } else {
            if (getActivity() == null) {
                LogUtil.log(SDK_TAG, "baseVerify-》getActivity() == null");
            }
            // An empty DIST_NAME is only logged and does not change the result.
            if (TextUtils.isEmpty(Constant.DIST_NAME)) {
                LogUtil.log(SDK_TAG, "baseVerify-》Constant.DIST_NAME为空");
            }
            if (!SystemUtil.isNetworkAvailable()) {
                LogUtil.log(SDK_TAG, "baseVerify-》网络异常");
            }
            return false;
        }

    }

    /**
     * 支付、退出、返回个人信息之前的批准
     */
    private boolean approvedToOperate() {
        // The user must also pass UserInfo.isValid, so a null or invalid user blocks pay and the
        // panel screens.
        return baseVerify() && UserInfo.isValid(mHwUser);
    }

    @Override
    public void eventCode(int event) {
        // Codes 0 to 4 match the view constants; any other code does nothing.
        switch (event) {
            case USER_CENTER_VIEW:
                toUserCenter();
                break;
            case COMMUNITY_VIEW:
                // 根据应用配置判定社区是否显示
                if (Constant.appConfigBean != null) {

                    String config_community = Constant.appConfigBean.getCommunity();
                    // Example: community "1" opens the community screen; "0" or any other value
                    // shows the coming-soon toast.
                    if ("1".equals(config_community)) {
                        toAppCommunity();
                    } else {
                        ToastUtil.showShortToast(ResourcesUtils.getXmlString("coming_soon"));
                    }
                }
                break;
            case CUSTOMER_SERVICE_VIEW:
                // 根据应用配置判定客服是否显示
                if (Constant.appConfigBean != null) {
                    String config_customer = Constant.appConfigBean.getCustomer();
                    if ("1".equals(config_customer)) {
                        toCustomerService();
                    } else {
                        ToastUtil.showShortToast(ResourcesUtils.getXmlString("coming_soon"));
                    }
                }
                break;
            case HIDE_FLOAT_WINDOW_VIEW:
                // Hides the float button without touching login state.
                FloatButton.close();
                break;
            case MSG_CENTER_VIEW:
                // 根据应用配置判定消息中心是否显示
                if (Constant.appConfigBean != null) {
                    // The message center is controlled by the same msgball value that sets the
                    // float button's message flag.
                    String config_msgCenter = Constant.appConfigBean.getMsgball();
                    if ("1".equals(config_msgCenter)) {
                        toMsgCenter();
                    } else {
                        ToastUtil.showShortToast(ResourcesUtils.getXmlString("coming_soon"));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 谷歌支付
     */
    private void googlePay(PayParam payments, GooglePayListener payListener) {
        XLog.d("谷歌支付");
        // Both the pay way and the payment channel are sent as "99" for Google Play orders.
        Map<String, String> map = new HashMap<>();
        map.put("payWay", "99");
        map.put("payment_channel", "99");
        Activity activity = getActivity();
        // If the init activity is gone, no order is placed and payListener is not called.
        if (activity != null) {

            //添加统计需要的内容
            EnvelopedDataUtil.addAppsFlyerKeys(activity, map);
            XLog.v("下订单接口添加统计的字段，" +
                    "appsflyerUid：" + AppsFlyerLib.getInstance().getAppsFlyerUID(activity) + "," +
                    "appsflyerDevKey：YOUR_APPSFLYER_DEV_KEY," +
                    "appleId：" + activity.getPackageName() + "," +
                    "appsflyerIde：" + AppsFlyerProperties.getInstance().getString("advertiserId")
            );

            // Places the order with the current session id; the Google Play purchase result comes
            // back through onActivityResult.
            PayUtils.addOrderInfo(activity, mHwUser.getSessionId(), payments, map, payListener);
        }
    }

    /**
     * sdk标识成功安装标识符
     */
    private void sdkReportInstall() {
        // "send_app_install" defaults to false; this method only reads it, and the install is
        // reported whenever it is not yet true.
        boolean isSendAppInstall = (boolean) SharedPreferencesUtil.getData("send_app_install", false);
        if (isSendAppInstall) {
            LogUtil.log("HWSDK", "之前已上报安装事件，无需重复上报");
        } else {
            LogUtil.log("HWSDK", "之前未上报安装事件，需上报安装事件");
            DataReportingUtils.doAppInstall(getActivity());
        }
    }

    /**
     * 其他统计渠道
     */
    private void getOtherReportChannel() {
        LogUtil.log("HWSDK", "getOtherReportChannel()");

        // "data_report_type" defaults to -1 when nothing has been stored; that value is passed to
        // GetStatisticsChannel unchanged.
        final int dataType = (int) SharedPreferencesUtil.getData("data_report_type", -1);
        LogUtil.log("HWSDK", "目前统计安装事件的标识符type为：" + dataType);

        // 获取并初始化其他渠道的统计
        GetStatisticsChannel.getInstall().getChannel(dataType);
    }

    /**
     * 执行初始化完成的回调
     */
    public void executeInitSuccessCallback() {
        // Success is reported only when the UI is loaded, the app config has arrived, the SDK
        // params are valid and the activity is reachable at the time of the call.
        if (Constant.isLoadUI && Constant.isGetAppConfig && Constant.isSdkParamValid && getActivity() != null) {
            // Posted to the UI thread so the game's listener runs there whatever thread called
            // this.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInitListener != null) {
                        LogUtil.log("初始化成功");
                        mInitListener.initListener(Code.SUCCEED, "初始化成功");
                    }

                }
            });

        }
    }

    /**
     * 请求vest接口
     */
    protected void getSwitchConfig(@NonNull Activity activity, final ZOOMEYGetSwitchListener listener) {
        // Despite @NonNull, null arguments are checked, and a null activity or listener means no
        // request and no callback.
        if (activity != null && listener != null) {
            LogUtil.e("Vest开始请求结果:");
            // Replaces the init activity reference, so getActivity and jumpToVestUrl use this
            // activity afterwards.
            mWeakReferInitActivity = new WeakReference<>(activity);
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Posts with an empty parameter map; the handlers below turn the response into exactly
            // one listener call on each handled path.
            VestHttpClient.getInstance().post(UrlUtils.getVestApiUrl(), params, new HttpListener() {
                @Override
                public void succeed(String result) {
                    try {
                        LogUtil.e("Vest请求结果:" + result);
                        JSONObject resultObj = new JSONObject(result);
                        if (resultObj != null) {
                            // A missing "data" or "result" key throws JSONException, which is
                            // reported as getSwitchFailed.
                            JSONObject jsonObject = resultObj.getJSONObject("data");
                            if (jsonObject != null) {
                                String url = jsonObject.getString("result");
                                if (!TextUtils.isEmpty(url)) {
                                    // Example: result "" gives getSwitchSuccess(false), "opencp"
                                    // gives getOpenCp, and any other non-empty string gives
                                    // getSwitchSuccess(true) and opens that string as a web URL.
                                    if (TextUtils.equals("opencp", url)) {
                                        listener.getOpenCp();
                                    } else {
                                        listener.getSwitchSuccess(true);
                                        jumpToVestUrl(url);
                                    }
                                } else {
                                    listener.getSwitchSuccess(false);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.e("Vest响应异常");
                        listener.getSwitchFailed();
                    }
                }

                @Override
                public void fail(String errMsg) {
                    LogUtil.e("Vest请求失败");
                    listener.getSwitchFailed();
                }
            });
        }
    }

    private void jumpToVestUrl(String url) {
        LogUtil.e("Vest游客请求参数列表");
        // Opens the web URL in the community screen type with an empty vestSessionId.
        Intent communityIntent = ContainerActivity.createIntent(getActivity(), MethodTypeEnum.METHOD_TYPE_COMMUNITY);
        communityIntent.putExtra("webUrl", url);
        communityIntent.putExtra("vestSessionId", "");
        ContainerActivity.start(getActivity(), communityIntent);
        // The calling activity is finished after the web screen starts, so back navigation does
        // not return to it.
        getActivity().finish();
    }


    /**
     * 获取当前地址
     */

    public void getCurrentLocation(Context context, IGetLocationListener locationListener) {
        // Always fails with code -1 and never looks up a location.
        locationListener.onReceiveLocationFail(-1,"该功能已被屏蔽");
    }

    // google钱包支付
    public void startWalletPay(Activity activity, PayParam payParam, IWalletPrepareListener walletListener) {

        // Params and listener go into fields because the install listener may need them after this
        // call returns.
        mWalletPayParams = payParam;
        mWalletPrepareListener = walletListener;

        // Wallet info is requested first; the install check and payment happen only if that
        // request succeeds.
        WalletManager.WALLET_MANAGER.getWalletInfo(activity.getBaseContext(), new IGetWalletInfoListener() {
            @Override
            public void getInfoSuccess(WalletEntity walletEntity) {

                // The activity is stored only on success, so the install listener uses the
                // activity of the latest successful request.
                mWeakReferWalletActivity = new WeakReference<>(activity);

                if (!AppUtils.isAppExist(FDApplication.getInstance(), Constant.GOOGLE_WALLET_APP)) {

                    // 没有 google 钱包就弹窗提示用户下载
                    WalletManager.WALLET_MANAGER.showConfirmInstallDialog(mWeakReferWalletActivity.get(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clicking in the dialog starts watching package changes;
                            // mWalletInstallListener keeps the listener reachable while
                            // BootObserver holds it weakly.
                            BootObserver.INSTALL_OBSERVER.startToObserve(mWalletInstallListener);
                        }
                    });

                } else {
                    // 存在 google 钱包
                    WalletManager.WALLET_MANAGER.prepareToPay(mWeakReferWalletActivity.get(), mWalletPayParams, mWalletPrepareListener);
                }
            }

            @Override
            public void getInfoFail(int errCode, String errMsg) {
                // An info failure goes straight to the wallet listener, and no dialog or payment
                // follows.
                walletListener.failToPrepareWallet(errCode, errMsg);
            }
        });
    }


    // 记录角色信息
    void recordRoleInfo(RoleBean roleBean) {
        LogUtil.log("recordRoleInfo", roleBean.toString());
        // The role is stored before the duplicate check, so the current role is always updated
        // even when no upload follows.
        RoleManager.HW_ROLE_MANAGER.setRoleBean(roleBean);

        // Needs a logged-in user; the uid tags the upload.
        int uid = HUOWU_SDK.getUser().getUid();

        // 判断是否重复上传角色
        if (!RoleManager.isReportedThisRole(roleBean)) {
            // 没上传过该角色就上传
            RoleManager.HW_ROLE_MANAGER.postRoleInfo(uid);
        } else {
            // A role already reported is not uploaded again; only its id is logged.
            LogUtil.log("recordRoleInfo", "已上传过该角色id " + roleBean.getRoleId());
        }
    }


    /**
     * Each shorter overload fills null for the missing params, listener or channel type and ends
     * in the four-argument form.
     */
    void uploadEventStatistics(String eventName) {
        uploadEventStatistics(eventName, null);
    }

    void uploadEventStatistics(String eventName, Bundle params) {
        uploadEventStatistics(eventName, params, null);
    }

    void uploadEventStatistics(String eventName, Bundle params, Integer channelType) {
        uploadEventStatistics(eventName, params, null, channelType);
    }

    void uploadEventStatistics(String eventName, Bundle params, UploadListener listener, Integer channelType) {
        // Every overload ends here with the same reporter call.
        StatisticsReporter.reportLaunchEvent(eventName, params, listener, channelType);
    }


    void showPrivacyPolicyByWhiteDialog(final Activity activity, final PrivacyPolicyMenuListener privacyPolicyMenuListener) {

        HashMap<String, String> params = new HashMap<>();

        String url = UrlUtils.featuresApiUrl();
        EnvelopedDataUtil.addPublicKeys(activity, params);
        // The request carries the public keys plus method "GetPrivacyPolicyInfo" to the features
        // API URL.
        params.put("method", "GetPrivacyPolicyInfo");

        LogUtil.logUrl("获取隐私政策内容", url, params);

        IHttpCallback httpCallback = new IHttpCallback() {
            @Override
            public void onResponseDataBack(String responseStr) {
                LogUtil.log("获取隐私政策内容", responseStr);

                try {
                    // Any exception from parsing or showing the dialog is turned into a
                    // parse-error call to onRequestFail.
                    PrivacyPolicy privacyPolicy = PrivacyPolicy.parseByResponseData(responseStr);
                    PrivacyPolicyManager.showWhiteDialog(activity, privacyPolicy, privacyPolicyMenuListener);

                } catch (Exception e) {
                    e.printStackTrace();

                    onRequestFail(
                            NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorCode(),
                            NetErrorEnum.RESPONSE_DATA_PARSE_ERROR.getErrorMsg()
                    );
                }
            }

            @Override
            public void onResponseDataEmpty(String responseStr) {
                // An empty response only logs, so no dialog appears and the menu listener is not
                // called.
                LogUtil.log("获取隐私政策内容", responseStr);
            }

            @Override
            public void onRequestFail(int errCode, String errMsg) {
                // Failures are only logged, and privacyPolicyMenuListener is not told.
                LogUtil.logReponseFail("获取隐私政策内容", errCode, errMsg);
            }
        };
        HttpManager.HW_HTTP_MANAGER.post(url, params, httpCallback);
    }

    public void getPrivacyPolicy(final Activity activity, final GetPrivacyPolicyListener privacyPolicyListener) {
        // Delegates the fetch to PrivacyPolicyManager, which calls privacyPolicyListener.
        PrivacyPolicyManager.PRIVACYPOLICYMANAGER.getPrivacyPolicy(activity, privacyPolicyListener);
    }
}
