/*
 * Adds a floating button over an activity's content that opens a menu, and reports item taps as
 * codes by their index. All state lives in static fields, so at most one button exists at a time:
 * show removes any earlier one before inflating a new one, and close removes it. Every public
 * method except isShowing routes its work through runOnUi, so view changes happen on the main
 * thread even when called from elsewhere. onPause and onResume hide and reshow the same view.
 */
package com.tellarel.sdk.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tellarel.overseas.R;
import com.tellarel.sdk.listener.FloatEventListener;

/**
 * 悬浮按钮（布局 float_button），加在Activity内容之上；点击展开菜单，
 * 菜单项按 GameSdk 的编号回传：用户中心0、社区1、客服2、隐藏3、消息中心4。
 * 所有操作都在UI线程按调用顺序执行。
 */
public class FloatButton {

    /**
     * Order matters: each id's index is the code passed to eventCode, so reordering changes the
     * codes sent.
     */
    private static final int[] MENU_IDS = {R.id.float_menu_user_center, R.id.float_menu_community,
            R.id.float_menu_customer, R.id.float_menu_hide, R.id.float_menu_messages};

    /**
     * The currently attached view, or null before show and after close; it is only written on the
     * main thread.
     */
    private static View sRoot;
    /**
     * The wanted dot visibility, applied to the view by updateDot whenever the flag or the view
     * changes.
     */
    private static boolean sUnreadDot;

    public static void show(final Activity activity, final boolean showUnreadDot, boolean b1, boolean b2,
                            final FloatEventListener listener) {
        if (activity == null) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // Removing first makes a second show replace the button instead of stacking a
                // second one; the old button is removed even if the activity then turns out to be
                // finishing.
                remove();
                ViewGroup content = activity.findViewById(android.R.id.content);
                // Checked on the UI thread because the activity may have started finishing between
                // the call and this runnable.
                if (activity.isFinishing() || content == null) {
                    return;
                }
                // The content view is passed only to resolve layout attributes; the view is
                // attached below with explicit params.
                final View root = LayoutInflater.from(activity).inflate(R.layout.float_button, content, false);
                final View menu = root.findViewById(R.id.float_menu);
                root.findViewById(R.id.float_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the button toggles the menu open or closed.
                        menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    }
                });
                for (int i = 0; i < MENU_IDS.length; i++) {
                    final int code = i;
                    root.findViewById(MENU_IDS[i]).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu collapses before the listener runs; for example, tapping
                            // the fourth item hides the menu and sends code 3.
                            menu.setVisibility(View.GONE);
                            if (listener != null) {
                                listener.eventCode(code);
                            }
                        }
                    });
                }
                // Wrap-content size, placed at the left edge and centered vertically.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
                content.addView(root, params);
                sRoot = root;
                sUnreadDot = showUnreadDot;
                // The dot follows the flag passed to show, which replaces any earlier setUnreadDot
                // value.
                updateDot();
            }
        });
    }

    public static void close() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        });
    }

    /**
     * 暂时隐藏，onResume 时恢复
     */
    public static void onPause() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (sRoot != null) {
                    // GONE keeps the view attached, so onResume restores it without inflating it
                    // again; isShowing reports false meanwhile.
                    sRoot.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void onResume() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                if (sRoot != null) {
                    sRoot.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 未读消息红点
     */
    public static void setUnreadDot(final boolean show) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                sUnreadDot = show;
                updateDot();
            }
        });
    }

    /**
     * Reads the static view directly on the calling thread, without posting to the UI thread.
     */
    public static boolean isShowing() {
        return sRoot != null && sRoot.getVisibility() == View.VISIBLE;
    }

    private static void updateDot() {
        if (sRoot != null) {
            // Does nothing until a view exists, although the flag is still stored for the next
            // update.
            sRoot.findViewById(R.id.float_unread_dot).setVisibility(sUnreadDot ? View.VISIBLE : View.GONE);
        }
    }

    private static void remove() {
        // The view is detached only when its parent is a ViewGroup; sRoot is cleared in every
        // case, so a later show starts fresh.
        if (sRoot != null && sRoot.getParent() instanceof ViewGroup) {
            ((ViewGroup) sRoot.getParent()).removeView(sRoot);
        }
        sRoot = null;
    }

    private static void runOnUi(Runnable r) {
        // On the main thread the work runs inline and takes effect before the call returns; other
        // threads post it and return at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            // Each call creates a new main-looper Handler; posts from one thread still run in the
            // order they were made.
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
