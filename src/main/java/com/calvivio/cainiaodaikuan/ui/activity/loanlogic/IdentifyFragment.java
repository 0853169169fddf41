/*
 * Collects the work answers for one loan step: month income in two parts, salary form, local
 * social insurance, local housing fund, working years and company name, all kept in the shared
 * UserLocalLoanBean. Each picker row opens one shared OptionsPickerView loaded with that row's
 * labels, and its callback writes the label and the stored value back. The company name is saved
 * on each edit. After every change, updateSubmitState tells LoanActivity whether all seven answers
 * are filled, and getExtraParams turns the stored answers into request keys.
 */
package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.UserLocalLoanBean;
import com.calvivio.cainiaodaikuan.helper.util.KeyboardUtils;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.ui.base.LoanOptionsFragment;

import java.util.Arrays;
import java.util.Map;

/**
 * @描述 工作信息（上班族、公务员/事业单位）
 */
public class IdentifyFragment extends LoanOptionsFragment {

    private TextView incomeWanText; //月收入(万)
    private TextView incomeQianText; //月收入(千)
    private TextView salaryText; //发薪形式
    private TextView socialText; //本地社保
    private TextView gjjText; //本地公积金
    private TextView workTimeText; //工作年限
    private EditText compNameEdit; //单位名称

    /**
     * The row whose picker is open. onClick sets it before show, and the picker callback reads it
     * to decide which field the chosen index fills.
     */
    private TextView selectedTextView;

    /**
     * The month income parts are stored as their labels ("1万", "5千"), so their concatenation
     * reads as the amount. The other stored codes are indices into their label arrays.
     */
    private void refreshViews() {
        incomeWanText.setText(loanInfo.getFree_monthIncomeFirst());
        incomeQianText.setText(loanInfo.getFree_monthIncomeSecond());
        // A stored code is parsed and used as an index; for example, a salary code "1" shows
        // incomeTypeOptions[1]. An empty code shows a blank row instead of being parsed.
        salaryText.setText(StringUtils.isEmpty(loanInfo.getFree_salaryStatus()) ? "" : incomeTypeOptions[Integer.parseInt(loanInfo.getFree_salaryStatus())]);
        socialText.setText(StringUtils.isEmpty(loanInfo.getSocialmoney()) ? "" : localSocialInsuranceOptions[Integer.parseInt(loanInfo.getSocialmoney())]);
        gjjText.setText(StringUtils.isEmpty(loanInfo.getLocalgjj()) ? "" : housingFundOptions[Integer.parseInt(loanInfo.getLocalgjj())]);
        workTimeText.setText(StringUtils.isEmpty(loanInfo.getCompyage()) ? "" : workTimeOptions[Integer.parseInt(loanInfo.getCompyage())]);
        compNameEdit.setText(loanInfo.getCompName());
    }

    /**
     * One picker serves all rows; the callback branches on selectedTextView, set in onClick.
     */
    private void initPicker() {
        // Built once here, and onClick swaps in each row's option list before showing it.
        pickerView = new com.bigkoo.pickerview.OptionsPickerView.Builder(activity, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The income parts store the chosen label itself. The other rows store the value
                // at the same index of a parallel array; for example, salary index 2 stores
                // countOptions[2].
                if (selectedTextView == incomeWanText) {
                    incomeWanText.setText(amountWanOptions[options1]);
                    loanInfo.setFree_monthIncomeFirst(amountWanOptions[options1]);
                } else if (selectedTextView == incomeQianText) {
                    incomeQianText.setText(amountQianOptions[options1]);
                    loanInfo.setFree_monthIncomeSecond(amountQianOptions[options1]);
                } else if (selectedTextView == salaryText) {
                    salaryText.setText(incomeTypeOptions[options1]);
                    loanInfo.setFree_salaryStatus(countOptions[options1]);
                } else if (selectedTextView == socialText) {
                    socialText.setText(localSocialInsuranceOptions[options1]);
                    loanInfo.setSocialmoney(boolCodeOptions[options1]);
                } else if (selectedTextView == gjjText) {
                    gjjText.setText(housingFundOptions[options1]);
                    loanInfo.setLocalgjj(boolCodeOptions[options1]);
                } else {
                    workTimeText.setText(workTimeOptions[options1]);
                    loanInfo.setCompyage(dayCodeOptions[options1]);
                }

                // Runs after every pick so the next-step state follows the change at once.
                updateSubmitState();
            }
        }).setSubmitColor(context.getResources().getColor(R.color.theme_color))
                .setCancelColor(context.getResources().getColor(R.color.color_333333))
                .setTitleBgColor(context.getResources().getColor(R.color.color_f2f2f7))
                .setContentTextSize(17).build();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_loan_step_identify;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // The picker is built before any row gets its click listener below, so onClick finds it
        // ready.
        initPicker();

        // Views are looked up here rather than in initViews, and refreshViews below needs all of
        // them.
        incomeWanText = (TextView) rootView.findViewById(R.id.tv_step_income_wan);
        incomeQianText = (TextView) rootView.findViewById(R.id.tv_step_income_qian);
        salaryText = (TextView) rootView.findViewById(R.id.tv_step_salary);
        socialText = (TextView) rootView.findViewById(R.id.tv_step_social);
        gjjText = (TextView) rootView.findViewById(R.id.tv_step_gjj);
        workTimeText = (TextView) rootView.findViewById(R.id.tv_step_worktime);
        compNameEdit = (EditText) rootView.findViewById(R.id.et_step_compname);

        rootView.findViewById(R.id.ll_step_income_wan).setOnClickListener(this);
        rootView.findViewById(R.id.ll_step_income_qian).setOnClickListener(this);
        rootView.findViewById(R.id.ll_step_salary).setOnClickListener(this);
        rootView.findViewById(R.id.ll_step_social).setOnClickListener(this);
        rootView.findViewById(R.id.ll_step_gjj).setOnClickListener(this);
        rootView.findViewById(R.id.ll_step_worktime).setOnClickListener(this);

        // Filled before the watcher is attached, so restoring the text writes nothing back.
        refreshViews();
        // Reports the restored answers right away, so answers already stored enable the next step
        // without new input.
        updateSubmitState();

        compNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saves on every edit, including clears, so emptying the field sets the step back
                // to state 0.
                loanInfo.setCompName(editable.toString());
                updateSubmitState();
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Enables the next step (state 1) only when all seven answers are non-empty. Otherwise it sets
     * state 0.
     */
    public void updateSubmitState() {
        // LoanActivity calls this before the view exists, so loanInfo may not be set yet.
        if (loanInfo == null) {
            loanInfo = UserLocalLoanBean.getInstance();
        }
        // The company name is checked after trim, so a name of only spaces keeps state 0. The
        // other six fields are checked as stored.
        if (!StringUtils.isEmpty(loanInfo.getFree_monthIncomeFirst()) && !StringUtils.isEmpty(loanInfo.getFree_monthIncomeSecond())
                && !StringUtils.isEmpty(loanInfo.getFree_salaryStatus()) && !StringUtils.isEmpty(loanInfo.getSocialmoney())
                && !StringUtils.isEmpty(loanInfo.getLocalgjj()) && !StringUtils.isEmpty(loanInfo.getCompyage())
                && !StringUtils.isEmpty(loanInfo.getCompName().trim()))
            loanActivity.setNextStepState(1, this);
        else
            loanActivity.setNextStepState(0, this);
    }

    /**
     * Keys as the user profile names them (monthlyIncome, wagePaymentForm, workingYears,
     * haveNativeNssf, haveNativeCpf, company); the income goes under the same four keys as on the
     * business page.
     */
    @Override
    public Map getExtraParams() {
        // selectionMap is cleared first, so no keys from an earlier call remain.
        selectionMap.clear();
        // The two stored labels are joined; for example, "1万" and "5千" give "1万5千", and that one
        // string goes under all four income keys.
        String income = loanInfo.getFree_monthIncomeFirst() + loanInfo.getFree_monthIncomeSecond();
        selectionMap.put("monthlyIncome", income);
        selectionMap.put("monthlyCardWage", income);
        selectionMap.put("monthlyCashWage", income);
        selectionMap.put("income", income);
        // The remaining values are the stored codes, not the labels shown in the rows.
        selectionMap.put("wagePaymentForm", loanInfo.getFree_salaryStatus());
        selectionMap.put("haveNativeNssf", loanInfo.getSocialmoney());
        selectionMap.put("haveNativeCpf", loanInfo.getLocalgjj());
        selectionMap.put("workingYears", loanInfo.getCompyage());
        selectionMap.put("company", loanInfo.getCompName().trim());
        return selectionMap;
    }

    @Override
    public void onClick(View v) {
        // Any row tap hides the company field's keyboard before a picker opens.
        KeyboardUtils.hideKeyboard(compNameEdit);
        // Each case sets the target row before loading its labels and showing the picker. If
        // selectedTextView were stale, the answer would go to the wrong field.
        switch (v.getId()) {
            case R.id.ll_step_income_wan:
                selectedTextView = incomeWanText;
                pickerView.setPicker(Arrays.asList(amountWanOptions));
                pickerView.show();
                break;
            case R.id.ll_step_income_qian:
                selectedTextView = incomeQianText;
                pickerView.setPicker(Arrays.asList(amountQianOptions));
                pickerView.show();
                break;
            case R.id.ll_step_salary:
                selectedTextView = salaryText;
                pickerView.setPicker(Arrays.asList(incomeTypeOptions));
                pickerView.show();
                break;
            case R.id.ll_step_social:
                selectedTextView = socialText;
                pickerView.setPicker(Arrays.asList(localSocialInsuranceOptions));
                pickerView.show();
                break;
            case R.id.ll_step_gjj:
                selectedTextView = gjjText;
                pickerView.setPicker(Arrays.asList(housingFundOptions));
                pickerView.show();
                break;
            case R.id.ll_step_worktime:
                selectedTextView = workTimeText;
                pickerView.setPicker(Arrays.asList(workTimeOptions));
                pickerView.show();
                break;
        }
    }
}
