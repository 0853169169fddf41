package com.yalantis.phoenix.drawable;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.yalantis.phoenix.PullToRefreshView;

/**
 * Drawable shown above the content of a PullToRefreshView; the view reports the drag through
 * setPercent and every move of its content through offsetAnimation.
 */
public abstract class BaseProgressDrawable extends Drawable {

    private final Context context;

    public BaseProgressDrawable(Context context, PullToRefreshView refreshLayout) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 拖动比例, 1 为拖满; invalidate 为 true 时同时作为动画进度
     */
    public abstract void setPercent(float percent, boolean invalidate);

    /**
     * 内容视图移动了 offset 像素
     */
    public abstract void offsetAnimation(int offset);

    // The frames are drawn as they are: alpha and colour filter are not applied.
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
