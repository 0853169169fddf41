/*
 * Binds each hidden-product item to a recycled row, loading its icon through Glide with the given
 * activity, and collapses rows whose isHide flag is set.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.HidProductBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * 隐藏产品列表：图标、产品名和隐藏时间。已取消隐藏(isHide)的行压成1像素高并去掉分割线，
 * 与HidProductActivity取消隐藏成功后的处理一致，行被复用时也保持。
 */
public class HidProductAdapter extends BaseQuickAdapter<HidProductBean, BaseViewHolder> {
    private Activity activity;

    public HidProductAdapter(int layoutResId, Activity activity) {
        super(layoutResId);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, HidProductBean item, int position) {
        helper.setText(R.id.tv_product_name, item.productName);
        helper.setText(R.id.tv_hid_time, item.dataTime);
        ImageView icon = helper.getView(R.id.iv_img);
        // The placeholder covers the image until the new icon loads, so a recycled row does not
        // keep showing the previous item's icon.
        Glide.with(activity).load(item.icon).placeholder(R.mipmap.img_empty).into(icon);

        ViewGroup.LayoutParams params = helper.itemView.getLayoutParams();
        // Both branches must set the height: rows are reused, so a row collapsed to 1 pixel for
        // one item would otherwise stay collapsed when bound to a visible item.
        params.height = item.isHide ? 1 : ViewGroup.LayoutParams.WRAP_CONTENT;
        helper.itemView.setLayoutParams(params);
        helper.getView(R.id.line).setVisibility(item.isHide ? View.GONE : View.VISIBLE);
    }
}
