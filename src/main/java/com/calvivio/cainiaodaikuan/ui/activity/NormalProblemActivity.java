/*
 * Static common-questions screen titled "常见问题". The feedback text opens FeedBackActivity on top of
 * it, and the left title image closes it.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.view.View;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

/**
 * 常见问题，底部进入意见反馈
 */
public class NormalProblemActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ac_normal_problem;
    }

    @Override
    protected void initViews() {
        titleView.setText("常见问题");
        findViewById(R.id.tv_feed_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Any id other than the back image and the feedback text is ignored. The feedback screen
        // is pushed without closing this one, so back returns here.
        switch (view.getId()) {
            case R.id.img_public_left:
                this.finish();
                break;
            case R.id.tv_feed_back:
                startActivity(new Intent(activity, FeedBackActivity.class));
                break;
        }
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initExtras() {
    }
}
