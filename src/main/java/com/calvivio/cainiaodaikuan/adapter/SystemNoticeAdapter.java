/*
 * Binds SystemNoticeBean items into a BaseQuickAdapter list, filling in the title, publish time
 * and content, and sets up an optional image and a detail row. Taps on the ll_sys view are
 * registered as child clicks, so they reach the list's child-click listener and are not handled
 * here.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.SystemNoticeBean;
import com.calvivio.cainiaodaikuan.view.transform.RoundedCornersTransformation;

import java.util.List;

public class SystemNoticeAdapter extends BaseQuickAdapter<SystemNoticeBean, BaseViewHolder> {
    private RequestManager requestManager;

    public SystemNoticeAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemNoticeBean item, int position) {
        helper.setText(R.id.tv_needs, item.getTittle());
        helper.setText(R.id.tv_time, item.getPublishTime());
        helper.setText(R.id.tv_content, item.getContent());

        ImageView imageView = helper.getView(R.id.img);

        // The constructor has no context, so the RequestManager is built from mContext on the
        // first bind and reused afterwards.
        if (requestManager == null) {
            requestManager = Glide.with(mContext);
        }
        helper.addOnClickListener(R.id.ll_sys);

        // Only messageType 1 shows an image, rounded by a transformation with a value of 3; for
        // every other type the view is set to GONE.
        if (item.getMessageType() == 1) {
            imageView.setVisibility(View.VISIBLE);
            requestManager.load(item.getImage()).placeholder(R.mipmap.empth_long).transform(new RoundedCornersTransformation(mContext, 3)).into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
        }
        RelativeLayout rlWatchDetail = helper.getView(R.id.rl_watch_detail);
        // An empty url hides the detail row and any other value shows it. Both states are set
        // explicitly because rows are reused.
        if (item.getUrl().equals("")) {
            rlWatchDetail.setVisibility(View.GONE);
        } else {
            rlWatchDetail.setVisibility(View.VISIBLE);
        }
    }
}
