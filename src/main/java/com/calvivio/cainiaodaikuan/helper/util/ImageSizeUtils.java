/*
 * Resizes a view to the full screen width with a fixed aspect ratio.
 */
package com.calvivio.cainiaodaikuan.helper.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ImageSizeUtils {

    /**
     * 让view占满屏宽，高度按 height:width 的比例计算。
     */
    public static void adjustImageSize(View view, Context context, float height, float width) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = screenWidth;
        // For a screen 1080 pixels wide with height 9 and width 16, the height is 1080 * 9 / 16 =
        // 607.5, truncated to 607. The view must already have layout params.
        params.height = (int) (screenWidth * height / width);
        view.setLayoutParams(params);
    }
}
