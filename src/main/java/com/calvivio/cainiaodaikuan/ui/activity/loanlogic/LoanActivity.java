/*
 * Drives a multi-step loan application inside one screen: the step fragments share the
 * R.id.content container and are added once, then hidden and shown, so each instance and its data
 * survive step changes. Each fragment reports through setNextStepState whether its form is
 * complete, and that call also records it as stepFragment, which decides what the next-step button
 * does and whose params are sent. The basic step leads to the step named by the user identity in
 * the shared UserLocalLoanBean. The loan-amount step asks for confirmation first, while other
 * steps submit directly. Submission posts user/addOrder, then fetches the order list to pick an
 * image URL before showing the success page.
 */
package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.UserLocalLoanBean;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.ui.base.LoanOptionsFragment;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贷款申请
 */
@SuppressLint("WrongConstant")
public class LoanActivity extends BaseActivity {

    /**
     * fragment管理器
     */
    private FragmentManager fragmentManager;

    /**
     * Step ids for switchStep. Identify start and end (1 and 2) show the same fragment. The values
     * 0 to 4 can also come from parsing userLoan.getUserIdentity(), so an identity of "3" opens
     * the bank step. A value matching no constant only hides the current fragment.
     */
    private final int stateBasic = -1;
    private final int stateIdentifyStart = 1;
    private final int stateIdentifyEnd = 2;
    private final int stateExtra = 4;
    private final int stateBank = 3;
    private final int stateLoanInfo = 0;
    private final int stateSuccess = 6;

    /**
     * Set from the "image" field of the first order record after a successful submit. It keeps its
     * earlier value when the list is empty, the field is missing or it fails to load.
     */
    public String imageUrl = "";

    private BasicLoanFragment basicInfoFragment;
    private BusinessLoanFragment extraInfoFragment;
    private LoanAmountFragment loanInfoFragment;
    private IdentifyFragment identifyFragment;
    private BankFragment bankFragment;
    private SuccessFragment successFragment;

    /**
     * The fragment now on screen. switchStep hides it before showing the next one, and confirmExit
     * checks whether it is the success page.
     */
    private LoanOptionsFragment currentFragment;

    private LoadingDialog loadingDialog;

    /**
     * True while no addOrder request is in flight. submitLoanOrder clears it, and both response
     * callbacks set it again.
     */
    private boolean canSubmit = true;

    private UserLocalLoanBean userLoan;

    // 基本信息 / 下一步
    private View basicView;
    /**
     * Selected only after the current step's fragment has reported a complete form. Clicks on it
     * are refused with a toast otherwise.
     */
    private View nextStepView;

    // 身份认证
    private View identifyView;
    // 申请成功
    private View successView;
    // 三个步骤图标
    private ImageView step1Image;
    private ImageView step2Image;
    private ImageView step3Image;

    /**
     * Exit prompt. The left button closes the dialog and finishes the activity, dropping the
     * application. The right button only closes the dialog, so the user keeps filling in the form.
     */
    private void showLeaveDialog(int width, int height, String title, String content, String cancle, String confirm) {
        View view = View.inflate(activity, R.layout.localconfirm_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_left);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_right);
        tv_title.setText(title);
        tv_content.setText(content);
        tv_cancle.setText(cancle);
        tv_confirm.setText(confirm);
        final DialogManager dialog = DialogManager.getInstance();
        dialog.init(activity);
        dialog.showView(view, width, height, new DialogManager.ViewCallback() {
            @Override
            public void onViewReady(View view) {

            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void hideCurrentFragment(FragmentTransaction transaction) {
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
    }

    /**
     * Submission prompt on the shared confirm layout. Cancelling here also finishes the whole
     * activity, not just the dialog. Confirming submits only when no submit is in flight.
     */
    private void showSubmitDialog(int width, int height, String title, String content, String cancle, String confirm) {
        View view = View.inflate(activity, R.layout.localconfirm_dialog, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_left);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_right);
        tv_title.setText(title);
        tv_content.setText(content);
        tv_cancle.setText(cancle);
        tv_confirm.setText(confirm);
        final DialogManager dialog = DialogManager.getInstance();
        dialog.init(activity);
        dialog.showView(view, width, height, new DialogManager.ViewCallback() {
            @Override
            public void onViewReady(View view) {

            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (canSubmit) {
                    submitLoanOrder();
                }
            }
        });
    }

    /**
     * Shows the fragment for one step inside a single transaction. On first display a fragment is
     * added, and afterwards it is only shown, so one instance serves the whole session. The three
     * step images mark the progress: image 1 for basic, image 2 for the identify, extra, bank and
     * loan-info steps, and image 3 for success.
     */
    private void switchStep(int step) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideCurrentFragment(transaction);

        // initViews calls this method before its own lookup of the button, so the first call is
        // where the button is found and wired.
        if (nextStepView == null) {
            nextStepView = findViewById(R.id.tv_nextStep);
            nextStepView.setOnClickListener(this);
            nextStepView.setSelected(false);
        }

        switch (step) {
            case stateBasic:
                if (!basicInfoFragment.isAdded()) {
                    transaction.add(R.id.content, basicInfoFragment);
                } else {
                    transaction.show(basicInfoFragment);
                }
                currentFragment = basicInfoFragment;
                step1Image.setSelected(true);
                step2Image.setSelected(false);
                step3Image.setSelected(false);
                // Each non-success branch calls updateSubmitState on the fragment it shows, right
                // after making it current.
                basicInfoFragment.updateSubmitState();
                break;
            case stateIdentifyStart:
            case stateIdentifyEnd:
                if (!identifyFragment.isAdded()) {
                    transaction.add(R.id.content, identifyFragment);
                } else {
                    transaction.show(identifyFragment);
                }
                currentFragment = identifyFragment;
                step1Image.setSelected(false);
                step2Image.setSelected(true);
                step3Image.setSelected(false);
                identifyView.setEnabled(true);
                identifyFragment.updateSubmitState();
                break;
            case stateExtra:
                if (!extraInfoFragment.isAdded()) {
                    transaction.add(R.id.content, extraInfoFragment);
                } else {
                    transaction.show(extraInfoFragment);
                }
                currentFragment = extraInfoFragment;
                step1Image.setSelected(false);
                step2Image.setSelected(true);
                step3Image.setSelected(false);
                identifyView.setEnabled(true);
                extraInfoFragment.updateSubmitState();
                break;
            case stateBank:
                if (!bankFragment.isAdded()) {
                    transaction.add(R.id.content, bankFragment);
                } else {
                    transaction.show(bankFragment);
                }
                currentFragment = bankFragment;
                step1Image.setSelected(false);
                step2Image.setSelected(true);
                step3Image.setSelected(false);
                identifyView.setEnabled(true);
                bankFragment.updateSubmitState();
                break;
            case stateLoanInfo:
                if (!loanInfoFragment.isAdded()) {
                    transaction.add(R.id.content, loanInfoFragment);
                } else {
                    transaction.show(loanInfoFragment);
                }
                currentFragment = loanInfoFragment;
                step1Image.setSelected(false);
                step2Image.setSelected(true);
                step3Image.setSelected(false);
                identifyView.setEnabled(true);
                loanInfoFragment.updateSubmitState();
                break;
            // The success branch turns off the basic and identify tabs so the finished application
            // cannot be reopened. It does not touch the next-step button, which the callers hide
            // themselves.
            case stateSuccess:
                if (!successFragment.isAdded()) {
                    transaction.add(R.id.content, successFragment);
                } else {
                    transaction.show(successFragment);
                }
                currentFragment = successFragment;
                step1Image.setSelected(false);
                step2Image.setSelected(false);
                step3Image.setSelected(true);
                basicView.setEnabled(false);
                identifyView.setEnabled(false);
                // Empties the shared local loan bean once the order is placed.
                UserLocalLoanBean.getInstance().clear();
                break;
        }
        // Fragment transactions apply asynchronously after commit, not during this call.
        transaction.commit();
    }

    /**
     * The fragment that last called setNextStepState, null until the first call. The button can
     * only be selected through that same call, so it is set whenever the next-step click finds the
     * button selected.
     */
    private LoanOptionsFragment stepFragment;

    /**
     * The basic page's params go in first and the current step's params second, so a key present
     * in both takes the step's value. canSubmit stays false until onRequestSuccess or onRequestFailure
     * resets it, which blocks a second submit while one is in flight.
     */
    private void submitLoanOrder() {
        loadingDialog.show();
        HashMap<String, String> map = new HashMap<>();
        // Fixed session and device fields. buildNo is always sent as "1".
        map.put("token", UserSession.token);
        map.put("buildNo", "1");
        map.put("mobileNo", UserSession.mobileNo);
        map.put("channel", AppInfo.defaultCategory);
        map.put("machineCode", AppInfo.machineCode);
        map.putAll(basicInfoFragment.getExtraParams());
        map.putAll(stepFragment.getExtraParams());
        canSubmit = false;
        // The reply reaches onRequestSuccess or onRequestFailure with url "user/addOrder".
        netClient.post(map, "user/addOrder", false);
    }

    /**
     * Shared by the title-bar back icon and the hardware back key. Once the success page is
     * showing, leaving needs no confirmation.
     */
    private void confirmExit() {
        if (currentFragment instanceof SuccessFragment) {
            finish();
            return;
        }
        showLeaveDialog(285, 165, "暂缓申请", "确定要返回,暂缓填写贷款申请么?",
                "立即返回", "继续填写");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_loanlogic;
    }

    /**
     * Creates all six step fragments up front. Five of them get a back reference through
     * setLoanActivity; successFragment does not.
     */
    @Override
    protected void initParams() {
        userLoan = UserLocalLoanBean.getInstance();

        basicInfoFragment = new BasicLoanFragment();
        extraInfoFragment = new BusinessLoanFragment();
        loanInfoFragment = new LoanAmountFragment();
        identifyFragment = new IdentifyFragment();
        bankFragment = new BankFragment();
        successFragment = new SuccessFragment();

        basicInfoFragment.setLoanActivity(this);
        extraInfoFragment.setLoanActivity(this);
        loanInfoFragment.setLoanActivity(this);
        identifyFragment.setLoanActivity(this);
        bankFragment.setLoanActivity(this);

        // Stays visible across both requests of a submit, addOrder and then the order list.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("提交中...");
    }

    @Override
    protected void initViews() {
        titleView.setText("贷款申请");
        fragmentManager = getSupportFragmentManager();
        basicView = findViewById(R.id.ll_basic);
        basicView.setOnClickListener(this);
        identifyView = findViewById(R.id.ll_identify);
        identifyView.setOnClickListener(this);
        successView = findViewById(R.id.ll_success);
        successView.setOnClickListener(this);
        step1Image = (ImageView) findViewById(R.id.img_step1);
        step2Image = (ImageView) findViewById(R.id.img_step2);
        step3Image = (ImageView) findViewById(R.id.img_step3);

        // Every visit starts on the basic-info step.
        switchStep(stateBasic);
        if (nextStepView == null) {
            nextStepView = findViewById(R.id.tv_nextStep);
            nextStepView.setOnClickListener(this);
            nextStepView.setSelected(false);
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_public_left:
                confirmExit();
                break;
            case R.id.ll_basic:
                switchStep(stateBasic);
                break;
            case R.id.ll_identify:
                // Leaving the basic step through the tab is blocked only while the basic fragment
                // is the last reporter and has marked itself incomplete. With no report yet, the
                // tap goes through. The identity string is parsed with Integer.parseInt, so a
                // non-numeric value throws NumberFormatException.
                if (stepFragment != null && stepFragment == basicInfoFragment && !nextStepView.isSelected()) {
                    ToastUtils.show(activity, "请完善信息!");
                    return;
                }
                int identityStep = Integer.parseInt(userLoan.getUserIdentity());
                switchStep(identityStep);
                break;
            case R.id.tv_nextStep:
                if (nextStepView.isSelected()) {
                    // shouldKeepData lets the current fragment stop the advance, for example when
                    // its own checks fail.
                    if (!stepFragment.shouldKeepData()) return;
                    if (stepFragment == basicInfoFragment) {
                        int userIdentity = Integer.parseInt(userLoan.getUserIdentity());
                        switchStep(userIdentity);
                        break;
                    } else if (stepFragment == loanInfoFragment) {
                        showSubmitDialog(300, 192, "友情提示",
                                AppInfo.appName + "经理帮您借钱\n成功放款后需要收取手续费哦!\n放款失败不会收取任何费用!",
                                " 取消 ", "确认提交");
                        return;
                    }
                    if (!canSubmit) {
                        ToastUtils.show(activity, "请勿重复提交");
                        break;
                    }
                    submitLoanOrder();

                    return;
                }
                ToastUtils.show(activity, "请完善信息!");
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            // For the back key, super is not called, so the default back handling does not run and
            // only confirmExit decides whether to leave.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * isEnable 0 deselects the next-step button, 1 selects it and 2 hides it. Any other value
     * changes nothing but still records the fragment. No code in this class makes the button
     * visible again.
     */
    public void setNextStepState(int isEnable, LoanOptionsFragment stepFragment) {
        switch (isEnable) {
            case 0:
                nextStepView.setSelected(false);
                break;
            case 1:
                nextStepView.setSelected(true);
                break;
            case 2:
                nextStepView.setVisibility(View.GONE);
                break;
        }
        this.stepFragment = stepFragment;
    }

    @Override
    public void onRequestSuccess(String url, JSONObject response) throws JSONException {
        // Reset on every successful response, including the addOrder reply that comes before the
        // order-list fetch.
        canSubmit = true;
        if (url.equals("user/addOrder")) {
            // 提交成功后拉取订单记录
            netClient.get(ApiConfig.orderListPath, "8");
        } else if (url.equals(ApiConfig.orderListPath)) {
            // A reply without data or records shows "提交失败" and leaves the user on the current
            // step, even though addOrder already succeeded.
            JSONObject dataObj = response.optJSONObject("data");
            if (dataObj == null) {
                loadingDialog.dismiss();
                ToastUtils.show(activity, "提交失败");
                return;
            }
            JSONArray recordsArr = dataObj.optJSONArray("records");
            if (recordsArr == null) {
                loadingDialog.dismiss();
                ToastUtils.show(activity, "提交失败");
                return;
            }
            if (recordsArr.length() > 0) {
                // Only the first record is read. Example: records
                // [{"image":"img1"},{"image":"img2"}] gives imageUrl "img1". An element that is
                // not an object makes the cast throw ClassCastException.
                JSONObject recoreObj = (JSONObject) recordsArr.get(0);
                String tempUrl = recoreObj.optString("image");
                // optString returns an empty string for a missing field, so a missing image leaves
                // imageUrl as it was.
                if (tempUrl != null && !tempUrl.equals("")) {
                    imageUrl = tempUrl;
                }
            }
            loadingDialog.dismiss();
            switchStep(stateSuccess);
            nextStepView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestFailure(String url, JSONObject response, String errorMsg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        canSubmit = true;
        // The order is already placed when only the order list fails, so the flow moves on to the
        // success page with the earlier imageUrl, as for an empty list.
        if (url.equals(ApiConfig.orderListPath)) {
            switchStep(stateSuccess);
            nextStepView.setVisibility(View.GONE);
            return;
        }

        // For a failed addOrder, the message comes from data.msg when data is present, and is
        // "提交失败" otherwise. If data has no msg, optString yields an empty string and that is what
        // is shown.
        JSONObject dataObj = response == null ? null : response.optJSONObject("data");
        String msg = dataObj == null ? "提交失败" : dataObj.optString("msg");
        titleBarHelper.showMessage(msg);
    }
}
