/*
 * A dialog with a title, scrollable content text and one confirm button, configured through
 * chained setters before it is shown. The setters only store values, and onCreate reads them when
 * the dialog first builds its views, so they must be called before the first show. Tapping the
 * button runs the optional listener and then dismisses the dialog.
 */
package com.tellarel.sdk.view;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tellarel.overseas.R;

/**
 * 标题、内容和一个确认按钮的弹窗（布局 commom_dialog），点击确认回调监听并关闭。
 */
public class CommomDialog extends android.app.Dialog {

    private String mTitle;
    private String mContent;
    private String mConfirm;
    /**
     * Optional; when null, the button only closes the dialog.
     */
    private View.OnClickListener mListener;

    public CommomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Overloads rather than overrides Dialog's setTitle(CharSequence), so String arguments land
     * here; it only fills the layout's title text, not the window title.
     */
    public CommomDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public CommomDialog setContent(String content) {
        mContent = content;
        return this;
    }

    public CommomDialog setConfirm(String confirm) {
        mConfirm = confirm;
        return this;
    }

    public CommomDialog setOnNevigateClick(View.OnClickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the title, content and confirm ids looked up below.
        setContentView(R.layout.commom_dialog);
        ((TextView) findViewById(R.id.commom_dialog_title)).setText(mTitle);
        TextView content = findViewById(R.id.commom_dialog_content);
        content.setText(mContent);
        // Lets long content scroll inside the TextView.
        content.setMovementMethod(new ScrollingMovementMethod());
        Button confirm = findViewById(R.id.commom_dialog_confirm);
        // A null confirm text keeps the button text from the layout.
        if (mConfirm != null) {
            confirm.setText(mConfirm);
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(v);
                }
                // dismiss runs after the listener, and also when no listener is set.
                dismiss();
            }
        });
    }
}
