/*
 * Collects free-text feedback and posts it through netClient.submitAdvise together with the
 * signed-in user's mobile number. A non-cancelable loading dialog covers the request. On success
 * the server's message is shown and the screen closes; on failure the server's message, or a
 * fallback, is shown and the text stays for another try.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import org.json.JSONObject;

/**
 * 意见反馈
 */
@SuppressLint("WrongConstant")
public class FeedBackActivity extends BaseActivity {

    private EditText contentEdit;
    private String content;
    private LoadingDialog loadingDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_feedback;
    }

    @Override
    protected void initParams() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("请求中...");
        // Made non-cancelable so the user cannot dismiss it while the request is pending.
        loadingDialog.setCancelable(false);
    }

    @Override
    protected void initViews() {
        titleView.setText("意见反馈");
        TextView commitFeedBack = (TextView) findViewById(R.id.tv_commit_feed_back);
        commitFeedBack.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.content_edit);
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
    public void onClick(View view) {
        // The back arrow closes the screen, and the submit button goes through submitFeedback.
        switch (view.getId()) {
            case R.id.img_public_left:
                //关闭当前页面
                this.finish();
                break;
            case R.id.tv_commit_feed_back:
                submitFeedback();
                break;
            default:

                break;
        }
    }

    private void submitFeedback() {
        // Read without trimming, unlike the comment screen.
        content = contentEdit.getText().toString();
        if (StringUtils.isEmpty(content)) {
            ToastUtils.show(activity, "内容不能为空哟");
        } else {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            // This is the only request the screen sends, so neither callback checks the tag.
            netClient.submitAdvise(content, "user/advise", UserSession.mobileNo, false);
        }
    }

    @Override
    public void onRequestSuccess(String tag, JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        String msg = data.optString("msg");
        ToastUtils.show(activity, msg);
        loadingDialog.dismiss();
        this.finish();
    }

    @Override
    public void onRequestFailure(String tag, JSONObject response, String msg) {
        // On failure the response can be null. data then stays null, and the toast falls back to
        // "提交失败".
        JSONObject data = null;
        if (response != null) {
            data = response.optJSONObject("data");
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        String msgError = data == null ? "提交失败" : data.optString("msg");
        ToastUtils.show(activity, msgError);
    }
}
