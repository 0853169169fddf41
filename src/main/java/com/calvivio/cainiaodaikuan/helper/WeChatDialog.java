/*
 * Builds its view in onCreate rather than in the constructor, so the layout and the click bindings
 * exist only once the dialog is first shown. The constructor sets the custom_dialog style and
 * centre gravity on the window. onClick sends both controls to dismiss, and the copy control first
 * puts AppInfo.weChat on the clipboard and tries to launch WeChat. A failure to launch is caught
 * and reported with a toast instead of reaching the caller.
 */
package com.calvivio.cainiaodaikuan.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

/**
 * Centred dialog with two actions: copy AppInfo.weChat and open WeChat, or simply close.
 */
public class WeChatDialog extends Dialog implements View.OnClickListener{
    private View contentView;
    /**
     * Kept as passed in, rather than taken from getContext(), so the clipboard service and
     * startActivityForResult both go through the caller's context.
     */
    private final Context context;
    public WeChatDialog(Context context) {
        super(context, R.style.custom_dialog);
        this.context = context;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(getContext(), R.layout.get_wx_dialog, null);
        setContentView(contentView);
        bindClickListeners();
    }
    @SuppressLint("WrongConstant")
    private void bindClickListeners() {
        contentView.findViewById(R.id.tv_go_wx).setOnClickListener(this);
        contentView.findViewById(R.id.iv_exit_wx_dialog).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_go_wx:
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copied before the launch so the value is already on the clipboard when WeChat
                // opens. The dialog is dismissed whether or not the launch succeeds, because
                // openWeChat catches its own failures.
                cmb.setText(AppInfo.weChat);
                openWeChat();
                dismiss();
                break;
            case R.id.iv_exit_wx_dialog:
                dismiss();
                break;
        }
    }
    private void openWeChat() {
        try {
            Intent intent = new Intent();
            // Targets WeChat's launcher activity by explicit package and class name. If no such
            // activity exists, starting it throws and the catch block shows the not-installed
            // toast.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            // BaseActivity is checked first and the plain Activity branch covers any other
            // activity. When context is not an Activity, the intent is built but never started,
            // and no toast appears.
            if (context instanceof BaseActivity){
                ((BaseActivity) context).startActivityForResult(intent, 0);
            }else if (context instanceof Activity){
                ((Activity) context).startActivityForResult(intent, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(MyApplication.getInstance(), "您未安装微信");
        }
    }
}
