package com.calvivio.cainiaodaikuan.ui.activity;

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

import com.bumptech.glide.Glide;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;
import com.calvivio.cainiaodaikuan.view.countdown.CountDownTimer;

import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements TextWatcher {

    /**
     * Views and state for the register form; the layout is shared with the fast-login screen and
     * relabelled in initViews.
     */
    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView nextText;
    private TextView sendCodeText;
    private SmsCountDown smsCountDown;

    /**
     * Regenerated on every captcha load and sent with the SMS request, so the typed image code
     * must match the most recently loaded image.
     */
    private String captchaKey;
    /**
     * Gate for the captcha dialog: sendVerifyCode opens it only while this is empty. It is reset
     * to "" on cancel and after every SMS success or failure, so each send asks for a fresh image
     * code.
     */
    private String imageCode = "";
    private String phone;
    private EditText passwordEdit;
    private LoadingDialog loadingDialog;
    /**
     * Starts false, matching the hidden icon set in initViews; each toggle flips it after swapping
     * the transformation.
     */
    private boolean passwordVisible;
    private ImageView eyeIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_fast_login;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initViews() {
        titleView.setText("注册");
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code_edit);
        // Only the code field is watched; edits to phone or password do not re-run
        // afterTextChanged.
        verifyCodeEdit.addTextChangedListener(this);

        nextText = (TextView) findViewById(R.id.next_text);
        nextText.setOnClickListener(this);
        sendCodeText = (TextView) findViewById(R.id.verify_text);
        sendCodeText.setOnClickListener(this);
        passwordEdit = (EditText) findViewById(R.id.pas_edit);
        nextText.setText("提交");
        eyeIcon = (ImageView) findViewById(R.id.img_show);
        // The initial icon must agree with passwordVisible being false, or the first tap would
        // show the wrong icon.
        eyeIcon.setBackgroundResource(R.mipmap.img_psw_hiden);
        findViewById(R.id.ll_psw_sh).setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("注册中...");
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
        // The keyboard is hidden on every click before dispatch, including the password toggle.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        switch (v.getId()) {
            case R.id.img_public_left:
                finish();
                break;
            case R.id.ll_psw_sh:
                if (passwordVisible) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeIcon.setBackgroundResource(R.mipmap.img_psw_hiden);
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeIcon.setBackgroundResource(R.mipmap.img_psw_show);
                }
                passwordVisible = !passwordVisible;
                break;
            case R.id.next_text:
                phone = phoneEdit.getText().toString();
                // Checks run phone, code, password in that order; the first failure shows a toast
                // and no request is sent.
                if (!StringUtils.isPhoneNumber(phone)) {
                    ToastUtils.show(activity, "请输入正确的手机号码哟");
                    return;
                }
                String verifycode = verifyCodeEdit.getText().toString().trim();
                if (StringUtils.isEmpty(verifycode)) {
                    ToastUtils.show(activity, "请输入正确的验证码");
                    return;
                }
                String psw = passwordEdit.getText().toString().trim();
                if (StringUtils.isEmpty(psw)) {
                    ToastUtils.show(activity, "请输入密码");
                    return;
                }
                // The dialog is dismissed in onRequestSuccess or onRequestFailure once the register response
                // arrives.
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                netClient.register(phone, verifycode, psw, "user/register", AppInfo.channelCode, false);
                break;
            case R.id.verify_text:
                // The countdown marks this view unclickable on every tick, so no new code can be
                // requested until onFinish.
                if (sendCodeText.isClickable()) {
                    sendVerifyCode();
                }
                break;
        }
    }

    private void sendVerifyCode() {
        phone = phoneEdit.getText().toString();
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(activity, "请输入正确的手机号码哟~");
            return;
        }
        // While an image code is pending (entered but not yet answered), taps do nothing.
        if (imageCode == null || imageCode.equals("")) {
            final DialogManager dialogManager = DialogManager.getInstance();
            dialogManager.init(activity);
            dialogManager.showLayout(R.layout.intput_img_dialog, 300, 170, new DialogManager.ViewCallback() {
                @Override
                public void onViewReady(View view) {
                    final ImageView captchaView = (ImageView) view.findViewById(R.id.iv_img_flag);
                    final EditText imageCodeEdit = (EditText) view.findViewById(R.id.et_img_code);
                    // Each load, including the tap-to-refresh below, makes a new captchaKey, which
                    // invalidates the code for any earlier image.
                    loadCaptcha(captchaView);
                    captchaView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadCaptcha(captchaView);
                        }
                    });

                    view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogManager.dismiss();
                            imageCode = "";
                        }
                    });
                    view.findViewById(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogManager.dismiss();
                            // An empty entry is still sent; imageCode then stays "", so the next
                            // tap reopens the dialog.
                            imageCode = imageCodeEdit.getText().toString().trim();
                            netClient.sendSmsCode(imageCode, phone, captchaKey, "user/sendSMSForRegister", false);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        String verifyCode = s.toString();
        // phone is the value captured at the last submit or send-code tap, not the live field
        // text. Submit is enabled only for exactly six digits.
        if (StringUtils.isNumeric(verifyCode) && verifyCode.length() == 6 && StringUtils.isPhoneNumber(phone)) {
            nextText.setSelected(true);
            nextText.setClickable(true);
        }
    }

    private void startCountDown() {
        // 60 s in 1 s ticks. A tick with 45,300 ms left shows "45秒后可再发", because integer division
        // truncates.
        smsCountDown = new SmsCountDown(60 * 1000, 1000);
        smsCountDown.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (smsCountDown != null) {
            smsCountDown.cancel();
        }
    }

    @Override
    public void onRequestSuccess(String path, JSONObject result) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        JSONObject data = null;
        if (result != null)
            data = result.optJSONObject("data");
        // Only two paths reach here; anything other than the SMS path is handled as a register
        // result.
        if ("user/sendSMSForRegister".equals(path)) {
            // The countdown starts only after the server confirms the send, so a failed send
            // leaves the button usable.
            startCountDown();
            imageCode = "";
            String msg = "短信发送成功";
            if (data != null) {
                msg = data.optString("msg");
            }
            ToastUtils.show(activity, msg);
        } else {
            String msg;
            if (data == null || StringUtils.isEmpty(data.optString("msg"))) {
                msg = "注册成功";
            } else {
                msg = data.optString("msg");
            }
            ToastUtils.show(activity, msg);
            // The session is updated (when the reply carries data) before MainActivity starts, and
            // this screen is finished so back does not return to the form.
            if (data != null) {
                UserSession.getInstance().update(data);
            }
            Intent intent = new Intent(activity, MainActivity.class);
            startActivity(intent);
            finish();
            // Register is opened from the login screen, which closes with it.
            MyNewLoginActivity.instance.finish();
        }
    }

    @Override
    public void onRequestFailure(String path, JSONObject result, String error) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        JSONObject data = null;
        if (result != null)
            data = result.optJSONObject("data");
        // Used when the response carries no data object.
        String errorMsg = "网络不稳定";
        if ("user/sendSMSForRegister".equals(path)) {
            // A failed send also clears the image code, so a retry must pass a new captcha.
            imageCode = "";
            errorMsg = "短信发送失败";
            if (data != null) {
                errorMsg = data.optString("msg");
            }
        } else {
            if (data != null) {
                errorMsg = data.optString("msg");
            }
        }

        ToastUtils.show(activity, errorMsg);
    }

    private void loadCaptcha(ImageView captchaView) {
        // A millisecond timestamp serves as the key. For key "1234567890123" the image is fetched
        // from baseUrl + "captcha/1234567890123".
        captchaKey = System.currentTimeMillis() + "";
        Glide.with(context).load(ApiConfig.baseUrl + "captcha/" + captchaKey)
                .placeholder(R.mipmap.img_empty)
                .dontAnimate()
                .into(captchaView);
    }

    /**
     * Disables the send-code button and shows the remaining seconds, then restores the label when
     * time runs out.
     */
    private class SmsCountDown extends CountDownTimer {

        public SmsCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeText.setText("获取验证码");
            // Re-enables sending; this is the only place the button becomes clickable again.
            sendCodeText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeText.setText((millisUntilFinished / 1000) + "秒后可再发");
            sendCodeText.setClickable(false);

        }
    }
}
