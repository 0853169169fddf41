package com.calvivio.cainiaodaikuan.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.AccountCleaner;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;

import org.json.JSONObject;

/**
 * "设置"
 */
@SuppressLint("WrongConstant")
public class SettingActivity extends BaseActivity {

    /**
     * Created in initParams and shown only while the logout request is in flight.
     */
    private LoadingDialog loadingDialog;
    @Override
    protected int getLayoutId() {
        return R.layout.ac_setting;
    }

    @Override
    protected void initParams() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在请求...");
    }

    @Override
    protected void initViews() {
        titleView.setText("设置");
        findViewById(R.id.ll_hid_product_list).setOnClickListener(this);
        findViewById(R.id.ll_aboutus).setOnClickListener(this);
        TextView tv = (TextView) contentView.findViewById(R.id.tv_logout_personfg);
        tv.setOnClickListener(this);
        // INVISIBLE keeps the row's space in the layout; with no token there is nothing to log out
        // of.
        if (StringUtils.isEmpty(UserSession.token)) {
            tv.setVisibility(View.INVISIBLE);
        }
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

    @Override
    public void onClick(View v) {
        // The base click handling runs before the screen-specific cases.
        super.onClick(v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.img_public_left:
                finish();
                break;
            case R.id.ll_aboutus://关于我们
                intent = new Intent(context, AboutAuActivity.class);
                break;
            case R.id.ll_hid_product_list:
                intent = new Intent(context, HidProductActivity.class);
                break;
            case R.id.tv_logout_personfg://退出登录
                showLogoutDialog("");
                break;
        }

        // Only the about and hidden-product entries set an intent. Back finishes the screen, and
        // logout opens the confirm dialog instead.
        if (intent != null) {
            activity.startActivity(intent);
        }
    }


    private void showLogoutDialog(final String phone) {
        final DialogManager dialogManager = DialogManager.getInstance();
        dialogManager.init(activity);
        final int width = 270;
        final int height = 160;
        dialogManager.showLayout(R.layout.logout_dialog, width, height, new DialogManager.ViewCallback() {
            @Override
            public void onViewReady(View view) {
                view.findViewById(R.id.tv_logout).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialogManager.dismiss();
                        // The loading dialog appears before the request and is dismissed in
                        // onRequestSuccess or onRequestFailure.
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        netClient.logout("/user/logout", UserSession.token);
                    }
                });
                view.findViewById(R.id.tv_nologout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogManager.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onRequestSuccess(String path, JSONObject result) {
        // The only request made here is logout, so any success clears the session and stored
        // account data before the login screen opens.
        UserSession.getInstance().clear();
        AccountCleaner.clean(this);
        ToastUtils.show(activity, "退出成功");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        Intent intent = new Intent(MyApplication.getContext(), MyNewLoginActivity.class);
        startActivity(intent);
        finish();
        // MainActivity and TestPYActivity are finished through their static instances, so back
        // from login cannot reach a logged-in screen.
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
        }
        if(TestPYActivity.instance!=null){
            TestPYActivity.instance.finish();
        }
    }

    @Override
    public void onRequestFailure(String path, JSONObject result, String error) {
        // Every failure shows the same network hint, whatever the path or server message.
        ToastUtils.show(activity, "请检查网络");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
