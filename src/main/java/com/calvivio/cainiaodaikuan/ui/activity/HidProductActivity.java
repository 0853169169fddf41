/*
 * Lists the user's hidden products and lets each be un-hidden. initListeners requests
 * "user/selectLoanHideList" and puts the empty view into its loading state; the success callback
 * then parses data.records into the adapter. Pull-to-refresh or a tap on the empty view repeats
 * that request. Tapping a row opens a confirmation dialog that stores the row index in
 * selectedPosition and calls "user/updateLoanHideCancel". On success that row is collapsed in
 * place, and once every bean is flagged isHide the empty state appears. Destroying the activity
 * sets pending-refresh flags on MainActivity.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.HidProductAdapter;
import com.calvivio.cainiaodaikuan.bean.HidProductBean;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;
import com.yalantis.phoenix.PullToRefreshView;
import com.yalantis.phoenix.RecyclerViewLayoutManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HidProductActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshView refreshLayout;
    private HidProductAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Reset to 1 before each list request and stepped back, never below 1, when a list request
     * fails.
     */
    private int page = 1;
    private View emptyView;
    private TextView emptyText;

    private ImageView loadingImage;
    private ImageView noNetImage;
    private TextView refreshText;
    /**
     * Adapter index of the row whose un-hide request is in flight, or -1 when there is none; both
     * callbacks reset it to -1.
     */
    private int selectedPosition = -1;
    private LoadingDialog loadingDialog;

    /**
     * Confirmation for un-hiding one product. tv_logout only closes the dialog, and only
     * tv_nologout sends the request. The position is kept in selectedPosition so onRequestSuccess can
     * find the row.
     */
    private void showCancelDialog(final HidProductBean bean, final int position) {
        // getInstance returns a shared manager, so init binds it to this activity before each
        // layout is shown.
        final DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.init(activity);
        dialogManager.showLayout(R.layout.cancel_hid_product, 270, 160, new DialogManager.ViewCallback() {
            @Override
            public void onViewReady(View view) {
                view.findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogManager.dismiss();
                    }
                });
                view.findViewById(R.id.tv_nologout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogManager.dismiss();
                        // Recorded before the request is sent, so the success callback can locate
                        // the row to collapse.
                        selectedPosition = position;
                        netClient.cancelHideProduct("user/updateLoanHideCancel", "" + bean.productName);
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                    }
                });
            }
        });
    }

    private void initAdapter() {
        this.adapter = new HidProductAdapter(R.layout.item_hid_product, activity);
        this.adapter.openLoadAnimation(1);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // The click position indexes adapter data directly, and the same index is handed
                // to the dialog as the row to update.
                HidProductBean bean = adapter.getData().get(position);
                showCancelDialog(bean, position);
            }
        });
    }


    @Override
    public void onRequestSuccess(String url, JSONObject jsonObject) throws JSONException {
        // Stops the pull-to-refresh indicator for every response, whichever url it belongs to.
        this.refreshLayout.setRefreshing(false);

        super.onRequestSuccess(url, jsonObject);
        // Re-enables the empty view that initListeners disabled, so a tap on it can again trigger
        // a reload.
        emptyView.setEnabled(true);
        //获取隐藏的产品列表
        if ("user/selectLoanHideList".equals(url)) {
            JSONObject data = jsonObject.optJSONObject("data");
            final JSONArray array = data.optJSONArray("records");
            // Gson maps the records array onto a list of HidProductBean; an empty array gives an
            // empty list and the no-data state below.
            ArrayList<HidProductBean> list = gson.fromJson(array.toString(),
                    new TypeToken<ArrayList<HidProductBean>>() {
                    }.getType());
            adapter.setNewData(list);
            if (array.length() == 0) {//如果数据列表为空
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText("暂无数据");
                refreshText.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.INVISIBLE);
            }
        } else if ("user/updateLoanHideCancel".equals(url)) {//取消隐藏
            RecyclerViewLayoutManager layoutManager = (RecyclerViewLayoutManager) recyclerView.getLayoutManager();
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            // RecyclerView children are indexed from the first visible row, so the adapter
            // position is shifted: with firstPos 3 and selectedPosition 5 the row is child 2. If
            // the row is off-screen, getChildAt returns null and neither the bean nor the view
            // changes.
            View view = recyclerView.getChildAt(selectedPosition - firstPos);
            if (view != null) {
                // The row is shrunk to a 1-pixel height instead of being removed from the adapter,
                // so every other row keeps its position. The bean's isHide flag records that the
                // row is gone.
                adapter.getData().get(selectedPosition).isHide = true;
                view.findViewById(R.id.line).setVisibility(View.GONE);
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = 1;
                view.setLayoutParams(params);
            }
            selectedPosition = -1;
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();

            // The empty state appears only when no bean is left with isHide false, for example
            // after the last remaining row is collapsed.
            boolean isShow = false;
            for (HidProductBean bean : adapter.getData()) {
                if (!bean.isHide) {
                    isShow = true;
                    break;
                }
            }
            if (!isShow) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText("暂无数据");
                refreshText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onRequestFailure(String url, JSONObject jsonObject, String error_msg) {
        this.refreshLayout.setRefreshing(false);
        JSONObject data = null;
        emptyView.setEnabled(true);
        if ("user/selectLoanHideList".equals(url)) {
            // Pre-decrement, then clamp: page 3 becomes 2, while page 1 becomes 0 and is set back
            // to 1.
            page = --page > 1 ? page : 1;
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("加载失败,请检查网络状态!");
            refreshText.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            noNetImage.setVisibility(View.VISIBLE);
        } else if ("user/updateLoanHideCancel".equals(url)) {//取消隐藏
            // Cleared on failure too, so a later success cannot act on a stale row.
            selectedPosition = -1;
            if (loadingDialog != null && loadingDialog.isShowing())
                loadingDialog.dismiss();
            // The server message is shown only when the failure carries a data object.
            if (jsonObject != null) {
                data = jsonObject.optJSONObject("data");
                if (data != null)
                    ToastUtils.show(activity, data.optString("msg"));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_hid_product;
    }


    @Override
    protected void initParams() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("请求中...");
        loadingDialog.setCancelable(false);
    }

    @Override
    protected void initViews() {


    }

    @Override
    protected void initListeners() {
        // Sends the list request, then puts the empty view into its loading look and disables it
        // until a callback re-enables it. It uses views found in initData, so those must already
        // be set up.
        page = 1;
        netClient.request("user/selectLoanHideList");
        emptyView.setEnabled(false);
        refreshText.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        noNetImage.setVisibility(View.GONE);
        emptyText.setText("信息加载中...");
    }

    @Override
    protected void initData() {
        titleView.setText("隐藏的产品");
        emptyView = contentView.findViewById(R.id.empty_view);
        loadingImage = (ImageView) contentView.findViewById(R.id.iv_loading);
        noNetImage = (ImageView) contentView.findViewById(R.id.iv_no_net);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        // Tapping the empty view reruns initListeners, which resends the list request and shows
        // the loading state again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initListeners();
            }
        });
        emptyText = (TextView) contentView.findViewById(R.id.tv_empty);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recylerv);
        // The success callback casts the layout manager back to this type to call
        // findFirstVisibleItemPosition.
        RecyclerViewLayoutManager layoutManager = new RecyclerViewLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        initAdapter();
        recyclerView.setAdapter(adapter);
        refreshLayout = (PullToRefreshView) contentView.findViewById(R.id.pull_to_refresh);
        refreshLayout.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh only resends the request; unlike initListeners, it leaves the
                // empty view as it is.
                page = 1;
                netClient.request("user/selectLoanHideList");
            }
        });


    }

    @Override
    protected void initExtras() {

    }

    @Override
    public void onClick(View v) {
        // Every click routed to this listener closes the page.
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Marks MainActivity's loan and home refresh flags as pending each time this page is
        // destroyed, whether or not anything was un-hidden.
        MainActivity.loanRefreshPending = true;
        MainActivity.homeRefreshPending = true;
        super.onDestroy();
    }
}
