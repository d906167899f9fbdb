/*
 * Builds SDK analytics events into Bundles and passes them to
 * StatisticsReporter.reportLaunchEvent, which logs each outcome through a shared listener. The
 * install event uses its own listener, which also records success in preferences.
 */
package com.tellarel.sdk.utils;

import android.content.Context;
import android.os.Bundle;

import com.tellarel.sdk.listener.UploadListener;
import com.tellarel.sdk.manager.StatisticsReporter;

/**
 * SDK事件，经配置的上报渠道发送
 */
public class DataReportingUtils {

    private static final String TAG = "DataReporting";

    /**
     * 只记录上报结果
     */
    public static final UploadListener LOG_UPLOAD_LISTENER = new UploadListener() {
        @Override
        public void onSuccess(String response) {
            LogUtil.log(TAG, "上报成功 " + response);
        }

        @Override
        public void onFailure(String errorMsg) {
            LogUtil.log(TAG, "上报失败 " + errorMsg);
        }

        @Override
        public void onError(String exception) {
            LogUtil.log(TAG, "上报异常 " + exception);
        }
    };

    /**
     * 上报安装事件，上报成功后不再上报
     */
    public static void doAppInstall(Context context) {
        // Only onSuccess writes the send_app_install flag, so a failed or errored attempt leaves
        // it unset. All three outcomes are still logged through LOG_UPLOAD_LISTENER.
        StatisticsReporter.reportLaunchEvent("app_install", null, new UploadListener() {
            @Override
            public void onSuccess(String response) {
                LOG_UPLOAD_LISTENER.onSuccess(response);
                SharedPreferencesUtil.saveData("send_app_install", true);
            }

            @Override
            public void onFailure(String errorMsg) {
                LOG_UPLOAD_LISTENER.onFailure(errorMsg);
            }

            @Override
            public void onError(String exception) {
                LOG_UPLOAD_LISTENER.onError(exception);
            }
        }, null);
    }

    /**
     * Packs the order into a Bundle under the keys cp_order_no, product_id, amount, subject,
     * role_id and uid, storing amount as a double and uid as an int, then reports it as
     * click_product.
     */
    public static void sendClickProductEvent(Context context, String cpOrderNo, String productId, double amount,
                                             String subject, String roleId, int userId) {
        Bundle bundle = new Bundle();
        bundle.putString("cp_order_no", cpOrderNo);
        bundle.putString("product_id", productId);
        bundle.putDouble("amount", amount);
        bundle.putString("subject", subject);
        bundle.putString("role_id", roleId);
        bundle.putInt("uid", userId);
        StatisticsReporter.reportLaunchEvent("click_product", bundle, LOG_UPLOAD_LISTENER, null);
    }

    /**
     * Reports visitor_upgrade with only the user id, stored under uid.
     */
    public static void sendVisitorUpgradeEvent(Context context, int userId) {
        Bundle bundle = new Bundle();
        bundle.putInt("uid", userId);
        StatisticsReporter.reportLaunchEvent("visitor_upgrade", bundle, LOG_UPLOAD_LISTENER, null);
    }

    /**
     * Reports level_achieved with the reached level stored as an int under level.
     */
    public static void sendLevelEvent(Context context, int level) {
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        StatisticsReporter.reportLaunchEvent("level_achieved", bundle, LOG_UPLOAD_LISTENER, null);
    }
}
