/*
 * Stores and reads values in the private userCache preferences file and picks the typed
 * SharedPreferences call from the runtime type of the value or the default. setAppConfigBean saves
 * a whole config as Gson JSON, plus its sw_close switch under a separate key.
 */
package com.tellarel.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellarel.sdk.FDApplication;
import com.tellarel.sdk.bean.AppConfigBean;
import com.tellarel.sdk.constant.Constant;

/**
 * 本地缓存(userCache)，按默认值的类型读写
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "userCache";

    /**
     * Looked up on every call through FDApplication.getInstance(), so that instance must already
     * exist.
     */
    private static SharedPreferences getSp() {
        return FDApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveData(String key, Object data) {
        SharedPreferences.Editor editor = getSp().edit();
        // Integer, Boolean, Float and Long get typed puts; everything else, including Double, is
        // saved as its toString text.
        if (data instanceof Integer) {
            editor.putInt(key, (Integer) data);
        } else if (data instanceof Boolean) {
            editor.putBoolean(key, (Boolean) data);
        } else if (data instanceof Float) {
            editor.putFloat(key, (Float) data);
        } else if (data instanceof Long) {
            editor.putLong(key, (Long) data);
        } else {
            editor.putString(key, data == null ? null : data.toString());
        }
        // apply writes to disk in the background, but the next getData sees the new value at once.
        editor.apply();
    }

    public static Object getData(String key, Object defValue) {
        SharedPreferences sp = getSp();
        // The default's type picks the getter, so a key must be read with a default of the type it
        // was saved with; for example, a key saved as 5 and read with default "" makes getString
        // throw ClassCastException.
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        // Any other default, including null, reads a string; a non-String default such as a Double
        // fails the cast.
        return sp.getString(key, (String) defValue);
    }

    /**
     * 保存应用配置及其中的退出界面开关sw_close
     */
    public static void setAppConfigBean(AppConfigBean bean) {
        saveData("app_config", Constant.gson.toJson(bean));
        // A null sw_close is saved as "0", the same default JsonUtil uses when parsing.
        saveData("sw_close", bean.getSw_close() == null ? "0" : bean.getSw_close());
    }
}
