/*
 * Feeds a ViewPager a fixed list of ready-made views. Each page's view also serves as its key: it
 * is added to the container when the pager asks for it and removed when the pager drops it, and it
 * is matched by identity. The page count is the list size.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<View> views;

    public ViewPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    // removes the page view from the container
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public int getCount() {
        return views.size();
    }

}
