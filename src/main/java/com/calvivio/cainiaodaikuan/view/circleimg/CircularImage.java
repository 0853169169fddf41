/*
 * Clips the normal ImageView drawing to a circle centred in the view. The path is reused across
 * draws.
 */
package com.calvivio.cainiaodaikuan.view.circleimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 把图片裁成圆形显示的ImageView（以较短边为直径，居中）。
 */
public class CircularImage extends ImageView {
    private final Path clipPath = new Path();

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 200x100 view gets radius 50 centred at (100, 50), so the wider side is
        // cropped.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore keep the clip from applying to whatever the canvas draws after this
        // view's content.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
