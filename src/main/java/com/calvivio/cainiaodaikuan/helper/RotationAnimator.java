/*
 * Turns a view from one rotation angle to another, in degrees, over 200 milliseconds using an
 * ObjectAnimator on the view's rotation property.
 */
package com.calvivio.cainiaodaikuan.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

public class RotationAnimator {
    public  static  void  animateRotation(final View target, float start, float end)
    {
        // The animator writes the view's rotation property directly. For example, start 0 and end
        // 180 turns the view half a turn, and the view stays at 180 after the run.
        final  ObjectAnimator animator= ObjectAnimator.ofFloat(target,"rotation",start,end );
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value=(float) animation.getAnimatedValue();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animator.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Starts at once and returns; the caller gets no notice when the turn completes.
        animator.start();
    }

}
