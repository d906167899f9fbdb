/*
 * Builds API URLs from the server root in Constant.iParam and page URLs from the page root in
 * htmlUrl. API paths are appended directly to hostUrl. Page paths point either into the locally
 * unpacked UI package or onto htmlUrl, depending on Constant.isLocal.
 */
package com.tellarel.sdk.utils;

import com.tellarel.sdk.constant.Constant;

/**
 * 服务器接口地址与UI包页面地址
 */
public class UrlUtils {

    /** UI包页面的根地址，由UI更新接口的htmlurl下发 */
    public static String htmlUrl = "";

    /** manifest meta-data中的服务器地址（以"/"结尾） */
    public static String hostUrl() {
        // Returns "" before the SDK parameters are set, so the API URLs then become bare relative
        // paths such as api/pay.
        return Constant.iParam == null ? "" : Constant.iParam.getServerUrl();
    }

    public static String featuresApiUrl() {
        // No separator is added here, so this relies on the root ending in "/".
        return hostUrl() + "api/features";
    }

    public static String payApiUrl() {
        return hostUrl() + "api/pay";
    }

    public static String getVestApiUrl() {
        return hostUrl() + "api/vest";
    }

    /** UI包根目录下的页面：本地解压的副本或服务器上的 */
    public static String getFirstLevelUrlFromServer(String page) {
        if (Constant.isLocal) {
            return "file://" + Constant.DIST_PATH + "/" + Constant.DIST_NAME + "/" + page;
        }
        // While htmlUrl is still "", only the bare page name is returned.
        return htmlUrl + page;
    }

    /** UI包html/目录下的页面 */
    public static String getSecondLevelUrlFromServer(String page) {
        // For example, page login.html becomes html/login.html under the same root.
        return getFirstLevelUrlFromServer("html/" + page);
    }
}
