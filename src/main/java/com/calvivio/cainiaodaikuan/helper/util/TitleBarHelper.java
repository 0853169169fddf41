/*
 * Shows at most one short toast at a time through a shared instance, created on first use, that
 * keeps the context from the last init call.
 */
package com.calvivio.cainiaodaikuan.helper.util;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * 当前页面标题栏的提示。BaseActivity在onCreate时init，在onPause时pause。
 */
public class TitleBarHelper {
    private static TitleBarHelper instance;
    private Context context;
    private Toast toast;

    public static TitleBarHelper getInstance() {
        if (instance == null) {
            instance = new TitleBarHelper();
        }
        return instance;
    }

    /**
     * rootView可以为null，提示不依赖它
     */
    public void init(Context context, View rootView) {
        // Must run before showMessage, which builds its toasts with this context.
        this.context = context;
    }

    /**
     * 显示一条提示，替换掉还在显示的上一条
     */
    public void showMessage(String msg) {
        if (toast != null) {
            // Cancelling first keeps messages from queuing one behind another.
            toast.cancel();
        }
        toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 页面暂停时收起提示
     */
    public void pause() {
        if (toast != null) {
            // Clearing the field means a later showMessage does not cancel a toast that is already
            // dismissed.
            toast.cancel();
            toast = null;
        }
    }
}
