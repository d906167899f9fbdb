/*
 * Re-runs SdkInitializer on the GameSdk activity whenever connectivity returns, except on the
 * receiver's first broadcast. Every broadcast that carries network info increments connectCount,
 * whether it reports a connection or a loss.
 */
package com.tellarel.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tellarel.sdk.GameSdk;
import com.tellarel.sdk.net.SdkInitializer;
import com.tellarel.sdk.utils.LogUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * The count is per instance, so a newly registered receiver starts again at zero. Example:
     * connected (0, skipped), lost (1), connected (2, re-initializes).
     */
    int connectCount = 0;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
            NetworkInfo networkInfo = intent
                    .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {//连上和断开都会计数，第一次广播不重新初始化
                if (NetworkInfo.State.CONNECTED == networkInfo.getState() && networkInfo.isAvailable()) {
                    if (connectCount != 0) {
                        SdkInitializer.start(GameSdk.HUOWU_SDK.getActivity());
                    }
                    LogUtil.log("网络监听", "连上");
                } else {
                    LogUtil.log("网络监听", "断开");
                }
                connectCount++;
            }
        }
    }
}
