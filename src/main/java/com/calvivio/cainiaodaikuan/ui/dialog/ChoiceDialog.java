/*
 * Dialog whose message and confirm label are chosen once, in the constructor, from the type passed
 * in: an offer, a success line naming the person, or a nothing-received notice. The confirm button
 * reports result 1 to the listener set through setResultListener, or dismisses the dialog when no
 * listener is set. The close button only dismisses. The listener can be set after construction
 * because the click handler reads the field at click time.
 */
package com.calvivio.cainiaodaikuan.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;

/**
 * 免费保险的对话框。
 * DEFAULT_TYPE：邀请领取，点击“立即领取”回调onResult(1)，调用方打开领取页面；
 * MODE_NAME：领取成功，显示被保人姓名name；
 * MODE_EMPTY：未领取到。
 * 后两种点击“我知道了”同样回调onResult(1)。“关闭”只关闭对话框。
 */
public class ChoiceDialog extends Dialog {
    public static final int DEFAULT_TYPE = 0;
    public static final int MODE_NAME = 1;
    public static final int MODE_EMPTY = 2;

    private ResultDialogListener resultListener;

    public ChoiceDialog(Context context, String name, int type) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.dialog_choice);
        TextView messageView = (TextView) findViewById(R.id.dialog_choice_message);
        TextView confirmView = (TextView) findViewById(R.id.dialog_choice_confirm);
        // Any type other than MODE_NAME and MODE_EMPTY, DEFAULT_TYPE included, falls through to
        // the offer text.
        if (type == MODE_NAME) {
            // name fills the placeholder in the dialog_choice_name format string.
            messageView.setText(context.getString(R.string.dialog_choice_name, name));
            confirmView.setText(R.string.dialog_choice_ok_button);
        } else if (type == MODE_EMPTY) {
            messageView.setText(R.string.dialog_choice_empty);
            confirmView.setText(R.string.dialog_choice_ok_button);
        } else {
            messageView.setText(R.string.dialog_choice_offer);
            confirmView.setText(R.string.dialog_choice_offer_button);
        }
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open here, so the listener has to dismiss
                // it if needed.
                if (resultListener != null) {
                    resultListener.onResult(1);
                } else {
                    dismiss();
                }
            }
        });
        findViewById(R.id.dialog_choice_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setResultListener(ResultDialogListener listener) {
        this.resultListener = listener;
    }

    public interface ResultDialogListener {
        void onResult(int result);
    }
}
