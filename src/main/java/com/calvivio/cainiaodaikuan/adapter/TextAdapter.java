/*
 * Shows each string in a plain list row and registers its text view for the adapter's child-click
 * callback, so the owner handles taps.
 */
package com.calvivio.cainiaodaikuan.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvivio.cainiaodaikuan.R;

public class TextAdapter extends BaseQuickAdapter<String,BaseViewHolder> {
    public TextAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item, int position) {
        helper.setText(R.id.tv,item);
        helper.addOnClickListener(R.id.tv);
    }
}
