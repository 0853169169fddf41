/*
 * Adapts the carousel pager to the library base class and overrides two hooks so that replacing
 * the pages rebuilds the pager.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galrarel.ViewPagerAdapter;

/**
 * 首页和贷款列表页顶部的轮播图适配器。AutoScrollViewPager要求适配器是com.galrarel.ViewPagerAdapter，
 * 指示点和页面由基类的setupIndicators/initViews生成。initViews换了一批页面后，notifyDataSetChanged
 * 让所有旧页面退出（POSITION_NONE），每个页面按它自己的对象移除。
 */
public class BannerPagerAdapter extends ViewPagerAdapter {

    public BannerPagerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast relies on each page object being the page View itself; removing by object
        // rather than by position stays correct after positions shift.
        container.removeView((View) object);
    }
}
