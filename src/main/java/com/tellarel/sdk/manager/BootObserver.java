/*
 * Singleton that watches package install, replace and remove broadcasts and forwards the package
 * name of installs and replacements to one listener. startToObserve stores the listener weakly and
 * registers the receiver on the application context. stopToObserve clears the reference and
 * unregisters the receiver, so it must follow a start. The isObserved flag mirrors those two
 * calls.
 */
package com.tellarel.sdk.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.tellarel.sdk.FDApplication;
import com.tellarel.sdk.utils.LogUtil;

import java.lang.ref.WeakReference;

/**
 * @ 描述 : 类用途 检测应用的安装广播
 */

public enum BootObserver {
    INSTALL_OBSERVER;

    private final PackageReceiver mBootReceiver;//广播接收器
    private final IntentFilter mIntentFilter;//过滤器
    private boolean mObserverState;//监听器开启状态
    /**
     * The listener is held weakly, so callbacks stop once the caller drops its own reference to
     * it.
     */
    private WeakReference<PackageListener> mWeakReference;

    BootObserver() {
        mBootReceiver = new PackageReceiver();

        mIntentFilter = new IntentFilter();
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        mIntentFilter.addDataScheme("package");//设置data的scheme
        mIntentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);//添加需要监听的广播
        mIntentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        mIntentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
    }

    public void startToObserve(PackageListener packageListener) {
        mWeakReference = new WeakReference<>(packageListener);
        FDApplication.getInstance().registerReceiver(mBootReceiver, mIntentFilter);
        mObserverState = true;
        LogUtil.log("startToObserve", "startToObserve");
    }

    public void stopToObserve() {
        mWeakReference.clear();
        mObserverState = false;
        FDApplication.getInstance().unregisterReceiver(mBootReceiver);
        LogUtil.log("stopToObserve", "stopToObserve");
    }


    public boolean isObserved() {
        return mObserverState;
    }

    /**
     * 应用安装、替换广播接收器
     */
    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // REMOVED passes the filter but is dropped here, so only installs and replacements
            // reach the listener.
            if (TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)
                    || TextUtils.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    // For a data URI such as package:com.example.app, this yields com.example.app.
                    String packageName = uri.getSchemeSpecificPart();
                    LogUtil.log("onReceive", intent.getAction() + "-" + packageName);
                    if (mWeakReference.get() != null) {
                        mWeakReference.get().onPackageChanged(packageName);
                    }
                }
            }
        }
    }

    public interface PackageListener {
        public void onPackageChanged(String packageName);
    }
}
