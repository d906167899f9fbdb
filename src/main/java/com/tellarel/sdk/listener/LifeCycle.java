/*
 * Host Activity lifecycle and activity-result callbacks that SDK modules implement to follow the
 * host screen.
 */
package com.tellarel.sdk.listener;

import android.content.Intent;

/**
 * 宿主Activity的生命周期回调
 */
public interface LifeCycle {
    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
