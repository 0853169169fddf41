package com.calvivio.cainiaodaikuan.adapter;

import android.content.Context;

import com.galrarel.ViewPagerAdapter;

/**
 * 首页和贷款列表页顶部的轮播图适配器。AutoScrollViewPager要求适配器是com.galrarel.ViewPagerAdapter，
 * 指示点和页面由基类的setupIndicators/initViews生成。
 */
public class BannerPagerAdapter extends ViewPagerAdapter {

    public BannerPagerAdapter(Context context) {
        super(context);
    }
}
