package com.tellarel.sdk.utils;

import android.content.Context;

/**
 * 输出Facebook后台所需的密钥散列
 */
public class FaceBookUtil {

    /**
     * Gets the app's key hash from SystemUtil, logs it so it can be copied into the Facebook
     * console, and returns it.
     */
    public static String getSha(Context context) {
        String keyHash = SystemUtil.getKeyHash(context);
        LogUtil.log("FaceBookUtil", "KeyHash: " + keyHash);
        return keyHash;
    }
}
