/*
 * Keeps one random UUID per app install in SharedPreferences and generates it on first use.
 */
package com.tellarel.sdk.utils;

import android.text.TextUtils;

/**
 * 安装唯一标识：首次生成后保存在SharedPreferences中
 */
public enum UuidSEnum {
    UUID;

    private static final String KEY = "sdk_uuid";

    /**
     * Synchronized, so two first calls on different threads cannot generate and save different
     * ids; apply makes the new id visible to the next read at once.
     */
    public synchronized String getUUID() {
        String uuid = (String) SharedPreferencesUtil.getData(KEY, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = java.util.UUID.randomUUID().toString();
            SharedPreferencesUtil.saveData(KEY, uuid);
        }
        return uuid;
    }
}
