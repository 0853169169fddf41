/*
 * Phone-number and SMS-code login shown inside MyNewLoginActivity. Asking for a code first opens
 * an image-captcha dialog, whose confirm button sends the phone, the typed captcha text and
 * captchaId tagged "user/sendVerifyCode". When that succeeds, a 60-second countdown blocks the
 * code button. The login button then sends phone and code tagged "user/login". Both request
 * callbacks branch on that tag, and a login success merges the response data into UserSession,
 * opens MainActivity and finishes the login activity. Text watchers enable the login button only
 * for a valid phone and a code of six or more characters, and trackLoginDuration reports how long
 * the screen stayed open.
 */
package com.calvivio.cainiaodaikuan.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MyNewLoginActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseFragment;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.view.countdown.CountDownTimer;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("WrongConstant")
public class FastLoginFragment extends BaseFragment implements TextWatcher {

    private EditText phoneEdit;
    private EditText codeEdit;

    /**
     * nextButton sends the login; verifyButton asks for an SMS code and is made unclickable by the
     * countdown.
     */
    private TextView nextButton;
    private TextView verifyButton;

    /**
     * Shown when the login request is sent and dismissed in both request callbacks.
     */
    private LoadingDialog loadingDialog;

    /**
     * Assigned from phoneEdit only in the click handlers, so the requests and afterTextChanged use
     * the last value read on a click, not the edit's live text.
     */
    private String phone;
    /**
     * Typed captcha text. requestVerifyCode opens the dialog only while this is null or empty, and
     * it is reset to empty on cancel and after each send result.
     */
    private String imageCode = "";
    /**
     * Replaced by loadCaptcha on each image load and sent with the code request, so it always
     * names the most recently loaded captcha image.
     */
    private String captchaId;
    private CodeCountdownTimer countdownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_fast_login;
    }

    @Override
    protected void initViews() {
        rootView.findViewById(R.id.fast_login_title)
                .setVisibility(View.GONE);
        // The layout is shared with RegisterActivity; its password row has no use here.
        rootView.findViewById(R.id.ll_password).setVisibility(View.GONE);

        phoneEdit = (EditText) rootView.findViewById(R.id.phone_edit);

        codeEdit = (EditText) rootView.findViewById(R.id.verify_code_edit);
        // The fragment's own afterTextChanged watches the code field alongside the anonymous
        // watcher added below.
        codeEdit.addTextChangedListener(this);

        nextButton = (TextView) rootView.findViewById(R.id.next_text);
        nextButton.setOnClickListener(this);
        // Starts disabled; the watchers enable it once both fields pass their checks.
        nextButton.setEnabled(false);

        verifyButton = (TextView) rootView.findViewById(R.id.verify_text);
        verifyButton.setOnClickListener(this);

        rootView.findViewById(R.id.tv_load_user_read).setOnClickListener(this);

        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setMessage("登录中...");

        // The phone and code watchers run the same check, so editing either field can enable or
        // disable login. For example, "13812345678" with "123456" enables it with the theme
        // background, and deleting one code digit leaves five characters and disables it again.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isPhoneNumber(phoneEdit.getText().toString())) { // 判断是否为手机号
                    // Only the length is checked here, so six letters also enable the button.
                    if (codeEdit.getText().toString().length() >= 6) {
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

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtils.isPhoneNumber(phoneEdit.getText().toString())) { // 判断是否为手机号
                    if (codeEdit.getText().toString().length() >= 6) {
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
    protected void initListeners() {

    }

    @Override
    protected void prepareData() {
    }

    @Override
    protected void initData() {
    }

    public void startCountdown() {
        // 60000 ms in total with 1000 ms ticks; each tick shows the whole seconds left, for
        // example 45000 ms shows 45, and keeps the button unclickable until onFinish restores it.
        countdownTimer = new CodeCountdownTimer(60000, 1000);
        countdownTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the ticks so that none reach verifyButton after the fragment is destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard on every click before the click is handled.
        InputMethodManager imm = (InputMethodManager) MyApplication.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        switch (v.getId()) {
            case R.id.verify_text: // 发送验证码
                // Skips the request while the countdown has made the button unclickable.
                if (verifyButton.isClickable()) {
                    requestVerifyCode();
                }
                break;
            case R.id.next_text: // 登录
                phone = phoneEdit.getText().toString();
                if (!StringUtils.isPhoneNumber(phone)) {
                    ToastUtils.show(activity, "请输入正确的手机号码哟");
                    return;
                } else {
                    String verifyCode = codeEdit.getText().toString().trim();
                    // Only emptiness is checked here; enabling the button already needed six
                    // characters.
                    if (StringUtils.isEmpty(verifyCode)) {
                        ToastUtils.show(activity, "请输入正确的验证码");
                        return;
                    }
                    MobclickAgent.onEvent(activity, "quick_login_click");
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    // The request is tagged "user/login". onRequestSuccess treats any path other than
                    // "user/sendVerifyCode" as a login result.
                    netClient.login(phone, verifyCode, "user/login", AppInfo.channelCode, false);

                    // Reports the whole seconds since trackLoginDuration(0), for example 95400 ms
                    // becomes 95, then zeroes the start so a later trackLoginDuration(1) sends
                    // nothing more.
                    if (openStartTime != 0L) {
                        openSeconds = (int) ((System.currentTimeMillis() - openStartTime) / 1000L);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("__ct__", String.valueOf(openSeconds));
                        MobclickAgent.onEvent(this.getContext(), "quick_login_openTIme", map);
                        openStartTime = 0L;
                    }
                    // The if branch returns and this else breaks, so the login case never falls
                    // through into the agreement case.
                    break;
                }
            // Opens the user agreement in WebviewActivity, passing the page and its title as the
            // webUrl and webTitle extras.
            case R.id.tv_load_user_read: // 用户协议
                Intent intent = new Intent(context, WebviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("webUrl", "https://www.loan-portal.example/flow/html/protocol.html");
                bundle.putString("webTitle", "用户协议");
                intent.putExtras(bundle);
                activity.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestSuccess(String apiPath, JSONObject response) { // api请求成功的调用
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        JSONObject object = null;
        // response may be null; object then stays null and the messages fall back to fixed text.
        if (response != null) object = response.optJSONObject("data");
        String message = null;
        if ("user/sendVerifyCode".equals(apiPath)) {
            startCountdown();
            imageCode = "";
            // The server's msg is shown when data exists; org.json's optString gives an empty
            // string if msg is missing.
            message = object == null ? "短信发送成功" : object.optString("msg");
            ToastUtils.show(activity, message);
        } else {
            // Any path other than the send-code tag counts as a login result.
            UserSession.getInstance().update(object);
            ToastUtils.show(activity, "登录成功");

            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);
            // The login activity is finished through its static instance after MainActivity has
            // been started.
            MyNewLoginActivity.instance.finish();
        }
    }

    @Override
    public void onRequestFailure(String apiPath, JSONObject response, String errorMsg) { // api请求异常的调用
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        JSONObject object = null;
        if (response != null) object = response.optJSONObject("data");
        String message = null;
        if ("user/sendVerifyCode".equals(apiPath)) {
            // Clearing the captcha text lets the next code request open a fresh captcha dialog.
            imageCode = "";
            message = object == null ? "短信发送失败" : object.optString("msg");
        } else {
            message = object == null ? "网络不稳定" : object.optString("msg");
        }
        ToastUtils.show(activity, message);
    }

    /**
     * Drives verifyButton's text and clickability for the resend wait; it is started only by
     * startCountdown after a successful send.
     */
    private class CodeCountdownTimer extends CountDownTimer {

        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            verifyButton.setText("获取验证码");
            verifyButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verifyButton.setText((millisUntilFinished / 1000) + "秒后可再发");
            verifyButton.setClickable(false);
        }
    }

    private void requestVerifyCode() { // 获取验证码按钮的点击事件
        MobclickAgent.onEvent(activity, "quick_login_getCode");
        phone = phoneEdit.getText().toString();
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(MyApplication.getContext(), "请输入正确的手机号码哟~");
        } else {
            // While a send is waiting for its result, imageCode is non-empty, so further clicks
            // open nothing until a callback clears it.
            if (imageCode == null || imageCode.equals("")) {
                final DialogManager dialogManager = DialogManager.getInstance();
                // The manager is a shared instance, so it is bound to this activity before the 300
                // by 170 layout is shown.
                dialogManager.init(activity);
                dialogManager.showLayout(R.layout.intput_img_dialog, 300, 170, new DialogManager.ViewCallback() {
                    @Override
                    public void onViewReady(View view) {
                        final ImageView captchaImage = (ImageView) view.findViewById(R.id.iv_img_flag);
                        final EditText captchaEdit = (EditText) view.findViewById(R.id.et_img_code);
                        // The captcha loads when the dialog opens and again on each tap of the
                        // image, and each load gets a new captchaId.
                        loadCaptcha(captchaImage);
                        captchaImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadCaptcha(captchaImage);
                            }
                        });
                        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogManager.dismiss();
                                imageCode = "";
                            }
                        });
                        view.findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogManager.dismiss();
                                // The typed text, even if empty, is stored and sent together with
                                // the current captchaId.
                                imageCode = captchaEdit.getText().toString().trim();
                                netClient.sendVerifyCode(phone, imageCode, captchaId,
                                        "user/sendVerifyCode", AppInfo.channelCode, false);
                            }
                        });
                    }
                });
            }
        }
    }

    private void loadCaptcha(ImageView imageView) {
        // A millisecond timestamp serves as the id, so each reload asks for a different captcha
        // URL.
        captchaId = String.valueOf(System.currentTimeMillis());
        Glide.with(context).load(ApiConfig.baseUrl + "captcha/" + captchaId)
                .placeholder(R.mipmap.img_empty).dontAnimate().into(imageView);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Selects and enables the button only for exactly six digits together with a valid stored
        // phone; this watcher never clears that state.
        String input = editable.toString();
        if (StringUtils.isNumeric(input)) {
            if (input.length() == 6 && StringUtils.isPhoneNumber(phone)){
                nextButton.setSelected(true);
                nextButton.setClickable(true);
            }
        }
    }

    /**
     * openStartTime of 0 means no open period is being timed; openSeconds holds the last reported
     * duration.
     */
    long openStartTime = 0;
    int openSeconds = 0;

    /**
     * type 0 starts timing. Any other value reports the elapsed whole seconds as "__ct__" under
     * quick_login_openTIme and then resets the start, the same step the login click performs.
     */
    public void trackLoginDuration(int type) {
        if (type == 0) {
            openStartTime = System.currentTimeMillis();
        } else {
            if (openStartTime != 0L) {
                openSeconds = (int) ((System.currentTimeMillis() - openStartTime) / 1000L);
                HashMap<String, String> map = new HashMap<>();
                map.put("__ct__", String.valueOf(openSeconds));
                MobclickAgent.onEvent(this.getContext(), "quick_login_openTIme", map);
                openStartTime = 0L;
            }
        }
    }
}
