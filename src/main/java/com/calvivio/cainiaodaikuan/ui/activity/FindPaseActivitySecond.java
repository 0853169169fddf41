/*
 * Resets a user's password as the second step of a flow. The "phone" and "number" extras from the
 * launching intent are sent with the new password to "user/changePasswdFinish", and the activity
 * finishes once that url succeeds. The "完成" button first checks the first field against the format
 * rule, then requires the confirmation field to match, and only then shows the blocking loading
 * dialog. Either response callback dismisses the dialog. Two eye toggles switch each field between
 * masked and plain text, and MobclickAgent events record the button click and the time spent on
 * the page between onResume and onPause.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FindPaseActivitySecond extends BaseActivity implements TextWatcher {
    /**
     * Wall-clock time of the last onResume in milliseconds; 0 means no visit is being timed, which
     * keeps onPause from reporting twice.
     */
    long resumeTime = 0;
    int durationSeconds = 0;
    private ImageView firstEyeIcon;
    private ImageView secondEyeIcon;
    /**
     * False means the field is masked, which matches the img_psw_hiden icon both eyes start with
     * in initViews.
     */
    private boolean showFirstPassword;
    private boolean showSecondPassword;
    private TextView nextButton;
    private EditText firstPassword;
    private EditText secondPassword;
    private String password;
    private LoadingDialog loadingDialog;
    /**
     * number and phone are read from the launching intent in initParams and are only passed
     * through to the change request.
     */
    private String number;
    private String phone;

    /**
     * Dismisses the loading dialog for any url, but only the password-change url shows the done
     * toast and closes the page.
     */
    @Override
    public void onRequestSuccess(String url, JSONObject jsonObject) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if ("user/changePasswdFinish".equals(url)) {
            ToastUtils.show(activity, "修改完成");
            finish();
        }
    }

    @Override
    public void onRequestFailure(String url, JSONObject jsonObject, String error_msg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The toast uses the server's data.msg when the response carries a data object, and falls
        // back to "请求失败" when the body or its data object is missing.
        String erroorMsg = "";
        JSONObject data = null;
        if (jsonObject != null) {
            data = jsonObject.optJSONObject("data");
        }
        if ("user/changePasswdFinish".equals(url)) {
            erroorMsg = data == null ? "请求失败" : data.optString("msg");
            ToastUtils.show(activity, erroorMsg);
        }
    }

    /**
     * 判斷是否符合條件
     */
    public boolean checkPasswordValid(String password) {
        // The pattern accepts 6 to 20 ASCII letters and digits, and the two lookaheads reject a
        // string made only of digits or only of letters: "abc123" passes, while "123456",
        // "abcdef", "ab12" (too short) and "abc_12" (underscore) fail. A failed check shows the
        // rule as a toast itself, so callers only branch on the boolean.
        if (Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$", password)) {
            return true;
        }
        ToastUtils.show(MyApplication.getContext(), "请输入6~20位数字字母混合的密码");
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_find_pase_second;
    }

    @Override
    protected void initParams() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("请求中...");
        // Not cancellable, so the dialog stays up until onRequestSuccess or onRequestFailure dismisses it.
        loadingDialog.setCancelable(false);
        // getStringExtra yields null for an absent extra, and both values are forwarded unchanged
        // to the request.
        Intent intent = getIntent();
        number = intent.getStringExtra("number");
        phone = intent.getStringExtra("phone");
    }

    @Override
    protected void initViews() {
        findViewById(R.id.fast_login_title).setVisibility(View.VISIBLE);
        titleView.setText("重置密码");
        firstPassword = (EditText) findViewById(R.id.et_first_pass);
        firstPassword.addTextChangedListener(this);
        secondPassword = (EditText) findViewById(R.id.et_first_second);
        nextButton = (TextView) findViewById(R.id.next_text);
        // The finish button and the two eye containers share onClick, which tells them apart by
        // view id.
        nextButton.setOnClickListener(this);
        nextButton.setText("完成");
        firstEyeIcon = (ImageView) findViewById(R.id.img_show1);
        firstEyeIcon.setBackgroundResource(R.mipmap.img_psw_hiden);
        secondEyeIcon = (ImageView) findViewById(R.id.img_show2);
        secondEyeIcon.setBackgroundResource(R.mipmap.img_psw_hiden);
        findViewById(R.id.ll_psw_sh1).setOnClickListener(this);
        findViewById(R.id.ll_psw_sh2).setOnClickListener(this);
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

        // The keyboard is hidden for both fields before the switch, so every click handled here,
        // including the eye toggles, closes it.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(firstPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        imm.hideSoftInputFromWindow(secondPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        switch (v.getId()) {
            case R.id.img_public_left:
                finish();
                break;
            case R.id.ll_psw_sh1:
                // When the text is currently shown, this restores the masking transformation;
                // otherwise HideReturnsTransformationMethod displays the characters as typed. The
                // flag flips afterwards, so the next tap reverses the change.
                if (showFirstPassword) {
                    firstPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    firstEyeIcon.setBackgroundResource(R.mipmap.img_psw_hiden);
                } else {
                    firstPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    firstEyeIcon.setBackgroundResource(R.mipmap.img_psw_show);
                }
                showFirstPassword = !showFirstPassword;
                break;
            case R.id.ll_psw_sh2:
                if (showSecondPassword) {
                    secondPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    secondEyeIcon.setBackgroundResource(R.mipmap.img_psw_hiden);
                } else {
                    secondPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    secondEyeIcon.setBackgroundResource(R.mipmap.img_psw_show);
                }
                showSecondPassword = showSecondPassword ? false : true;
                break;
            case R.id.next_text:
                //统计友盟 重置密码页统计
                MobclickAgent.onEvent(getApplicationContext(), "reset_password_btnClick");

                // The first field is checked untrimmed, so any whitespace fails the format rule.
                // The confirmation is trimmed before comparing, so "abc123" matches a confirmation
                // typed as " abc123 ".
                password = firstPassword.getText().toString();
                if (checkPasswordValid(password)) {
                    if (secondPassword.getText().toString().trim().equals(password)) {
                        // The dialog is shown before the request goes out and, being
                        // non-cancellable, blocks further taps until a callback dismisses it.
                        loadingDialog.show();
                        netClient.request("user/changePasswdFinish", phone, password, number);
                    } else {
                        ToastUtils.show(activity, "两次密码输入不一致");
                    }
                }
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {


    }

    @Override
    protected void onPause() {
        super.onPause();
        //找回密码 页统计
        if (resumeTime != 0) {
            // Integer division truncates to whole seconds: resumed at 10,000 ms and paused at
            // 73,500 ms gives 63500 / 1000 = 63.
            durationSeconds = (int) ((System.currentTimeMillis() - resumeTime) / 1000);
            HashMap<String, String> activity_params = new HashMap<String, String>();
            activity_params.put("__ct__", String.valueOf(durationSeconds));
            MobclickAgent.onEvent(getApplicationContext(), "reset_password_page", activity_params);
            // Reset here, so a later onPause without an onResume in between sends no second event.
            resumeTime = 0;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts timing on each return to the foreground, so each visit is reported separately.
        resumeTime = System.currentTimeMillis();
    }
}
