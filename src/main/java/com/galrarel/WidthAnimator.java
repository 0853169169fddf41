/*
 * Animates a view's layout width between two values by writing the rounded value into its layout
 * params on each frame and reapplying them.
 */
package com.galrarel;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class WidthAnimator {

	public static ValueAnimator animateWidth(float startWidth, float endWidth, long duration, final View view, final ViewGroup parent) {
		ValueAnimator animator = ObjectAnimator.ofFloat(startWidth, endWidth);
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) (animation.getAnimatedValue());

				// The parent only picks which params class to cast to, so the view's own params
				// must be of that class. For any other parent type the frames change nothing.
				if (parent instanceof LinearLayout) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
					
					// Adding .5 before truncating rounds positive widths to the nearest pixel: 7.6
					// becomes 8.
					params.width = (int) (value + .5);
					view.setLayoutParams(params);
					
				} else if (parent instanceof RelativeLayout) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
					
					params.width = (int) (value + .5);
					view.setLayoutParams(params);
				}

			}
		});		
		animator.start();
		return animator;
	}
	

}
