/*
 * Shows one shared AlertDialog holding a caller's layout or view at a set size in dp. init must
 * run first, since it creates the dialog and keeps the context that inflation and size conversion
 * use; calling init again replaces the dialog.
 */
package com.calvivio.cainiaodaikuan.view.dialog;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

import com.calvivio.cainiaodaikuan.helper.util.DensityUtils;

public class DialogManager {
    private static DialogManager instance = new DialogManager();
    private AlertDialog dialog ;
    private Context context;
    private AlertDialog.Builder builder;

    private DialogManager(){}

    public static DialogManager getInstance(){
        return instance;
    }

    /**
     * 设置内容布局和大小
     * @param layoutId 布局
     * @param width 宽度
     * @param height 高度
     */
    public void showLayout(int layoutId, int width, int height, ViewCallback callback) {
        // A layoutId of 0 or less skips inflation and shows the dialog with whatever view it
        // already has; the callback is then not called and may be null.
        if (layoutId > 0){
            View view = View.inflate(context, layoutId, null);
            dialog.setView(view);

            callback.onViewReady(view);//view ready

        }

        // The window size is set only after show; a width of 300 at a density of 2 becomes 600 px.
        dialog.show();
        //先show再设置窗口大小
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = DensityUtils.dp2px(context, width);    //宽度
        p.height = DensityUtils.dp2px(context, height);    // 高度
        dialog.getWindow().setAttributes(p);     //设置生效
    }

    public interface ViewCallback {
        void onViewReady(View view);
    }

    public void init(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        dialog = builder.create();
    }

    /**
     * Works like showLayout but takes a ready view; a null view keeps the current one.
     */
    public void showView(View view, int width, int height, ViewCallback callback) {
        if (view != null){
            dialog.setView(view);
            callback.onViewReady(view);//view ready
        }

        dialog.show();
        //先show再设置窗口大小
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = DensityUtils.dp2px(context, width);    //宽度
        p.height = DensityUtils.dp2px(context, height);    // 高度
        dialog.getWindow().setAttributes(p);     //设置生效
    }

    public void dismiss() {
        if (dialog!=null) {
            dialog.dismiss();
        }
    }

}
