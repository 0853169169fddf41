/*
 * Toggles only the light-status-bar flag on an activity's window and leaves the other system UI
 * flags as they were.
 */
package com.calvivio.cainiaodaikuan.helper.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtils {

    /**
     * darkText为true时状态栏用深色文字图标（需要6.0以上），否则用浅色。
     */
    public static void setStatusBarMode(Activity activity, boolean darkText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // Reading the current flags and changing one bit keeps flags set elsewhere, such as
            // fullscreen or layout flags; below API 23 the method does nothing.
            int flags = decor.getSystemUiVisibility();
            if (darkText) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
