/*
 * Shows toasts from any thread by posting them to a main-looper handler, using the application
 * context so no activity is needed.
 */
package com.tellarel.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tellarel.sdk.FDApplication;

/**
 * 在主线程用Application弹出Toast
 */
public class ToastUtil {

    /**
     * Bound to the main looper once, so posts from any thread run on the UI thread in the order
     * they were posted.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showShortToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    private static void show(final String msg, final int duration) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The application instance is read when the runnable runs, not when show is
                // called.
                Toast.makeText(FDApplication.getInstance(), msg, duration).show();
            }
        });
    }
}
