/*
 * Reads app string resources by name and changes the locale used by the application's resources.
 */
package com.tellarel.sdk.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.tellarel.sdk.FDApplication;

import java.util.Locale;

/**
 * 按名称读取应用的字符串资源，切换语言
 */
public class ResourcesUtils {

    public static String getXmlString(String name) {
        Resources resources = FDApplication.getInstance().getResources();
        int id = resources.getIdentifier(name, "string", FDApplication.getInstance().getPackageName());
        // getIdentifier returns 0 when no string of that name exists; the name itself is then
        // returned, so a missing resource shows its key instead of throwing.
        return id == 0 ? name : resources.getString(id);
    }

    public static void setLanguage(String country) {
        // A null or empty argument leaves the current locale unchanged.
        if (TextUtils.isEmpty(country)) {
            return;
        }
        Resources resources = FDApplication.getInstance().getResources();
        Configuration config = resources.getConfiguration();
        // The argument becomes the Locale's language, not its country.
        config.setLocale(new Locale(country));
        // Updates the application's resources in place, so later getXmlString calls resolve
        // strings in the new language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
