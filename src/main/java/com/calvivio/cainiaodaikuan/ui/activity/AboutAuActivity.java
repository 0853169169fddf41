/*
 * Shows a fixed "关于我们" title and a version line built from AppInfo's app name and version name;
 * the left title image closes the screen, and the other lifecycle hooks are empty.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

/**
 * 关于我们：应用名与版本号
 */
public class AboutAuActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ac_about;
    }

    @Override
    protected void initViews() {
        titleView.setText("关于我们");
        ((TextView) findViewById(R.id.tv_version)).setText(AppInfo.appName + " v" + AppInfo.versionName);
    }

    @Override
    public void onClick(View view) {
        // Only the left title image is handled, and any other click id has no effect.
        if (view.getId() == R.id.img_public_left) {
            this.finish();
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
