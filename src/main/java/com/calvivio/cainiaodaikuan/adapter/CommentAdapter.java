/*
 * Binds each CommentBean to one row of a BaseQuickAdapter list. It masks the phone number, shows
 * only the date part of the timestamp, draws a read-only star mark and rebuilds a flex row of
 * label chips from a comma-separated string. Holder views are reused across rows, so every view is
 * set or cleared on each bind.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.example.hc.rating.Star;
import com.google.android.flexbox.FlexboxLayout;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.CommentBean;

public class CommentAdapter extends BaseQuickAdapter<CommentBean,BaseViewHolder> {

    public CommentAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentBean item, int position) {
        // Only the first row shows the top line; a recycled row hides it again.
        if(position == 0){
            View lineTop = helper.getView(R.id.line_top);
            lineTop.setVisibility(View.VISIBLE);
        }else{
            helper.getView(R.id.line_top).setVisibility(View.GONE);
        }
        String mobileNo = item.getMobileNo();
        // Keeps the first three and last four characters and masks the middle, e.g. "12345678901"
        // becomes "123****8901"; a value shorter than four characters makes substring throw.
        String phone = mobileNo.substring(0,3) + "****" + mobileNo.substring(mobileNo.length() - 4,mobileNo.length());
        helper.setText(R.id.tv_phone,phone);
        String dateTime = item.getDateTime();
        // Takes everything before the first space; a value with no space gives indexOf -1 and
        // substring throws.
        String loanDate = dateTime.substring(0,dateTime.indexOf(" "));
        helper.setText(R.id.tv_loandate,loanDate);
        Star star = (Star) helper.getView(R.id.star);
        star.setTouchable(false);
        // starPoints is on a tenfold scale, so 45 gives a mark of 4.5.
        star.setMark(item.getStarPoints() / 10f);

        FlexboxLayout flexboxLayout = (FlexboxLayout) helper.getView(R.id.flex_ll);
        // Cleared first because a recycled row still holds the previous comment's chips.
        flexboxLayout.removeAllViews();
        String labels = item.getLabels();
        labels = labels.replace("\n","");
        // Newlines are dropped before splitting, so "a,\nb" yields the labels "a" and "b"; an
        // empty string still yields one empty chip.
        String[] split = labels.split(",");
        for (int i = 0; i < split.length; i++) {
            View labelItem = View.inflate(mContext, R.layout.item_recomend_themecolor,null);
            TextView tv_labes_watcher = (TextView) labelItem.findViewById(R.id.tv_labes_watcher);
            TextView tv_labes = (TextView) labelItem.findViewById(R.id.tv_labes);
            tv_labes_watcher.setText(split[i]);
            tv_labes.setText(split[i]);
            flexboxLayout.addView(labelItem);
        }
        helper.setText(R.id.tv_coment,item.getContent());
    }
}
