/*
 * Singleton holding the login session flags and the login listener. login records the listener
 * and, when verified, starts ContainerActivity in login mode and counts the attempt. getWebUrl
 * then reads the account list size, a stored first-login flag, the logout flag and that count to
 * choose which server page to load.
 */
package com.tellarel.sdk.manager;

import android.app.Activity;

import com.tellarel.sdk.activity.ContainerActivity;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.constant.MethodTypeEnum;
import com.tellarel.sdk.listener.LoginListener;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.SharedPreferencesUtil;
import com.tellarel.sdk.utils.UrlUtils;

public enum LogIOManager {
    LOGIO_MANAGER;

    private boolean isShowingLoginUI;
    private boolean isLogout;
    private boolean isOnLine;//在线

    private LoginListener mLoginListener;
    /**
     * Counts verified login calls; any value above zero makes getWebUrl pick index.html.
     */
    private int mLoginCount;

    public boolean isShowingLoginUI() {
        return isShowingLoginUI;
    }

    public LoginListener getLoginListener() {
        return mLoginListener;
    }

    public void setLogout(boolean logout) {
        isLogout = logout;
    }

    public void setShowingLoginUI(boolean showingLoginUI) {
        isShowingLoginUI = showingLoginUI;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }

    /**
     * When verified is false the listener is still stored but no login UI is shown.
     */
    public void login(Activity activity, boolean verified, LoginListener loginListener) {
        LogUtil.log("login", "DemoSdk login !");
        this.mLoginListener = loginListener;
        if (verified) {
            setLogout(false);
            setShowingLoginUI(true);
            ContainerActivity.start(activity, ContainerActivity.createIntent(activity, MethodTypeEnum.METHOD_TYPE_LOGIN));
            mLoginCount++;
        } else {
            LogUtil.log("login", "登录基础校验失败");
        }
    }


    public String getWebUrl() {
        boolean isInstallCenter = Constant.maccountMain.getSize() != 0;
        // The preference is read only when accounts exist, and a missing value counts as a first
        // login.
        boolean isfristLogin = isInstallCenter && (Boolean) SharedPreferencesUtil.getData("fristlogin", true);
        boolean tocentre = false;
        String securityCentre = UrlUtils.getFirstLevelUrlFromServer("index.html");
        String login_centre = UrlUtils.getFirstLevelUrlFromServer("index2.html");
        String webUrl = "";
        if (Constant.maccountMain.getSize() == 0) {
            webUrl = securityCentre;
        } else {
            webUrl = login_centre;
        }
        // && binds tighter than ||, so index.html wins on a first login with accounts, after
        // setLogout(true), or after any verified login. Example: two accounts, fristlogin false,
        // not logged out and count 0 give index2.html; one more verified login switches the result
        // to index.html.
        if (isInstallCenter && isfristLogin || isLogout || mLoginCount > 0) {
            tocentre = true;
        }
        if (tocentre == true) {
            webUrl = securityCentre;
        }
        LogUtil.log("HWSDK", "login->webUrl = " + webUrl);
        return webUrl;
    }
}
