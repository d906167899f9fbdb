/*
 * Checks whether a package is installed by asking PackageManager for its info. An empty or null
 * name, or a NameNotFoundException, reports false.
 */
package com.tellarel.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 应用安装状态
 */
public class AppUtils {

    public static boolean isAppExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
