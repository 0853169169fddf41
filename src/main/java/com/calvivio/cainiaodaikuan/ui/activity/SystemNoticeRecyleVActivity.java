/*
 * Shows the user's system notices in a paged, pull-to-refresh list and, on tap, opens a notice's
 * web page or its loan products. initListeners is the single fetch step: it requests the current
 * page of 10 and shows the loading state. The pull-to-refresh listener resets page to 1 before
 * calling it, the load-more listener increments page first, and a tap on the empty view retries
 * the same page. Replies reach onRequestSuccess and onRequestFailure, which skip the
 * "user/addEvent" tracking call and hand notice data to showNotices. The shared isLoadingMore flag
 * decides whether records are appended or replace the list.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.SystemNoticeAdapter;
import com.calvivio.cainiaodaikuan.bean.SystemNoticeBean;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.util.PreferenceUtil;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.yalantis.phoenix.PullToRefreshView;
import com.yalantis.phoenix.RecyclerViewLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统消息列表  RecycleView 版
 */
public class SystemNoticeRecyleVActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private SystemNoticeAdapter adapter;
    private PullToRefreshView refreshView;
    /**
     * True from a load-more request until its reply is handled; it makes showNotices append
     * instead of replace, and it blocks pull to refresh in the meantime.
     */
    private boolean isLoadingMore;
    /**
     * 1-based page number sent with each list request; refresh resets it, load-more raises it, and
     * a failed load-more lowers it again.
     */
    private int page = 1;

    private View emptyView;
    private TextView emptyText;
    private ImageView loadingImage;
    private ImageView noNetImage;
    private TextView refreshButton;

    /**
     * The adapter calls this when the list nears its end; it marks the request as a load-more so
     * the records are appended, then asks for the next page.
     */
    private class LoadMoreListener implements com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener{
        @Override
        public void onLoadMoreRequested() {
            isLoadingMore = true;
            page++;
            initListeners();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_sysnoticere;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initViews() {
        titleView.setText("消息中心");
        emptyView = findViewById(R.id.empty_view);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        noNetImage = (ImageView) findViewById(R.id.iv_no_net);
        refreshButton = (TextView) findViewById(R.id.tv_refresh);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the current page without changing page or isLoadingMore.
                initListeners();

            }
        });
        emptyText = (TextView) findViewById(R.id.tv_empty);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.id_recyclerview);
        RecyclerViewLayoutManager layoutManager = new RecyclerViewLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        //子项点击监听
        recyclerView.addOnItemTouchListener(new com.chad.library.adapter.base.listener.OnItemClickListener() {
            @Override
            public void onSimpleItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // The item comes from the adapter at the tapped position, so it matches the list
                // as last set or appended by showNotices.
                SystemNoticeBean data = (SystemNoticeBean) adapter.getItem(position);
                Bundle bundle = new Bundle();
                // Items without a URL send no tracking event; a loan notice (messageType 2) opens its
                // products, any other does nothing on tap.
                if (!StringUtils.isEmpty(data.getUrl())) {
                    trackProductClick(data.getProductName(), data.getTittle(), "推送产品点击", "");
                    Intent intent = new Intent(context, WebviewActivity.class);
                    bundle.putString("webUrl", data.getUrl());
                    bundle.putString("webTitle", "消息详情");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (data.getMessageType() == 2) {
                    bundle.putString("title", data.getTittle());
                    bundle.putString("id", data.getId());
                    startActivity(new Intent(context, SystemNoticeLoanActivity.class).putExtras(bundle));
                }

            }
        });

        initAdapter();
        recyclerView.setAdapter(adapter);

        // 下拉刷新支持
        refreshView = (PullToRefreshView) contentView.findViewById(R.id.pull_to_refresh);
        initRefresh();

        UserSession userSession = UserSession.getInstance();
        // Every opening of this screen stores the session's notice count under SysNotice/Num and
        // clears the flagged state.
        PreferenceUtil.putString(activity, "SysNotice", "Num", "" + (userSession.getNoticeCount()));
        userSession.setFlagged(false);

    }

    //产品点击统计
    private void trackProductClick(final String productName, String title, String eventAction, String eventLabel) {
        // The event is named by the product name, or by the title when the product name is empty:
        // productName "" and title "X" sends "X".
        String productNameTemp = title;
        if (!StringUtils.isEmpty(productName)) {
            productNameTemp = productName;
        }

        netClient.reportEvent("user/addEvent", "点击", "推送产品点击", "" + productNameTemp, eventAction, eventLabel);
    }

    private void initAdapter() {
        //创建对象
        adapter = new SystemNoticeAdapter(R.layout.sys_noticere, null);
        // The adapter starts load-more through this callback; showNotices and onRequestFailure
        // report the outcome back with loadMoreComplete, loadMoreEnd or loadMoreFail.
        adapter.setOnLoadMoreListener(new LoadMoreListener());
        adapter.openLoadAnimation(1);

    }

    private void initRefresh(){
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh during a pending load-more is ignored, so page is not reset under an
                // in-flight next-page request.
                if(!isLoadingMore){
                    page = 1;
                    initListeners();
                }
            }
        });
    }

    @Override
    public void onRequestSuccess(String method, JSONObject response) throws JSONException {
        super.onRequestSuccess(method, response);
        emptyView.setEnabled(true);
        // Replies to trackProductClick's tracking event come through this callback too and carry
        // no notice list, so they are filtered out.
        if (!"user/addEvent".equals(method)) {
            showNotices(response);
        }


    }

    private void showNotices(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // Stops the refresh spinner on every list reply, even one without records.
        refreshView.setRefreshing(false);


        JSONArray datas = data.optJSONArray("records");
        // A missing records array leaves the list, the flags and the empty view unchanged.
        if (datas != null) {
            ArrayList<SystemNoticeBean> sysNoticeBeans = gson.fromJson(datas.toString(), new com.google.gson.reflect.TypeToken<ArrayList<SystemNoticeBean>>() {
            }.getType());
            // isLoadingMore is cleared here so the next refresh or first-page reply replaces the
            // list.
            if (isLoadingMore) {
                isLoadingMore = false;
                adapter.addData(sysNoticeBeans);

            } else {
                adapter.setNewData(sysNoticeBeans);

            }
            adapter.loadMoreComplete();
            adapter.notifyDataSetChanged();

            // An empty first page shows the empty message with a refresh button and ends
            // load-more. An empty later page, for example page 3 with no records, only ends
            // load-more and keeps the items already shown.
            if (sysNoticeBeans.size() == 0 && page == 1) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText("暂无系统消息");
                adapter.loadMoreEnd();
                refreshButton.setVisibility(View.VISIBLE);
            } else {
                if (sysNoticeBeans.size() == 0) {
                    adapter.loadMoreEnd();
                }
                emptyView.setVisibility(View.INVISIBLE);
            }

        }

    }

    @Override
    public void onRequestFailure(String method, JSONObject jsonObject, String msg) throws JSONException {
        // The spinner is stopped for every failure, tracking calls included.
        refreshView.setRefreshing(false);

        emptyView.setEnabled(true);
        if (!"user/addEvent".equals(method)) {
            // A failure with a JSON body shows its data.msg as a toast and marks the adapter's
            // load-more as failed.
            if (jsonObject != null) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    ToastUtils.show(activity, data.optString("msg"));
                }
                adapter.loadMoreFail();
            }
            // With no JSON body but a non-empty msg, and outside a load-more, msg is parsed as a
            // full response and shown like a success; text that is not JSON makes new JSONObject
            // throw JSONException out of this method.
            if (jsonObject == null && !StringUtils.isEmpty(msg) && !isLoadingMore) {
                showNotices(new JSONObject(msg));
            }

            // A failed first page stays page 1; a failed later page goes back to the last loaded one
            // and ends the load-more, so a retry asks for it again and pull to refresh works.
            if (page == 1) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText("加载失败,请检查网络状态!");
                refreshButton.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                noNetImage.setVisibility(View.VISIBLE);
            } else {
                page--;
                isLoadingMore = false;
            }
        }

    }

    @Override
    protected void initListeners() {

        // Tapping the empty view is disabled while a request is pending, so it cannot queue
        // duplicates; both onRequestSuccess and onRequestFailure turn it back on.
        emptyView.setEnabled(false);

        // Asks for 10 notices on the current page; the reply is told apart from tracking replies
        // by method name in the callbacks.
        netClient.requestPage(ApiConfig.SYS_NOTICE_LIST, page, 10);
        refreshButton.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        noNetImage.setVisibility(View.GONE);
        emptyText.setText("信息加载中...");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void onClick(View v) {
        // Only the title bar back button is handled; it closes the screen.
        switch (v.getId()) {
            case R.id.img_public_left:
                this.finish();
                break;
            default:
                break;
        }
    }

}
