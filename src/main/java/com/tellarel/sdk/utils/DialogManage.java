/*
 * Caches one dialog per Activity on the DecorView tag, so show and hide work on the same instance.
 * Repeated shows reuse and re-display the cached dialog. hideProgressDialog clears the tag, so the
 * next show builds a fresh one.
 */
package com.tellarel.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.tellarel.overseas.R;

/**
 * 加载进度框：每个Activity一个（挂在其DecorView的tag上），在UI线程显示/隐藏，
 * 重复调用或Activity已结束时调用都安全。
 */
public class DialogManage {

    public static void showProgressDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is checked inside the runnable because the Activity can start finishing
                // between posting and running, and a dialog must not be shown for an Activity that
                // is going away.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                View decor = activity.getWindow().getDecorView();
                Dialog dialog = (Dialog) decor.getTag(R.id.sdk_progress);
                if (dialog == null) {
                    dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.sdk_progress);
                    // The transparent window background leaves only the sdk_progress layout
                    // visible, and touches outside the dialog do not close it.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setCanceledOnTouchOutside(false);
                    decor.setTag(R.id.sdk_progress, dialog);
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public static void hideProgressDialog(final Activity activity) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View decor = activity.getWindow().getDecorView();
                Dialog dialog = (Dialog) decor.getTag(R.id.sdk_progress);
                // The tag is cleared before dismissing, so even a failed dismiss leaves no stale
                // dialog for the next show.
                decor.setTag(R.id.sdk_progress, null);
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        LogUtil.log("DialogManage", "hideProgressDialog: " + e.getMessage());
                    }
                }
            }
        });
    }
}
