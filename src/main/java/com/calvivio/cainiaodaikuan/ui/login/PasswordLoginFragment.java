/*
 * Runs a phone number and password login screen. Two text watchers keep the login button enabled
 * only while the phone field passes StringUtils.isPhoneNumber and the password has at least six
 * characters. Tapping login checks the fields again, shows a loading dialog and calls
 * netClient.loginWithPassword. The response arrives in onRequestSuccess, which stores the session
 * data and opens MainActivity, or in onRequestFailure, which shows a message. openTimestamp links
 * trackPageTime with the click handlers: a start sets it, and the first report after a start sends
 * the elapsed seconds to analytics and clears it.
 */
package com.calvivio.cainiaodaikuan.ui.login;

import android.annotation.SuppressLint;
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
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.ui.activity.FindPaseActivityFirst;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MyNewLoginActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseFragment;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 手机号密码登录
 */
@SuppressLint("WrongConstant")
public class PasswordLoginFragment extends BaseFragment {

    private TextView nextButton; // 立即注册/登录 按钮
    private EditText phoneEdit, passwordEdit; //手机号，密码 编辑框
    private String phoneNumber; // 手机号
    private LoadingDialog loadingDialog;
    private ImageView eyeIcon;
    /**
     * False while the password is masked; it flips on each tap of the show/hide area.
     */
    private boolean passwordVisible;
    /**
     * Start of page timing in milliseconds; 0 means no timing is running and nothing will be
     * reported.
     */
    long openTimestamp = 0;
    /**
     * Last reported stay, in whole seconds.
     */
    int openDuration = 0;

    @Override
    protected void prepareData() {

    }

    @Override
    protected void initViews() {
        phoneEdit = (EditText) rootView.findViewById(R.id.phone_edit);
        passwordEdit = (EditText) rootView.findViewById(R.id.pas_edit);
        nextButton = (TextView) rootView.findViewById(R.id.next_text);
        nextButton.setOnClickListener(this);
        // Stays disabled until the watchers below see a valid phone number and a long enough
        // password.
        nextButton.setEnabled(false);
        rootView.findViewById(R.id.ll_findpas).setOnClickListener(this);
        eyeIcon = (ImageView) rootView.findViewById(R.id.img_show);
        // Starts with the hidden-password icon, matching passwordVisible being false.
        eyeIcon.setBackgroundResource(R.mipmap.img_psw_hiden);
        rootView.findViewById(R.id.ll_psw_sh).setOnClickListener(this);

        // The dialog is built on the static MyNewLoginActivity.instance, not on the fragment's own
        // activity field.
        loadingDialog = new LoadingDialog(MyNewLoginActivity.instance);
        loadingDialog.setMessage("登录中...");
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Reads both fields, not just the one that changed, so typing in either field
                // re-checks the pair. The password length is counted before any trimming.
                if (StringUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                    String passWorld = passwordEdit.getText().toString();
                    if (passWorld.length() >= 6) {
                        nextButton.setEnabled(true);
                        nextButton.setBackgroundResource(R.drawable.update_btn_bg_blue_theme);
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setBackgroundResource(R.drawable.update_btn_bg_blue_transparent);
                    }
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.update_btn_bg_blue_transparent);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Applies the same rule as the phone watcher, so the button state does not depend
                // on which field was edited last.
                if (StringUtils.isPhoneNumber(phoneEdit.getText().toString())) {
                    String passWorld = passwordEdit.getText().toString();
                    if (passWorld.length() >= 6) {
                        nextButton.setEnabled(true);
                        nextButton.setBackgroundResource(R.drawable.update_btn_bg_blue_theme);
                    } else {
                        nextButton.setEnabled(false);
                        nextButton.setBackgroundResource(R.drawable.update_btn_bg_blue_transparent);
                    }
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.update_btn_bg_blue_transparent);
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_new_login;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View view) {
        // Every click first hides the soft keyboard, using the phone field's window token.
        InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        switch (view.getId()) {
            case R.id.ll_findpas:
                Intent intentFP = new Intent(activity, FindPaseActivityFirst.class);
                intentFP.putExtra("isForgotPass",true);
                startActivity(intentFP);
                // Reports the stay only if timing was started. For example, 4700 ms elapsed
                // becomes 4 seconds through integer division.
                if (openTimestamp != 0) {
                    //计算页面停留时间
                    long openMiliDuration = System.currentTimeMillis() - openTimestamp;
                    openDuration = (int) (openMiliDuration / 1000);
                    HashMap pageValue = new HashMap();
                    pageValue.put("__ct__", String.valueOf(openDuration));
                    MobclickAgent.onEvent(getContext(), "password_login_openTime", pageValue);
                    //置零
                    openTimestamp = 0;
                }
                break;
            //点击登录
            case R.id.next_text:
                phoneNumber = phoneEdit.getText().toString();
                // The phone number is checked again here, separately from the watcher that enables
                // the button.
                if (StringUtils.isPhoneNumber(phoneNumber)) {
                    // The password is trimmed here but not in the watchers, so six spaces enable
                    // the button yet still lead to the empty-password toast below.
                    String mpas = passwordEdit.getText().toString().trim();
                    if (StringUtils.isEmpty(mpas)) {
                        ToastUtils.show(activity, "密码不能为空");
                        return;
                    }
                    // The dialog stays up until onRequestSuccess or onRequestFailure dismisses it.
                    loadingDialog.show();
                    netClient.loginWithPassword(phoneNumber, mpas, "user/login0", AppInfo.channelCode, false);
                    MobclickAgent.onEvent(activity, "password_login_click");
                    // A login click also ends timing, so a later trackPageTime call with a value
                    // other than 1 sends nothing.
                    if (openTimestamp != 0) {
                        //计算页面停留时间
                        long openMiliDuration = System.currentTimeMillis() - openTimestamp;
                        openDuration = (int) (openMiliDuration / 1000);
                        HashMap pageValue = new HashMap();
                        pageValue.put("__ct__", String.valueOf(openDuration));
                        MobclickAgent.onEvent(getContext(), "password_login_openTime", pageValue);
                        //置零
                        openTimestamp = 0;
                    }
                } else {
                    ToastUtils.show(activity, "请输入正确的手机号码哟~");
                }
                break;
            case R.id.ll_psw_sh:
                // When the password is visible, masking is switched back on; when it is hidden,
                // HideReturnsTransformationMethod shows the characters. The flag flips after
                // either branch.
                if (passwordVisible) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeIcon.setBackgroundResource(R.mipmap.img_psw_hiden);

                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeIcon.setBackgroundResource(R.mipmap.img_psw_show);

                }
                passwordVisible = !passwordVisible;
                break;
        }
    }

    /**
     * 埋点：页面停留时间，传1开始计时，其他值结束计时并上报
     */
    public void trackPageTime(int position) {
        // Passing 1 starts or restarts timing and drops any unreported start. Any other value
        // reports the elapsed seconds once and clears openTimestamp, and it does nothing if timing
        // is not running.
        if (position == 1) {
            openTimestamp = System.currentTimeMillis();
        } else {
            if (openTimestamp != 0) {
                //计算页面停留时间
                long openMiliDuration = System.currentTimeMillis() - openTimestamp;
                openDuration = (int) (openMiliDuration / 1000);
                HashMap pageValue = new HashMap();
                pageValue.put("__ct__", String.valueOf(openDuration));
                MobclickAgent.onEvent(getContext(), "password_login_openTime", pageValue);
                //置零
                openTimestamp = 0;
            }
        }
    }

    @Override
    public void onRequestSuccess(String url, JSONObject result) {
        // optJSONObject returns null when data is absent or is not an object, and that null is
        // passed on to the session update.
        JSONObject dataObj = result.optJSONObject("data");
        UserSession.getInstance().update(dataObj);
        ToastUtils.show(activity, "登录成功");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // MainActivity is started from the fragment's host, and then the static login activity
        // instance is finished.
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        MyNewLoginActivity.instance.finish();
    }

    @Override
    public void onRequestFailure(String url, JSONObject result, String errorMsg) {
        // A null result or a missing data object falls back to the local network-unstable message;
        // otherwise data.msg is shown.
        JSONObject dataObject = result != null ? result.optJSONObject("data") : null;
        String msg = dataObject == null ? "网络状态不稳定" : dataObject.optString("msg");
        ToastUtils.show(activity, msg);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }
}
