/*
 * A RecyclerView whose horizontal fling speed is scaled by flingScale, while vertical speed is
 * left unchanged.
 */
package com.calvivio.cainiaodaikuan.view.recyleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

public class recylerv extends RecyclerView {

	@Override
	public boolean fling(int velocityX, int velocityY) {
		velocityX = (int) (velocityX * flingScale);
		Log.e("feafeafue", "  " + velocityX);
		return super.fling(velocityX, velocityY);
	}

	/**
	 * Stays 0.0 until setflingScale is called, which makes horizontal fling velocity 0; a scale of
	 * 0.5 turns 2000 into 1000.
	 */
	private double flingScale;

	public void setflingScale(double flingScale) {
		this.flingScale = flingScale;
	}

	public recylerv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
