/*
 * Checks for Google Play services and opens store pages, falling back to the web store when no app
 * handles market links.
 */
package com.tellarel.sdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Google Play服务与商店
 */
public class GPUtils {

    private static final String GMS_PACKAGE = "com.google.android.gms";

    /**
     * Google Play服务已安装且可用
     */
    public static boolean getGPServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(GMS_PACKAGE, 0);
            // Services that are installed but disabled count as unavailable.
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 打开该应用在商店的页面
     */
    public static void openGoogleMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NEW_TASK allows starting the Activity from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reuses the same intent with the https URL; if nothing handles that either, the
            // second startActivity throws ActivityNotFoundException to the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }
}
