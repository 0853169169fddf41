/*
 * Lists loan records the user has applied for, held as a JSONArray in a ListView-style adapter
 * with a view holder for the icon, name and application date. Each row has a details button that
 * opens LoanDetailActivity with the record as JSON and the time set through setCurrentTime. Each
 * row also has a comment button that opens CommentActivity for a result unless the record counts
 * as rated. A row counts as rated when its "iscomment" is above zero or its position equals the
 * one given to setCommentPosition, and that same test drives both the click and the button's look.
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
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.activity.CommentActivity;
import com.calvivio.cainiaodaikuan.ui.activity.LoanDetailActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseJsonAdapter;

import org.json.JSONObject;

public class HadLoanProductAdapter extends BaseJsonAdapter {

    /**
     * -1 matches no row; once set, that row shows as rated and refuses a new comment whatever its
     * "iscomment" value says.
     */
    private int commentPosition = -1;

    private RequestManager imageLoader;

    /**
     * Passed unchanged to the detail screen as "currentTime"; it stays 0 until setCurrentTime is
     * called.
     */
    private long currentTime;

    public HadLoanProductAdapter(Activity activity) {
        super(activity);
        imageLoader = Glide.with(activity);
    }

    public void setCommentPosition(int commentPosition) {
        this.commentPosition = commentPosition;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    @Override
    public int getCount() {
        // A null array reads as empty, so rows are only requested once data has been set.
        return jsonArray == null ? 0:jsonArray.length();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final JSONObject item = jsonArray.optJSONObject(position);
        if(convertView == null){
            viewHolder = new ViewHolder();
            convertView = View.inflate(context,R.layout.item_had_load_product,null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_img);
            viewHolder.productName = (TextView) convertView.findViewById(R.id.tv_product_name);
            viewHolder.hideTime = (TextView) convertView.findViewById(R.id.tv_hid_time);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Every row shows the app name from AppInfo, not a field of the record.
        viewHolder.productName.setText(AppInfo.appName);
        String applicationTime = item.optString("applicationTime");

        // Keeps the part before the first space; optString gives an empty string, not null, for a
        // missing key, and splitting that yields one empty part, so the date cell is just blank.
        if(applicationTime != null){
            String[] parts = applicationTime.split(" ");
            applicationTime = parts[0];
        }
        viewHolder.hideTime.setText(applicationTime);
        // The logo shows as a placeholder until the icon loads, and loading into a recycled
        // ImageView replaces its earlier request.
        imageLoader.load(item.optString("icon")).placeholder(R.mipmap.logo).into(viewHolder.icon);

        // Listeners are set again on each bind so a recycled row captures this row's item and
        // position, not those of the row it showed before.
        convertView.findViewById(R.id.tv_watch_index).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LoanDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("json",item.toString());
                bundle.putLong("currentTime",currentTime);
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });

        convertView.findViewById(R.id.tv_comment_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int comment = item.optInt("iscomment");
                String productId = item.optString("id");

                // Same rated test as the button styling below; the two must change together or a
                // button could look open but refuse the tap.
                if(comment <= 0 && commentPosition != position){//还可以评价
                    Intent intent = new Intent(activity, CommentActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("productName","财鸟贷款");
                    bundle.putString("loanPlatformId",productId);
                    bundle.putInt("itemPosition",position);
                    intent.putExtras(bundle);
                    // Started for a result with request code 991, carrying the row position as
                    // "itemPosition".
                    activity.startActivityForResult(intent,991);
                }else {
                    ToastUtils.show(activity,"已评价");
                }
            }
        });

        int comment = item.optInt("iscomment");

        TextView textView = (TextView) convertView.findViewById(R.id.tv_comment_btn);

        if(comment <= 0 && commentPosition != position){
            //还没评论
            textView.setBackgroundResource(R.drawable.item_hid_product_btn_bg_theme_color);
            textView.setTextColor(context.getResources().getColor(R.color.theme_color));
            textView.setText("评论");
        }else {
            //已经评论
            textView.setBackgroundResource(R.drawable.item_hid_product_btn_bg);
            textView.setTextColor(context.getResources().getColor(R.color.color_cccccc));
            textView.setText("已评价");
        }

        return convertView;
    }

    private class ViewHolder{
        ImageView icon;
        TextView productName;
        TextView hideTime;
    }
}
