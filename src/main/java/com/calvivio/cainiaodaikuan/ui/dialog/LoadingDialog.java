/*
 * Loading dialog with the custom style. The message view is looked up once in the constructor, so
 * setMessage works at any time after construction and can be chained into show().
 */
package com.calvivio.cainiaodaikuan.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;

/**
 * 请求进行中显示的加载框：转圈和一行提示文字。
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.dialog_loading_message);
    }

    /**
     * 设置提示文字，返回自身以便链式调用show()
     */
    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
