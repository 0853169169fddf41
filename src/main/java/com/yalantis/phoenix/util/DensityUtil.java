/*
 * Converts dp to whole pixels using the display density.
 */
package com.yalantis.phoenix.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp 转 px, 四舍五入到整数像素
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds instead of truncating: 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
