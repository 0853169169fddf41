/*
 * A Glide bitmap transformation that redraws an image with rounded corners whose radius is given
 * in dp. transform hands the source to roundBitmap, which paints it through a clamped shader onto
 * a bitmap of the same size. That bitmap is reused from Glide's pool when one is available.
 */
package com.calvivio.cainiaodaikuan.view.transform;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {

    /**
     * Each instance keeps its own radius, so its getId tells radii apart in the cache.
     */
    private float radius = 0f;

    public RoundedCornersTransformation(Context context)
    {
        this(context, 4);
    }

    public RoundedCornersTransformation(Context context, int dp)
    {
        super(context);
        // Converted with the system display density, so 3 dp at density 2 gives a radius of 6 px.
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap source)
    {
        if(source==null)
            return null;

        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // The pool returns null when it has no matching bitmap, so a new one is allocated.
        if (result == null)
        {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight)
    {
        return roundBitmap(pool, toTransform);
    }

    @Override
    public String getId()
    {
        // A 6 px radius yields the class name followed by 6, so results with different radii are
        // cached apart.
        return getClass().getName() + Math.round(radius);
    }
}
