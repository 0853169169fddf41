/*
 * Lists loan products, with each row showing a name, a date and an icon, a button that opens the
 * product's web page and a comment button. A row counts as commented when its iscomment value is
 * above zero or its position equals selectedPosition, which callers set through
 * setSelectedPosition. The same test picks both how the comment button looks and what a tap on it
 * does. An uncommented row starts CommentActivity for a result with request code 991 and passes
 * the row position along. Row views are recycled through a ViewHolder.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.activity.CommentActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseJsonAdapter;

import org.json.JSONObject;

public class LoanProductAdapter extends BaseJsonAdapter {
    /**
     * -1 matches no position, so until it is set only iscomment decides whether a row is
     * commented.
     */
    private int selectedPosition = -1;// 选中的位置
    private RequestManager requestManager;

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public LoanProductAdapter(Activity context) {
        super(context);
        // A single Glide RequestManager tied to the activity is created here and reused for every
        // row's icon load.
        requestManager = Glide.with(context);
    }

    @Override
    public int getCount() {
        return jsonArray == null ? 0 : jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // A new row is inflated and its children are cached in a ViewHolder tag only when
        // convertView is null; otherwise the cached children are reused.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(this.context, R.layout.item_had_load_product, null);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_product_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_hid_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(jsonObject.optString("productName"));
        String timeString =jsonObject.optString("dateTime");
        if (timeString != null) {
            // Keeps only the text before the first space, so "day time" shows as "day". A value
            // with no space is shown whole, and a missing key, which optString returns as an empty
            // string, shows nothing.
            timeString = timeString.split(" ")[0];
        }
        viewHolder.timeView.setText(timeString);

        requestManager.load(jsonObject.optString("icon")).placeholder(R.mipmap.logo).into(viewHolder.imageView);

        // Both listeners are set again on every bind, even on a recycled view, so they capture
        // this position's jsonObject rather than the row the view showed before.
        convertView.findViewById(R.id.tv_watch_index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebviewActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("webUrl", jsonObject.optString("url"));
                bundle.putString("webTitle", jsonObject.optString("tittle"));
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        convertView.findViewById(R.id.tv_comment_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击评价
                if (jsonObject.optInt("iscomment") > 0||selectedPosition==position) {
                    ToastUtils.show(LoanProductAdapter.this.activity, "已评价");
                } else {
                    String id = jsonObject.optString("id");
                    Intent intent = new Intent(activity, CommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("productName", jsonObject.optString("productName"));
                    bundle.putString("loanPlatformId", id);
                    bundle.putInt("itemPosition",position);
                    intent.putExtras(bundle);
                    // The result is delivered to the hosting activity's onActivityResult under
                    // request code 991.
                    activity.startActivityForResult(intent, 991);
                }
            }
        });
        // For example, iscomment 0 at position 2 with selectedPosition -1 gives the theme-coloured
        // "评论" button; after setSelectedPosition(2) the same row turns grey and shows "已评价".
        int ifComment = jsonObject.optInt("iscomment");
        TextView button = (TextView) convertView.findViewById(R.id.tv_comment_btn);
        if (ifComment<=0&&selectedPosition != position) {
            button.setBackgroundResource(R.drawable.item_hid_product_btn_bg_theme_color);
            button.setTextColor(context.getResources().getColor(R.color.theme_color));
            button.setText("评论");
        } else {
            button.setBackgroundResource(R.drawable.item_hid_product_btn_bg);
            button.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            button.setText("已评价");
        }
        return convertView;
    }

    /**
     * Caches the three views looked up once per inflated row; the two buttons are still looked up
     * with findViewById on every bind.
     */
    private class ViewHolder {
        TextView nameView;
        TextView timeView;
        ImageView imageView;
    }
}
