package com.calvivio.cainiaodaikuan.adapter;

import com.chad.library.a.a.a_2;
import com.chad.library.a.a.b_2;
import com.calvivio.cainiaodaikuan.R;

/**
 * One plain string per row, bound to R.id.tv.
 */
public class TextAdapter extends a_2<String,b_2> {
    public TextAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void a(b_2 helper, String item, int position) {
        helper.a(R.id.tv,item);
        helper.c(R.id.tv);
    }
}
