/*
 * Wraps an AlertDialog with a message, an optional title and two buttons, and reports the user's
 * choice through a DialogBackListener: true for confirm, false for cancel. Callers set the texts
 * and the listener, then call show, which builds the AlertDialog on the activity's UI thread. Null
 * texts fall back: no title is shown, and the buttons use default labels from resources.
 */
package com.tellarel.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tellarel.overseas.R;
import com.tellarel.sdk.listener.DialogBackListener;

/**
 * SDK的确认弹窗（系统AlertDialog）：确认回传 back(true)，取消回传 back(false)。
 * 不可用返回键或点击外部关闭，保证总有一个结果。
 */
public class Dialog {

    /**
     * Serves both as the dialog's context and as the way to post to the UI thread.
     */
    private final Activity mActivity;
    private String mTitle;
    private String mContent;
    private String mConfirm;
    private String mCancel;
    private DialogBackListener mListener;

    public Dialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Any argument may be null: a null title is left off, and null button texts use the default
     * labels.
     */
    public void setTextTitles(String title, String content, String confirm, String cancel) {
        mTitle = title;
        mContent = content;
        mConfirm = confirm;
        mCancel = cancel;
    }

    /**
     * 只有内容，按钮使用默认文字
     */
    public void setTextInfo(String text) {
        // Overwrites all four fields, so a title set earlier is cleared.
        setTextTitles(null, text, null, null);
    }

    public void setListener(DialogBackListener listener) {
        mListener = listener;
    }

    public void show() {
        // Returns without showing when there is no activity or it is finishing, so the listener is
        // never called in that case.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // The fields are read when the runnable runs, so setters called after show but before it
        // runs still take effect.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                        .setMessage(mContent)
                        .setCancelable(false)
                        .setPositiveButton(mConfirm != null ? mConfirm : mActivity.getString(R.string.dialog_confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        back(true);
                                    }
                                })
                        .setNegativeButton(mCancel != null ? mCancel : mActivity.getString(R.string.dialog_cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        back(false);
                                    }
                                });
                // Without a title, the dialog shows only the message.
                if (mTitle != null) {
                    builder.setTitle(mTitle);
                }
                builder.show();
            }
        });
    }

    /**
     * The listener may be null, in which case a button tap just closes the dialog.
     */
    private void back(boolean confirm) {
        if (mListener != null) {
            mListener.back(confirm);
        }
    }
}
