/*
 * First step of password recovery: the user proves ownership of a phone number with an SMS code.
 * Tapping the code button opens an image-captcha dialog. The captcha text and the timestamp of the
 * shown image go to one of two SMS endpoints, chosen by isForgotPass, and a successful send starts
 * a 60-second lockout on the button. The next button validates the input and calls
 * changePasswdNext; on success it opens FindPaseActivitySecond with the returned number and the
 * phone, then finishes. onResume and onPause also measure how long the page stays open and report
 * it as a MobclickAgent event.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.countdown.CountDownTimer;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("WrongConstant")
public class FindPaseActivityFirst extends BaseActivity implements TextWatcher {
    /**
     * Chooses the SMS endpoint: the find-password one when true, the change-password one
     * otherwise. It comes from the "isForgotPass" extra and is false when that extra is absent.
     */
    public boolean isForgotPass = false;
    /**
     * Time of the last onResume in milliseconds; 0 means no open period is waiting to be reported.
     */
    long resumeTime = 0;
    int openSeconds = 0;

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView verifyText;
    private TextView nextText;
    private String phone;
    private LoadingDialog loadingDialog;
    /**
     * Text typed into the image-captcha dialog. The dialog opens only while this is empty, and it
     * is reset to "" on cancel and when the SMS request succeeds or fails, so the verify button
     * opens nothing while a request is in flight.
     */
    private String captchaCode = "";
    /**
     * Timestamp placed in the captcha image URL and sent along with the typed code, so the request
     * names the image the user saw. Each reload replaces it.
     */
    private String captchaTimestamp;
    private SendCodeTimer sendCodeTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_find_pass_first_stype;
    }

    @Override
    protected void initParams() {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("请求中...");
        loadingDialog.setCancelable(false);
        isForgotPass = getIntent().getBooleanExtra("isForgotPass", false);
    }

    @Override
    protected void initViews() {
        View titleLayout = findViewById(R.id.fast_login_title);
        titleLayout.setVisibility(View.VISIBLE);
        titleView.setText("找回登录密码");
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit);
        // The activity itself is the watcher, and its afterTextChanged decides when the next
        // button turns on.
        verifyCodeEdit.addTextChangedListener(this);
        nextText = (TextView) findViewById(R.id.next_text);
        nextText.setOnClickListener(this);
        verifyText = (TextView) findViewById(R.id.verify_text);
        verifyText.setOnClickListener(this);
        nextText.setText("下一步");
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
        // Every click first hides the soft keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        String verifyCode;
        switch (v.getId()) {
            //结束当前页面
            case R.id.img_public_left:
                this.finish();
                break;
            //下一步点击
            case R.id.next_text:
                MobclickAgent.onEvent(getApplicationContext(), "forget_password_click");
                // Stored in the field because the success handler passes it to the second step,
                // and afterTextChanged checks it.
                phone = phoneEdit.getText().toString();
                if (StringUtils.isPhoneNumber(phone)) {
                    verifyCode = verifyCodeEdit.getText().toString().trim();
                    if (StringUtils.isEmpty(verifyCode)) {
                        ToastUtils.show(activity, "请输入正确的验证码");
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.show();
                        }
                        netClient.changePasswordNext("user/changePasswdNext", phone, verifyCode);
                    }
                } else {
                    ToastUtils.show(activity, "请输入正确的手机号码哟");
                }
                break;
            case R.id.verify_text://验证码按钮
                // The countdown sets this false on each tick and true when it finishes, so no new
                // code can be requested during the 60 seconds.
                if (verifyText.isClickable()) {
                    requestVerifyCode();
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting resumeTime to 0 after the report keeps a second pause without a resume from
        // counting twice. For example, 95,400 ms open gives 95 seconds, because the division drops
        // the remainder.
        if (resumeTime != 0) {
            openSeconds = (int) ((System.currentTimeMillis() - resumeTime) / 1000);
            HashMap<String, String> map = new HashMap<>();
            map.put("__ct__", String.valueOf(openSeconds));
            MobclickAgent.onEvent(getApplicationContext(), "forget_page_openTime", map);
            resumeTime = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
    }

    private void loadCaptcha(ImageView captchaImage) {
        // A fresh timestamp makes a new URL on every load, so Glide fetches a new image instead of
        // reusing the cached one.
        captchaTimestamp = System.currentTimeMillis() + "";
        Glide.with(context).load(ApiConfig.baseUrl + "captcha/" + captchaTimestamp)
                .placeholder(R.mipmap.img_empty)
                .dontAnimate()
                .into(captchaImage);
    }

    private void requestVerifyCode() {
        MobclickAgent.onEvent(getApplicationContext(), "forget_password_getCode");
        phone = phoneEdit.getText().toString();
        if (StringUtils.isPhoneNumber(phone)) {
            // When a code from an earlier dialog is still pending, nothing happens.
            if (captchaCode == null || captchaCode.equals("")) {
                final DialogManager dialogManager = DialogManager.getInstance();
                dialogManager.init(activity);
                dialogManager.showLayout(R.layout.intput_img_dialog, 300, 170, new DialogManager.ViewCallback() {
                    @Override
                    public void onViewReady(View view) {
                        // The first image loads as soon as the dialog view is ready, and tapping
                        // the image loads another with a new timestamp.
                        final ImageView captchaImage = (ImageView) view.findViewById(R.id.iv_img_flag);
                        final EditText captchaEdit = (EditText) view.findViewById(R.id.et_img_code);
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
                                // Clearing the code lets the next tap on the verify button open
                                // the dialog again.
                                captchaCode = "";
                            }
                        });
                        view.findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogManager.dismiss();
                                // The dialog closes before the request is sent. Both endpoints get
                                // the phone, the trimmed code and captchaTimestamp, though in
                                // different argument orders.
                                captchaCode = captchaEdit.getText().toString().trim();
                                if (isForgotPass) {
                                    netClient.sendSmsForFindPassword("user/sendSMSForFindPasswdNew", phone, captchaCode, captchaTimestamp);
                                } else {
                                    netClient.sendSmsForChangePassword(captchaCode, phone, captchaTimestamp,
                                            "user/sendSMSForChangePasswd", false);
                                }
                            }
                        });
                    }
                });
            }
        } else {
            ToastUtils.show(activity, "请输入正确的手机号码哟~");
        }
    }

    @Override
    public void onRequestSuccess(String tag, JSONObject response) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        String msg = "";
        // A sent SMS starts the 60-second lockout and clears captchaCode, so the next request asks
        // for a new captcha.
        if ("user/sendSMSForChangePasswd".equals(tag) || "user/sendSMSForFindPasswdNew".equals(tag)) {
            startCountDown();
            JSONObject data = response == null ? null : response.optJSONObject("data");
            msg = data == null ? "短信发送成功" : data.optString("msg");
            captchaCode = "";
        } else if ("user/changePasswdNext".equals(tag)) {
            JSONObject data = response == null ? null : response.optJSONObject("data");
            msg = data == null ? "验证成功！" : data.optString("msg");
            // The top-level "number" from the response goes to the second step with the phone.
            // This screen then finishes, so going back skips it.
            if (response != null) {
                String number = response.optString("number");
                Intent intent = new Intent(context, FindPaseActivitySecond.class);
                intent.putExtra("number", number);
                intent.putExtra("phone", phone);
                startActivity(intent);
                finish();
            }
        }
        // For any other tag, msg stays "" and an empty toast is shown.
        ToastUtils.show(activity, msg);
    }

    @Override
    public void onRequestFailure(String tag, JSONObject response, String msg) {
        JSONObject data = response != null ? response.optJSONObject("data") : null;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The msg argument is replaced by the response data's message or a per-tag fallback.
        msg = "";
        if ("user/sendSMSForChangePasswd".equals(tag) || "user/sendSMSForFindPasswdNew".equals(tag)) {
            msg = data == null ? "短信发送失败" : data.optString("msg");
            captchaCode = "";
        } else if ("user/changePasswdNext".equals(tag)) {
            msg = data == null ? "验证失败" : data.optString("msg");
        }
        ToastUtils.show(activity, msg);
    }

    /**
     * Drives the verify label during the lockout. Each tick shows the whole seconds left, so
     * 59,999 ms reads "59秒后可再发", and finishing restores the label and makes it clickable again.
     */
    private class SendCodeTimer extends CountDownTimer {

        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            verifyText.setText("获取验证码");
            verifyText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verifyText.setText(millisUntilFinished / 1000 + "秒后可再发");
            verifyText.setClickable(false);
        }
    }

    public void startCountDown() {
        // Runs for 60,000 ms in 1,000 ms steps, and a new timer is made on every successful send.
        sendCodeTimer = new SendCodeTimer(60000, 1000);
        sendCodeTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so ticks stop changing the label once the screen is gone.
        if (sendCodeTimer != null) {
            sendCodeTimer.cancel();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        String verifyCode = s.toString();
        // Turns the next button on only when the code is exactly six digits and the phone captured
        // at the last click is valid; it reads the phone field, not the current text in phoneEdit.
        // This method only ever turns the button on.
        if (StringUtils.isNumeric(verifyCode) && verifyCode.length() == 6 && StringUtils.isPhoneNumber(phone)) {
            nextText.setSelected(true);
            nextText.setClickable(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
