package com.calvivio.cainiaodaikuan.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.ActivityAdapter;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the records of one loan notice, selected by the id passed in the intent extras.
 */
public class SystemNoticeLoanActivity extends BaseActivity {
    private String title, noticeId;
    private ActivityAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_sysnotice_loan;
    }

    @Override
    protected void initParams() {
        // The intent must carry extras with "title" and "id"; the title is used for the header.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        noticeId = bundle.getString("id");
        adapter = new ActivityAdapter(activity);
    }

    @Override
    protected void initViews() {
        titleView.setText(title);
        ListView lv = (ListView) contentView.findViewById(R.id.lv);
        lv.setAdapter(adapter);
        MobclickAgent.onEvent(context, "sys_notice_loan");
    }

    @Override
    protected void initListeners() {
        // The request carries noticeId, and its records fill the list in onRequestSuccess.
        netClient.getNoticeList(ApiConfig.noticeLoanPath, noticeId);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void onRequestSuccess(String path, JSONObject result) throws JSONException {
        super.onRequestSuccess(path, result);
        JSONObject data = result.optJSONObject("data");
        JSONArray list = data.optJSONArray("records");
        // The adapter receives the raw records array, and the list is then refreshed.
        adapter.setRecords(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestFailure(String path, JSONObject result, String error) throws JSONException {
        // On failure the list stays as it was, empty on first load.
        super.onRequestFailure(path, result, error);
    }

    @Override
    public void onClick(View view) {
        // Only the back button is handled; other clicks are ignored.
        switch (view.getId()) {
            case R.id.img_public_left:
                finish();
                break;
            default:
                break;
        }
    }
}
