/*
 * Tracks a pull on the content child and moves the child down by half the finger's travel,
 * uncovering the refresh image laid out at the top beneath it. A gesture starts in
 * onInterceptTouchEvent, which takes over once the finger moves down past the touch slop, and
 * continues in onTouchEvent, which offsets the child and feeds the drawable its percent. Release
 * and setRefreshing both move the child through animateOffsetTo. Layout, dragging and animation
 * all read currentOffsetTop as the one record of the child's offset.
 */
package com.yalantis.phoenix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yalantis.phoenix.drawable.RefreshDrawable;
import com.yalantis.phoenix.util.DensityUtil;

/**
 * Pull-to-refresh container for one scrolling child (RecyclerView, ListView, ScrollView). Pulling
 * down while the child is at its top moves the child down and shows the refresh drawable above
 * it; releasing past the drag distance starts refreshing and calls the listener.
 */
public class PullToRefreshView extends ViewGroup {

    /**
     * 下拉阻尼: 手指移动两像素, 内容移动一像素
     */
    private static final float DRAG_RATE = 0.5f;
    /**
     * The value is in dp. The constructor turns it into totalDragDistance pixels, for example 200
     * px at density 2, which with DRAG_RATE takes 400 px of finger travel to trigger a refresh.
     */
    private static final int DRAG_MAX_DISTANCE = 100;
    private static final long ANIMATION_DURATION = 300;

    private View target;
    private ImageView refreshImageView;
    private RefreshDrawable refreshDrawable;
    private int totalDragDistance;
    private int touchSlop;
    /**
     * This is the distance in pixels of the child's top below the top padding. It is 0 at rest.
     */
    private int currentOffsetTop;
    private float initialMotionY;
    private boolean isBeingDragged;
    private boolean refreshing;
    private ValueAnimator offsetAnimator;
    private OnRefreshListener listener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        totalDragDistance = DensityUtil.dpToPx(context, DRAG_MAX_DISTANCE);

        refreshImageView = new ImageView(context);
        refreshDrawable = new RefreshDrawable(context, this);
        refreshImageView.setImageDrawable(refreshDrawable);
        // The image is added in the constructor, before any child declared in XML, so it is drawn
        // beneath the content.
        addView(refreshImageView);

        // A ViewGroup skips its own onDraw by default. This turns drawing back on.
        setWillNotDraw(false);
    }

    public int getTotalDragDistance() {
        return totalDragDistance;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * true 显示刷新中, false 结束刷新并把内容移回原位
     */
    public void setRefreshing(boolean refreshing) {
        // A call that asks for the state already in place is ignored, so repeating true does not
        // restart the animation. This public path never notifies the listener.
        if (this.refreshing != refreshing) {
            setRefreshing(refreshing, false);
        }
    }

    private void setRefreshing(boolean refreshing, final boolean notify) {
        this.refreshing = refreshing;
        ensureTarget();
        if (refreshing) {
            // The drawable is set to full before the child slides to the drag distance. Its
            // animation starts only when the slide ends.
            refreshDrawable.setPercent(1f, true);
            animateOffsetTo(totalDragDistance, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    refreshDrawable.start();
                }
            });
            // Only a release past the drag distance passes notify as true.
            if (notify && listener != null) {
                listener.onRefresh();
            }
        } else {
            refreshDrawable.stop();
            animateOffsetTo(0, null);
        }
    }

    /**
     * The content child is the one child that is not the refresh image.
     */
    private void ensureTarget() {
        // The child is found once and then cached. If there is more than one non-image child, the
        // last one is kept.
        if (target != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != refreshImageView) {
                target = child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        // Both children get exactly the inner size inside the padding. The pull offset is applied
        // in onLayout, not here.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        if (target != null) {
            target.measure(width, height);
        }
        refreshImageView.measure(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottom = getMeasuredHeight() - getPaddingBottom();
        if (target != null) {
            // Adding currentOffsetTop keeps a pulled or refreshing child in place across a
            // relayout.
            target.layout(left, top + currentOffsetTop, right, bottom + currentOffsetTop);
        }
        refreshImageView.layout(left, top, right, bottom);
        refreshDrawable.updateSize(right - left);
    }

    private boolean canChildScrollUp() {
        return target != null && target.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        // While refreshing, or while the child can still scroll up, gestures stay with the child.
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionY = ev.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only downward travel counts. Moving up gives a negative difference, which never
                // starts a drag.
                if (ev.getY() - initialMotionY > touchSlop && !isBeingDragged) {
                    isBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        // Returning true takes the rest of the gesture from the child and sends it to
        // onTouchEvent.
        return isBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        // Travel is measured from the down point, not from where the slop was crossed. For
        // example, a 300 px pull gives 150.
        float overScroll = (ev.getY() - initialMotionY) * DRAG_RATE;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when the child does not take the touch, e.g. an empty list.
                initialMotionY = ev.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    isBeingDragged = ev.getY() - initialMotionY > touchSlop;
                    if (!isBeingDragged) {
                        break;
                    }
                }
                // Past the drag distance the content keeps following, so the percent passes 1
                // and the drawable shows the release label.
                float percent = Math.max(0, overScroll) / totalDragDistance;
                refreshDrawable.setPercent(percent, true);
                // The move is passed as a difference from the current offset. For example, a
                // target of 150 with 100 already applied moves the child by 50. Upward pulls are
                // clamped at 0.
                setTargetOffsetTop((int) Math.max(0, overScroll) - currentOffsetTop);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!isBeingDragged) {
                    break;
                }
                isBeingDragged = false;
                // With a 200 px drag distance, a 300 px pull gives 150 and slides back, while a
                // 400 px pull gives 200 and refreshes.
                if (overScroll >= totalDragDistance) {
                    setRefreshing(true, true);
                } else {
                    animateOffsetTo(0, null);
                }
                break;
        }
        return true;
    }

    /**
     * 移动内容视图, 并让 drawable 跟着移动
     */
    private void setTargetOffsetTop(int offset) {
        // A zero step skips both the move and the drawable update.
        if (target == null || offset == 0) {
            return;
        }
        target.offsetTopAndBottom(offset);
        refreshDrawable.offsetAnimation(offset);
        // Reading back the child's real top keeps the offset exact instead of summing the steps.
        currentOffsetTop = target.getTop() - getPaddingTop();
    }

    private void animateOffsetTo(int to, Animator.AnimatorListener endListener) {
        if (offsetAnimator != null) {
            // Cancelling first stops an older animation from moving the child at the same time as
            // this one.
            offsetAnimator.cancel();
        }
        final int from = currentOffsetTop;
        offsetAnimator = ValueAnimator.ofInt(from, to);
        offsetAnimator.setDuration(ANIMATION_DURATION);
        offsetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offset = (Integer) animation.getAnimatedValue();
                // While refreshing, the drawable stays at full. Otherwise its percent follows the
                // child back down toward 0.
                if (!refreshing) {
                    refreshDrawable.setPercent((float) offset / totalDragDistance, true);
                }
                // Animated values are absolute offsets, so each one is turned into a step from the
                // current offset.
                setTargetOffsetTop(offset - currentOffsetTop);
            }
        });
        if (endListener != null) {
            offsetAnimator.addListener(endListener);
        }
        offsetAnimator.start();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
