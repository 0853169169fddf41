/*
 * Supplies a fixed list of inflated page views to a ViewPager and keeps a row of indicator dots.
 * When there is more than one page, initViews adds a copy of the last page in front and a copy of
 * the first page at the end. AutoScrollViewPager uses those copies to loop, jumping off them to
 * the real pages. setupIndicators creates one dot per step, and animateIndicator widens the dot of
 * the newly settled page while narrowing the previous one.
 */
package com.galrarel;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * Holds the copy pages too, so getCount is the real page count plus 2 when there is more than
	 * one page.
	 */
	List<View> views = new ArrayList<View>();
	private Context context;
	private int dotWidth;
	private int selectedDotWidth;

	public ViewPagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	/**
	 * The page view itself serves as the key object, which isViewFromObject matches by identity.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	private ArrayList<ImageView>  indicators = new  ArrayList<ImageView>();
	public void setupIndicators(LinearLayout indicatorspanel, int indicatoricon,
			int totalStep, int dotWidth, int margin, int selectedDotWidth, int dotBg) {

		// With one step or none the panel is hidden and the old dot list is kept; otherwise every
		// old dot is replaced. Each dot starts square at dotWidth.
		if (totalStep <= 1) {
			indicatorspanel.setVisibility(View.INVISIBLE);
		} else {
			this.dotWidth = dotWidth;
			this.selectedDotWidth = selectedDotWidth;
			indicatorspanel.setVisibility(View.VISIBLE);
			indicatorspanel.removeAllViews();
			indicators.clear();
			for (int i = 0; i < totalStep; i++) {
				ImageView indicator = (ImageView) View.inflate(context,
						indicatoricon, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						dotWidth, dotWidth);
				params.leftMargin = margin;
				indicator.setBackgroundResource(dotBg);
				
				indicators.add(indicator);
				indicatorspanel.addView(indicator, params);
			}
		}
		
	}
	
	public void animateIndicator(int from, int to) {
		// The from dot grows to selectedDotWidth and the to dot shrinks back over 100 ms; both
		// must be valid dot indexes. The new LinearLayout only steers WidthAnimator to the
		// LinearLayout params branch, which matches the params the dots got in setupIndicators.
		if (indicators.size() > 0) {			
			WidthAnimator.animateWidth(dotWidth, selectedDotWidth, 100,
					indicators.get(from), new LinearLayout(context));
			WidthAnimator.animateWidth(selectedDotWidth, dotWidth, 100,
					indicators.get(to), new LinearLayout(context));
		}
	}
	
	public void initViews(int size, int targetView, ItemInitListener listener) {
		views.clear();
		// 多于一页时在最前面和最后面各额外加一个view(前面是最后一页, 后面是第一页), 用来实现循环滑动效果
		if (size == 1) {
            View view = View.inflate(context, targetView, null);
            listener.initItem(view, size - 1);
            views.add(view);
		} else {
            for (int i = 0; i < size; i++) {

                if (size > 1 && i == 0) {
                    View view = View.inflate(context, targetView, null);
                    listener.initItem(view, size - 1);
                    views.add(view);
                }

                View view = View.inflate(context, targetView, null);
                listener.initItem(view, i);
                views.add(view);

                if (size > 1 && i == size - 1) {
                    View tailView = View.inflate(context, targetView, null);
                    listener.initItem(tailView, 0);
                    views.add(tailView);
                }

            }
        }	

	}
	
	

}
