/*
 * Renders each JSON object of the inherited jsonArray as a row with a circular icon, a title and
 * content text, and opens WebviewActivity on the object's url when the row is tapped. getCount and
 * getView both read jsonArray, so the row count and the bound objects stay in step, and a null
 * array gives zero rows.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseJsonAdapter;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;

import org.json.JSONObject;

public class ActivityAdapter extends BaseJsonAdapter {
    public ActivityAdapter(Activity context) {
        super(context);
    }

    @Override
    public int getCount() {
        return jsonArray == null ? 0 : jsonArray.length();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each entry must be a JSON object, because optJSONObject yields null otherwise and the
        // optString calls below would then throw.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        // A fresh row is inflated on every call and convertView is not reused, so no view state
        // carries over between positions.
        View view = View.inflate(activity, R.layout.lv_sysnotice_loan, null);
        CircularImage img = (CircularImage) view.findViewById(R.id.img);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvNeeds = (TextView) view.findViewById(R.id.tv_needs);
        tvTitle.setText(jsonObject.optString("tittle"));
        tvNeeds.setText(jsonObject.optString("content"));
        // The placeholder shows until the icon arrives or if the load fails; dontAnimate draws the
        // loaded image without a transition.
        Glide.with(context).load(jsonObject.optString("icon")).placeholder(R.mipmap.sharelogo).dontAnimate().into(img);

        // jsonObject is captured as final, so each row's listener sends the url, title and key of
        // the object it was bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, WebviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", jsonObject.optString("url"));
                bundle.putString("webTitle", "活动页面");
                bundle.putString("productName", jsonObject.optString("productName"));
                bundle.putString("productTitle", jsonObject.optString("tittle"));
                bundle.putString("umengKey", jsonObject.optString("key"));
                bundle.putString("eventName", "推送产品点击");
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        });
        return view;
    }
}
