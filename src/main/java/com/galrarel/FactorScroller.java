package com.galrarel;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * modify the scroll duration of the original Scroller class.
 *
 */
public class FactorScroller extends Scroller {
	private double durationFactor = 1;
	
	public FactorScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}
	
	/**
	 * 
	 * @param factor 1 or less to make the duration of scroller faster,
	 *               2 or more to make the duration slower.
	 */
	public void setDurationFactor(double factor) {
		durationFactor = factor;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy,
			int duration) {
		
		// Scales every requested duration. For example, 250 ms with factor 6 becomes 1500 ms, and
		// the cast truncates fractions.
		super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
	}
	

}
