/*
 * Lists the signed-in user's loan orders and loan records in two lists and handles their loading,
 * empty and failure states. initListeners acts as the loader: it sends user/getOrders and
 * user/getLoanRecords with the session's mobile number and token, and it switches the empty view
 * to its loading look. Pull-to-refresh and a tap on the empty view both call it again. Each
 * success fills the matching adapter; the empty view hides once any response has carried records,
 * and otherwise offers a prompt that moves MainActivity's pager to page 1 and closes this screen.
 * Two flags track failures so the network-error panel appears only when both requests fail.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.HadLoanProductAdapter;
import com.calvivio.cainiaodaikuan.adapter.LoanProductAdapter;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.yalantis.phoenix.PullToRefreshView;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoanHistoryAllActivity extends BaseActivity {

    /**
     * Holds the getOrders records shown in orderList, together with the server time from that
     * response.
     */
    private HadLoanProductAdapter orderAdapter;
    /**
     * Holds the loan records shown in recordList.
     */
    private LoanProductAdapter recordAdapter;

    private TextView emptyText;
    private TextView refreshText;

    private ListView orderList, recordList;
    private View emptyView;


    private ImageView loadingImage, noNetImage;

    private PullToRefreshView refreshView;

    // 用于判断是否加载失败了
    private boolean ordersPending = true, recordsPending = true;
    /**
     * Turns false the first time either response brings at least one record and is never reset, so
     * later empty results leave the empty view hidden.
     */
    private boolean isFirstLoad = true;
    /**
     * Decides what a tap on the empty view does: true opens the apply page, false reloads.
     */
    private boolean showingApplyPrompt;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_mydkhistory;
    }

    @Override
    protected void initParams() {
        orderAdapter = new HadLoanProductAdapter(activity);
        recordAdapter = new LoanProductAdapter(activity);
    }

    @Override
    protected void initViews() {
        orderList = (ListView) contentView.findViewById(R.id.lv_recomment_mainfg);
        orderList.setAdapter(orderAdapter);

        recordList = (ListView) contentView.findViewById(R.id.lv_recomment_third);
        recordList.setAdapter(recordAdapter);

        refreshView = (PullToRefreshView) contentView.findViewById(R.id.pull_to_refresh);
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pulling down reruns the full load of both lists.
                initListeners();

            }
        });

        emptyView = findViewById(R.id.empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After an empty first load the prompt moves MainActivity's pager to page 1 and
                // finishes this screen; otherwise the tap retries the load.
                if (showingApplyPrompt) {
                    if (MainActivity.instance != null) {
                        MainActivity.instance.viewPager.setCurrentItem(1);
                    }
                    finish();
                } else {
                    initListeners();
                }
            }
        });
        emptyText = (TextView) findViewById(R.id.tv_empty);

    }


    @Override
    protected void initListeners() {
        // Taps on the empty view are ignored while requests are out; either callback turns it back
        // on.
        emptyView.setEnabled(false);
        // Each load starts with both requests pending and the empty view offering a reload.
        ordersPending = true;
        recordsPending = true;
        showingApplyPrompt = false;
        // refreshText, loadingImage and noNetImage are assigned in initData, so initData has to
        // run before the first load.
        refreshText.setText("点击刷新");

        netClient.requestForUser("user/getOrders", UserSession.mobileNo, UserSession.token, 1);
        netClient.requestForUser("user/getLoanRecords", UserSession.mobileNo, UserSession.token, 1);

        refreshText.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        noNetImage.setVisibility(View.GONE);
        emptyText.setText("信息加载中...");

    }

    @Override
    protected void initData() {
        titleView.setText("我的申请");

        // These views are looked up here but used by initListeners and the request callbacks.
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        noNetImage = (ImageView) findViewById(R.id.iv_no_net);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
    }

    @Override
    protected void initExtras() {
        orderAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child screen reports an item position. An isLocal of 0 marks it in the records list;
        // any other value marks it in the orders list.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {

                int itempisition = extras.getInt("itemPosition");

                if (extras.getInt("isLocal") == 0) {
                    recordAdapter.setSelectedPosition(itempisition);
                    recordAdapter.notifyDataSetChanged();

                } else {
                    orderAdapter.setCommentPosition(itempisition);
                    orderAdapter.notifyDataSetChanged();
                }

            }

        }

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onRequestSuccess(String action, JSONObject response) {
        // Any success shows orderList again, even after a total failure hid it.
        orderList.setVisibility(View.VISIBLE);
        emptyView.setEnabled(true);

        if ("user/getOrders".equals(action)) {

            JSONObject data = response.optJSONObject("data");
            JSONArray records = data.optJSONArray("records");

            orderAdapter.setRecords(records);
            orderAdapter.setCurrentTime(data.optLong("currentTime"));
            orderAdapter.notifyDataSetChanged();
            refreshView.setRefreshing(false);

            if (isFirstLoad && (records != null && records.length() > 0)) {
                isFirstLoad = false;
            }

        } else {
            // Every action other than user/getOrders is handled as the loan-records response.
            JSONArray records = response.optJSONObject("data").optJSONArray("records");
            recordAdapter.setRecords(records);
            recordAdapter.notifyDataSetChanged();
            refreshView.setRefreshing(false);

            if (isFirstLoad && (records != null && records.length() > 0)) {
                isFirstLoad = false;
            }
        }

        // This check runs after each response. Example: if getOrders returns no records, the apply
        // prompt shows; if getLoanRecords then returns two records, isFirstLoad turns false and
        // the empty view hides.
        if (!isFirstLoad) {
            emptyView.setVisibility(View.INVISIBLE);
        } else {
            showingApplyPrompt = true;
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("暂无申请记录");
            refreshText.setVisibility(View.VISIBLE);
            refreshText.setText("去申请");
        }
    }

    @Override
    public void onRequestFailure(String action, JSONObject response, String msg) {
        emptyView.setEnabled(true);

        // The failure panel shows only after both requests of one load have failed. Both flags are
        // then set back to true for the next attempt.
        if ("user/getOrders".equals(action)) {
            // Example: getOrders fails first and only clears its own flag; when getLoanRecords
            // also fails, both flags are false, so the error panel shows and both are set back to
            // true.
            ordersPending = false;
            if (!recordsPending && !ordersPending) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText("加载失败,请检查网络状态!");
                orderList.setVisibility(View.GONE);
                refreshView.setRefreshing(false);
                recordsPending = true;
                ordersPending = true;
                refreshText.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                noNetImage.setVisibility(View.VISIBLE);
            }
        } else {
            recordsPending = false;
            if (!recordsPending && !ordersPending) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText("加载失败,请检查网络状态!");
                orderList.setVisibility(View.GONE);
                refreshView.setRefreshing(false);
                recordsPending = true;
                ordersPending = true;
                refreshText.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                noNetImage.setVisibility(View.VISIBLE);
            }
        }
    }

}
