/*
 * Lists all comments for one product, shows up to three of its labels, and lets the user write a
 * new comment. productName, labels and loanPlatformId come from the intent extras. loadComments
 * requests the list by product name, and the reply fills the adapter. emptyText also serves as a
 * status line: it shows loading, then empty, or a failure message that can be tapped to retry.
 * Coming back from CommentActivity with result code 991 reloads the list.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.CommentAdapter;
import com.calvivio.cainiaodaikuan.bean.CommentBean;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品的全部评论：产品详情页"查看更多"进入，顶部显示产品标签，右上角可写评论
 */
public class RecommentActivity extends BaseActivity {

    /**
     * Read in initExtras. productName keys the comment request, and together with loanPlatformId
     * it is passed on to CommentActivity.
     */
    private String productName, loanPlatformId, labels[];

    private CommentAdapter commentAdapter;
    private TextView emptyText;

    /**
     * Shows the status text before each request and disables it, so a tap during loading does not
     * start a second request; onRequestFailure enables it again.
     */
    private void loadComments() {
        emptyText.setVisibility(View.VISIBLE);
        emptyText.setText("信息加载中...");
        emptyText.setEnabled(false);
        // One page of up to 100 comments, newest first.
        netClient.getComments("user/getLoanPlatformComments", UserSession.token, "1", "100", productName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_recomment_list;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initExtras() {
        Bundle bundle = getIntent().getExtras();
        productName = bundle.getString("productName");
        labels = (String[]) bundle.getSerializable("labels");
        loanPlatformId = (String) bundle.getSerializable("loanPlatformId");
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        titleView.setText("全部评论");
        rightTextView.setText("写评论");
        RecyclerView commentList = (RecyclerView) findViewById(R.id.rv_recomment_list);
        commentList.setLayoutManager(new LinearLayoutManager(context));
        commentAdapter = new CommentAdapter(R.layout.item_recomment);
        commentList.setAdapter(commentAdapter);
        emptyText = (TextView) findViewById(R.id.tv_recomment_empty);
        emptyText.setOnClickListener(this);

        // The product's labels, at most three as on the detail page. They are null when the
        // detail page had not loaded yet.
        FlexboxLayout labelsLayout = (FlexboxLayout) findViewById(R.id.flex_recomment_labels);
        if (labels != null) {
            for (String label : labels) {
                View item = View.inflate(context, R.layout.item_recommend_productdetail, null);
                ((TextView) item.findViewById(R.id.tv_labes_watcher)).setText(label);
                ((TextView) item.findViewById(R.id.tv_labes)).setText(label);
                labelsLayout.addView(item);
                // The count is checked after adding, so the loop stops once the layout holds three
                // children; for example, five labels give three views.
                if (labelsLayout.getChildCount() >= 3) {
                    break;
                }
            }
        }
    }

    @Override
    protected void initListeners() {
        // Needs emptyText and commentAdapter from initViews, so initViews must have run before
        // this.
        loadComments();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_public_left:
                finish();
                break;
            case R.id.tv_public_right:
                // 写评论：同借款记录里的评论入口
                Intent intent = new Intent(activity, CommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("productName", productName);
                bundle.putString("loanPlatformId", loanPlatformId);
                bundle.putInt("itemPosition", 0);
                intent.putExtras(bundle);
                // Request code 991 is sent, but onActivityResult checks only the result code, not
                // this request code.
                startActivityForResult(intent, 991);
                break;
            case R.id.tv_recomment_empty:
                loadComments();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CommentActivity answers 991 once the comment is stored; the list is loaded again.
        if (resultCode == 991) {
            loadComments();
        }
    }

    @Override
    public void onRequestSuccess(String url, JSONObject response) throws JSONException {
        // One row per comment, bound by CommentAdapter as on the product detail page.
        List<CommentBean> records = gson.fromJson(response.getJSONObject("data").getJSONArray("records").toString(),
                new TypeToken<ArrayList<CommentBean>>() {
                }.getType());
        commentAdapter.setNewData(records);
        // An empty array keeps the status text visible, switched from the loading text to "暂无评论".
        // It stays disabled, so tapping it does not reload.
        if (records.isEmpty()) {
            emptyText.setText("暂无评论");
        } else {
            // Hidden only when at least one comment arrived; loadComments makes it visible again
            // before the next request.
            emptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestFailure(String url, JSONObject result, String errorMsg) throws JSONException {
        // The text is still visible from loadComments, and enabling it turns it into a retry
        // button that calls loadComments again.
        super.onRequestFailure(url, result, errorMsg);
        emptyText.setText("加载失败,点击重试");
        emptyText.setEnabled(true);
    }
}
