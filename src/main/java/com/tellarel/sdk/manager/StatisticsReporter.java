/*
 * Sends a launch event through a report channel chosen by type. Any argument the caller left null
 * is filled in first, and the bundle is stamped with the game id, user id, role id and the shared
 * public parameters before it is sent.
 */
package com.tellarel.sdk.manager;

import android.os.Bundle;

import com.tellarel.sdk.FDApplication;
import com.tellarel.sdk.GameSdk;
import com.tellarel.sdk.UserInfo;
import com.tellarel.sdk.report.ReportChannelFactory;
import com.tellarel.sdk.report.ReportChannel;
import com.tellarel.sdk.constant.Constant;
import com.tellarel.sdk.listener.UploadListener;
import com.tellarel.sdk.utils.DataReportingUtils;
import com.tellarel.sdk.utils.EnvelopedDataUtil;
import com.tellarel.sdk.utils.LogUtil;
import com.tellarel.sdk.utils.SharedPreferencesUtil;

public class StatisticsReporter {
    private static final String LOG_TAG = "StatisticsManager";

    /**
     * 上传启动事件,未指定上报类型时使用本地保存的类型
     */
    public static void reportLaunchEvent(String eventName, Bundle bundle,
                                         UploadListener listener, Integer channelType) {
        if (channelType == null) {
            // With no explicit type, the saved data_report_type is used, or -1 when nothing was
            // saved, and that value goes to ReportChannelFactory unchanged.
            channelType = (int) SharedPreferencesUtil.getData("data_report_type", -1);
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (listener == null) {
            listener = DataReportingUtils.LOG_UPLOAD_LISTENER;
        }
        ReportChannel channel = ReportChannelFactory.createChannel(channelType);
        LogUtil.log(LOG_TAG, "开始上传启动事件，类型" + channelType);
        UserInfo userInfo = GameSdk.HUOWU_SDK.getUser();
        bundle.putString("game_id", Constant.iParam.getGameId());
        // -1 marks that no user is logged in; role_Id comes from RoleManager and is an empty
        // string until a role bean is set.
        bundle.putInt("user_id", userInfo == null ? -1 : userInfo.getUid());
        bundle.putString("role_Id", RoleManager.HW_ROLE_MANAGER.getRoleId());
        EnvelopedDataUtil.splicePulicParams(FDApplication.getInstance(), bundle);
        channel.send(eventName, bundle).upload(listener);
    }

}
