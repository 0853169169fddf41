/*
 * Draws a pull-to-refresh header: one bitmap from a static list of twelve frames, scaled and
 * placed according to how far the user has dragged, with a text label under it. The owning
 * PullToRefreshView passes drag progress through setPercent and vertical movement through
 * offsetAnimation. Sizes are only computed once updateSize receives a positive width, and draw
 * does nothing before that. start runs a background thread that steps the frame index, plus a
 * repeating one-second view Animation whose ticks invalidate the drawable, so each redraw shows
 * the current frame; stop ends both and resets progress.
 */
package com.yalantis.phoenix.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.text.TextPaint;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.yalantis.phoenix.PullToRefreshView;
import com.yalantis.phoenix.R;
import com.yalantis.phoenix.util.DensityUtil;

import java.util.ArrayList;

public class RefreshDrawable extends BaseProgressDrawable implements Animatable {

    /**
     * 动画插值器
     */
    private static final Interpolator linearInterpolator = new LinearInterpolator();
    /**
     * 帧
     */
    public static ArrayList<Bitmap> frames = new ArrayList();
    /**
     * 帧是否已加载
     */
    public static boolean framesLoaded = false;

    /**
     * Repeats forever with a 1000 ms period and a linear interpolator; each tick passes the
     * interpolated time to setAnimationProgress, which invalidates the drawable.
     */
    private Animation animation;

    /**
     * Vertical shift applied in draw. updateSize sets it to minus the total drag distance, and
     * offsetAnimation adds each movement to it.
     */
    private int offsetY;
    private int width;
    private int height;
    private int inset;

    /**
     * Set in updateSize. endY lies 0.1 * inset above startY, and drawFrame moves the bitmap toward
     * it once the drag passes halfway.
     */
    private float startY;
    private float endY;
    private float bounceOffset;

    private float dragPercent = 0;
    private float animationProgress = 0;

    /**
     * Volatile because the frame thread reads it while start and stop write it from the caller's
     * thread.
     */
    private volatile boolean refreshing = false;

    private Matrix matrix;
    private PullToRefreshView refreshView;

    /**
     * Written by the frame thread and read by draw, so volatile makes each new index visible to
     * the drawing thread.
     */
    private volatile int frameIndex = 0;
    private volatile Thread frameThread;
    private int bitmapWidth;
    private int bitmapHeight;
    private Paint textPaint;

    public RefreshDrawable(final Context context, final PullToRefreshView refreshView) {
        super(context, refreshView);

        this.refreshView = refreshView;
        matrix = new Matrix();

        initAnimation();
        // The view's width is usually still 0 at construction, so sizing is queued on the view;
        // updateSize ignores a width of 0.
        refreshView.post(new Runnable() {
            @Override
            public void run() {
                updateSize(refreshView.getWidth());
            }
        });
    }

    /**
     * 画帧
     */
    private void drawFrame(Canvas canvas, int frameIndex) {
        // One Matrix per instance is reused and reset on each draw, so drawing allocates no new
        // matrix.
        Matrix matrix = this.matrix;

        matrix.reset();

        float endScale = 1.2f;
        // Clamping the magnitude to 1 stops overdrag from growing the bitmap further; the
        // unclamped value still chooses the label below.
        float dragPercent = Math.min(1f, Math.abs(this.dragPercent));
        float overPercent = dragPercent - 0.5f;
        float offsetStart;
        float extraOffset;
        // Example: at drag 0.75, overPercent is 0.25 and durationPercent is 0.5, so the scale is
        // about 1.25. offsetStart becomes startY + 0.05 * inset, since endY - startY is -0.1 *
        // inset, and half the bounce offset remains. At 1.0 the scale is about 1.3 and no bounce
        // is left. At 0.25 the scale stays 1.2 and the bounce reaches half its size.
        if (overPercent > 0) {
            // 拖动超过一半后逐渐放大
            float durationPercent = overPercent / 0.5f;
            endScale = 1.2f + 0.099999905f * durationPercent;
            offsetStart = this.startY - (this.endY - this.startY) * durationPercent;
            extraOffset = (1f - durationPercent) * bounceOffset;
        } else {
            offsetStart = this.startY;
            extraOffset = dragPercent / 0.5f * bounceOffset;
        }
        float startX = width / 2.0f - bitmapWidth / 2.0f;
        float textX = width / 2.0f - DensityUtil.dpToPx(getContext(), 19.5f);
        // As drag goes from 0 to 1, the (1 - dragPercent) * totalDragDistance term falls to 0 and
        // moves the bitmap up inside the shifted canvas. The inset * (endScale - 1) / 2 term
        // offsets part of the growth from scaling, and 9dp of fixed padding is added.
        float toTranslate = extraOffset + (offsetStart + (1 - dragPercent) * refreshView.getTotalDragDistance() - inset * (endScale - 1f) / 2f)
                + DensityUtil.dpToPx(getContext(), 4.0f) + DensityUtil.dpToPx(getContext(), 5.0f);
        // The baseline sits 25dp below the bottom of the unscaled bitmap, so the text follows the
        // bitmap's position but not its scale.
        float textY = bitmapHeight + toTranslate + DensityUtil.dpToPx(getContext(), 25.0f);

        // The paint is built once, on the first draw, and then reused.
        if (textPaint == null) {
            textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(DensityUtil.dpToPx(getContext(), 13.0f));
        }

        // While refreshing, the requesting label is shown. Otherwise the pull label stays until
        // the raw drag magnitude reaches 1, and the release label replaces it from then on.
        if (refreshing) {
            canvas.drawText("正在请求", textX, textY, textPaint);
        } else {
            if (Math.abs(this.dragPercent) < 1) {
                canvas.drawText("下拉刷新", textX, textY, textPaint);
            } else {
                canvas.drawText("松开加载", textX, textY, textPaint);
            }
        }

        // Scaling about the origin before translating puts the scaled bitmap's top-left corner
        // exactly at (startX, toTranslate), so it grows right and down; startX centres only the
        // unscaled width.
        matrix.postScale(endScale, endScale);

        matrix.postTranslate(startX, toTranslate);

        canvas.drawBitmap(frames.get(frameIndex), matrix, null);
    }

    /**
     * 加载帧并重设帧宽和高
     */
    private void loadFrames() {
        // The bitmap size is set on every call, because each instance's drawFrame needs it even
        // when another instance has already filled the shared list.
        BitmapFactory.Options options = new BitmapFactory.Options();
        bitmapWidth = DensityUtil.dpToPx(getContext(), 43f);
        bitmapHeight = DensityUtil.dpToPx(getContext(), 43f);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The static flag means frames are decoded once for all instances. Each resource is
        // decoded as RGB_565, which has no alpha, then scaled to a 43dp square; the order in which
        // they are added is the playback order.
        if (!framesLoaded) {
            framesLoaded = true;
            Bitmap frame1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.refresh1, options), bitmapWidth, bitmapHeight, true);
            Bitmap frame2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.refresh2, options), bitmapWidth, bitmapHeight, true);
            Bitmap frame3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.refresh3, options), bitmapWidth, bitmapHeight, true);
            Bitmap frame4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.refresh4, options), bitmapWidth, bitmapHeight, true);
            Bitmap frame5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.refresh5, options), bitmapWidth, bitmapHeight, true);
            Bitmap frame6 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.refresh6, options), bitmapWidth, bitmapHeight, true);
            Bitmap frame7 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.refresh7, options), bitmapWidth, bitmapHeight, true);
            Bitmap frame8 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.refresh8, options), bitmapWidth, bitmapHeight, true);
            Bitmap frame9 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.refresh9, options), bitmapWidth, bitmapHeight, true);
            Bitmap frame10 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.refresh10, options), bitmapWidth, bitmapHeight, true);
            Bitmap frame11 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.refresh11, options), bitmapWidth, bitmapHeight, true);
            Bitmap frame12 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.refresh12, options), bitmapWidth, bitmapHeight, true);

            frames.add(frame1);
            frames.add(frame2);
            frames.add(frame3);
            frames.add(frame4);
            frames.add(frame5);
            frames.add(frame6);
            frames.add(frame7);
            frames.add(frame8);
            frames.add(frame9);
            frames.add(frame10);
            frames.add(frame11);
            frames.add(frame12);
        }
    }

    private void initAnimation() {
        animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                setAnimationProgress(interpolatedTime);
            }
        };
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(linearInterpolator);
        animation.setDuration(1000);
    }

    public void setDragPercent(float dragPercent) {
        this.dragPercent = dragPercent;
    }

    /**
     * With invalidate false, the drag value is stored without a redraw. With true, percent also
     * goes to animationProgress, whose setter invalidates.
     */
    @Override
    public void setPercent(float percent, boolean invalidate) {
        setDragPercent(percent);

        if (invalidate) {
            setAnimationProgress(percent);
        }
    }

    @Override
    public void offsetAnimation(int offset) {
        offsetY += offset;

        invalidateSelf();
    }

    public void reset() {
        setDragPercent(0);
        setAnimationProgress(0);
    }

    public void setAnimationProgress(float progress) {
        this.animationProgress = progress;
        invalidateSelf();
    }

    /**
     * Runs only for a positive width that differs from the stored one. Example: width 1080 gives
     * height 702 and inset 237 minus 10dp in pixels. startY and endY sit 1.2 and 1.3 insets above
     * the total drag distance, and offsetY is reset to minus that distance.
     */
    public void updateSize(int width) {
        if (width > 0 && width != this.width) {
            this.width = width;
            height = (int) (0.65f * this.width);
            inset = (int) (0.22f * this.width) - DensityUtil.dpToPx(getContext(), 10.0f);
            startY = refreshView.getTotalDragDistance() - inset * 1.2f;
            endY = refreshView.getTotalDragDistance() - inset * 1.3f;
            bounceOffset = DensityUtil.dpToPx(getContext(), 10.0f);
            offsetY = -refreshView.getTotalDragDistance();
            loadFrames();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (width <= 0) {
            return;
        }

        // Example: with a total drag distance of 300 and offsetY at -180, the canvas moves up 180
        // and the clip covers local y 180 to 300, which is screen y 0 to 120. At the initial
        // offsetY of -300, the clip is empty.
        int saveCount = canvas.save();
        canvas.translate(0, offsetY);
        canvas.clipRect(0, -offsetY, width, refreshView.getTotalDragDistance());

        drawFrame(canvas, frameIndex);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean isRunning() {
        return false;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    /**
     * Bottom is forced to top + height from updateSize, which is 0 until a width is known.
     */
    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, top + height);
    }

    @Override
    public void start() {
        // Rewinding lets each start begin the view animation at time 0.
        animation.reset();
        refreshing = true;

        // Moves to the next frame every 150 ms, wrapping at the list size: 12 frames take 1.8 s.
        // The loop ends when stop clears refreshing, when a later start replaces this thread, or
        // when sleep throws. The index is never written past the last frame, so draw can read it.
        frameThread = new Thread() {
            @Override
            public void run() {
                while (refreshing && frameThread == this) {
                    try {
                        frameIndex = frameIndex + 1 >= frames.size() ? 0 : frameIndex + 1;
                        sleep(150);
                    } catch (Exception e) {
                        refreshing = false;
                        e.printStackTrace();
                    }
                }

            }
        };
        frameThread.start();
        // The thread changes frameIndex without invalidating; redraws come from this Animation's
        // ticks, which call setAnimationProgress.
        refreshView.startAnimation(animation);
    }

    @Override
    public void stop() {
        // Clearing the flag ends the frame thread's loop after its current sleep, and reset clears
        // the drag and progress values with a redraw.
        refreshing = false;
        frameIndex = 0;
        refreshView.clearAnimation();
        reset();
    }
}
