/*
 * Collects business details for the loan flow: seven choice rows, each opening the same inherited
 * option picker, write their codes into the shared loanInfo object. A tap sets selectedTextView
 * and loads that row's labels into the picker. The selection callback then uses selectedTextView
 * to show the label and store the code at the same index, and updateSubmitState enables the next
 * step once all seven are set. refreshViews restores labels from the stored codes by indexing the
 * label arrays. getExtraParams merges these codes with income fields and fixed values into the
 * inherited selectionMap.
 */
package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.view.View;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.UserLocalLoanBean;
import com.calvivio.cainiaodaikuan.helper.util.KeyboardUtils;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.ui.base.LoanOptionsFragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

/**
 * @描述 经营信息
 */
public class BusinessLoanFragment extends LoanOptionsFragment {

    private TextView assetText; //资产
    private TextView creditText; //信用
    private TextView educationText; //学历
    private TextView gradutionText; //毕业时间
    private TextView compYearText; //公司成立年数
    private TextView rightsText; //证照是否齐全
    private TextView yearsIncomeText; //年流水

    /**
     * The row whose picker is open. The picker callback compares it by reference, with
     * compYearText as the final else branch.
     */
    private TextView selectedTextView;


    /**
     * Most codes are used directly as label indexes, and education is offset by one. Graduation is
     * stored as a year, and its index is 10 minus its age in years. So the current year gives
     * yearLabelOptions[10], and a year ten years back gives index 0.
     */
    private void refreshViews() {
        assetText.setText(StringUtils.isEmpty(loanInfo.getFree_asset()) ? "" : assetOptions[Integer.parseInt(loanInfo.getFree_asset())]);
        creditText.setText(StringUtils.isEmpty(loanInfo.getFree_credit()) ? "" : creditRecordOptions[Integer.parseInt(loanInfo.getFree_credit())]);
        educationText.setText(StringUtils.isEmpty(loanInfo.getFree_education()) ? "" : degreeOptions[Integer.parseInt(loanInfo.getFree_education()) - 1]);
        gradutionText.setText(StringUtils.isEmpty(loanInfo.getFree_gradution()) ? "" : yearLabelOptions[10 - (getCurrentYear() - Integer.parseInt(loanInfo.getFree_gradution()))]);
        compYearText.setText(StringUtils.isEmpty(loanInfo.getCompyears()) ? "" : employmentYearOptions[Integer.parseInt(loanInfo.getCompyears())]);
        rightsText.setText(StringUtils.isEmpty(loanInfo.getCompRights()) ? "" : hasOptions[Integer.parseInt(loanInfo.getCompRights())]);
        yearsIncomeText.setText(StringUtils.isEmpty(loanInfo.getYearsIncome()) ? "" : loanAmountOptions[Integer.parseInt(loanInfo.getYearsIncome())]);
    }

    /**
     * Assigns the inherited pickerView. Label arrays supply the display text, while fiveOptions,
     * creditLevelOptions, rankOptions and the other code arrays supply what loanInfo stores for
     * the same index.
     */
    private void initPicker() {
        pickerView = new com.bigkoo.pickerview.OptionsPickerView.Builder(activity,new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener(){
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                if (selectedTextView == assetText) {
                    assetText.setText(assetOptions[options1]);
                    loanInfo.setFree_asset(fiveOptions[options1]);
                } else if (selectedTextView == creditText) {
                    creditText.setText(creditRecordOptions[options1]);
                    loanInfo.setFree_credit(creditLevelOptions[options1]);
                } else if (selectedTextView == educationText) {
                    educationText.setText(degreeOptions[options1]);
                    loanInfo.setFree_education(rankOptions[options1]);
                } else if (selectedTextView == gradutionText) {
                    gradutionText.setText(yearLabelOptions[options1]);
                    loanInfo.setFree_gradution(yearValueOptions[options1]);
                } else if (selectedTextView == yearsIncomeText) {
                    yearsIncomeText.setText(loanAmountOptions[options1]);
                    loanInfo.setYearsIncome(annualFlowOptions[options1]);
                } else if (selectedTextView == rightsText) {
                    rightsText.setText(hasOptions[options1]);
                    loanInfo.setCompRights(boolCodeOptions[options1]);
                } else {
                    compYearText.setText(employmentYearOptions[options1]);
                    loanInfo.setCompyears(compYearOptions[options1]);
                }

                updateSubmitState();
            }
        }).setSubmitColor(context.getResources().getColor(R.color.theme_color))
                .setCancelColor(context.getResources().getColor(R.color.color_333333))
                .setTitleBgColor(context.getResources().getColor(R.color.color_f2f2f7))
                .setContentTextSize(17).build();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_loan_logic_business;
    }

    @Override
    protected void initViews() {

    }

    /**
     * Each row layout and its text view both get the click listener, so onClick lists both ids in
     * each case.
     */
    @Override
    protected void initListeners() {
        initPicker();

        assetText = (TextView) rootView.findViewById(R.id.tv_asset);
        creditText = (TextView) rootView.findViewById(R.id.tv_credit);
        educationText = (TextView) rootView.findViewById(R.id.tv_education);
        gradutionText = (TextView) rootView.findViewById(R.id.tv_gradution);
        compYearText = (TextView) rootView.findViewById(R.id.tv_compyyear);
        rightsText = (TextView) rootView.findViewById(R.id.tv_rights);
        yearsIncomeText = (TextView) rootView.findViewById(R.id.tv_yearsincome);

        rootView.findViewById(R.id.ll_asset).setOnClickListener(this);
        rootView.findViewById(R.id.ll_credit).setOnClickListener(this);
        rootView.findViewById(R.id.ll_education).setOnClickListener(this);
        rootView.findViewById(R.id.ll_gradution).setOnClickListener(this);
        rootView.findViewById(R.id.ll_compyyear).setOnClickListener(this);
        rootView.findViewById(R.id.ll_rights).setOnClickListener(this);
        rootView.findViewById(R.id.ll_yearsincome).setOnClickListener(this);

        assetText.setOnClickListener(this);
        creditText.setOnClickListener(this);
        educationText.setOnClickListener(this);
        gradutionText.setOnClickListener(this);
        compYearText.setOnClickListener(this);
        rightsText.setOnClickListener(this);
        yearsIncomeText.setOnClickListener(this);


        // Restores labels and the next-step state from any earlier answers in loanInfo.
        refreshViews();
        updateSubmitState();
    }

    @Override
    protected void initData() {

    }

    /**
     * Passes 1 to setNextStepState only when all seven business codes are non-empty, otherwise 0.
     * loanInfo is taken from UserLocalLoanBean first if it is still null.
     */
    public void updateSubmitState() {
        if(loanInfo==null){
            loanInfo = UserLocalLoanBean.getInstance();
        }
        if (!StringUtils.isEmpty(loanInfo.getFree_asset()) && !StringUtils.isEmpty(loanInfo.getFree_credit()) && !StringUtils.isEmpty(loanInfo.getFree_education())
                && !StringUtils.isEmpty(loanInfo.getFree_gradution()) && !StringUtils.isEmpty(loanInfo.getYearsIncome()) && !StringUtils.isEmpty(loanInfo.getCompRights()) && !StringUtils.isEmpty(loanInfo.getCompyears()))
            loanActivity.setNextStepState(1,this);
        else
            loanActivity.setNextStepState(0,this);
    }

    /**
     * Always allows leaving the step; completeness is enforced only through updateSubmitState.
     */
    @Override
    public boolean shouldKeepData() {
        return true;
    }

    /**
     * Clears and refills the inherited selectionMap. The same combined value of the two monthly
     * income getters goes under four keys, and haveCreditcard, isDebt and pledge are always sent
     * as "0".
     */
    @Override
    public Map getExtraParams() {
        selectionMap.clear();

        selectionMap.put("monthlyIncome", loanInfo.getFree_monthIncomeFirst() + loanInfo.getFree_monthIncomeSecond());
        selectionMap.put("monthlyCardWage", loanInfo.getFree_monthIncomeFirst() + loanInfo.getFree_monthIncomeSecond());
        selectionMap.put("monthlyCashWage", loanInfo.getFree_monthIncomeFirst() + loanInfo.getFree_monthIncomeSecond());
        selectionMap.put("income", loanInfo.getFree_monthIncomeFirst() + loanInfo.getFree_monthIncomeSecond());
        selectionMap.put("wagePaymentForm", loanInfo.getFree_salaryStatus());
        selectionMap.put("asset", loanInfo.getFree_asset());
        selectionMap.put("haveCreditcard", "0");
        selectionMap.put("creditRecord", loanInfo.getFree_credit());
        selectionMap.put("education", loanInfo.getFree_education());
        selectionMap.put("graduateTime", loanInfo.getFree_gradution());
        selectionMap.put("isDebt", "0");
        selectionMap.put("pledge", "0");
        selectionMap.put("businessLicense", loanInfo.getCompRights());
        selectionMap.put("plantingDuration", loanInfo.getCompyears());
        selectionMap.put("annualFlow", loanInfo.getYearsIncome());

        return selectionMap;
    }

    /**
     * Returns the calendar year as an int; the String round trip leaves the value unchanged.
     * refreshViews relies on it to turn a stored graduation year into a label index.
     */
    @Override
    public int getCurrentYear() {
        return Integer.parseInt(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
    }

    @Override
    public void onClick(View v) {
        // Hides the soft keyboard before the picker opens, using assetText only as the view for
        // the call.
        KeyboardUtils.hideKeyboard(assetText);
        // Ids not listed match no case, and nothing happens.
        switch (v.getId()) {
            case R.id.ll_asset:
            case R.id.tv_asset:
                selectedTextView = assetText;
                // Reloading the items before show keeps the callback's options1 aligned with the
                // label array that the row's branch reads.
                pickerView.setPicker(Arrays.asList(assetOptions));
                pickerView.show();
                break;
            case R.id.ll_compyyear:
            case R.id.tv_compyyear:
                selectedTextView = compYearText;
                pickerView.setPicker(Arrays.asList(employmentYearOptions));
                pickerView.show();
                break;
            case R.id.ll_credit:
            case R.id.tv_credit:
                selectedTextView = creditText;
                pickerView.setPicker(Arrays.asList(creditRecordOptions));
                pickerView.show();
                break;
            case R.id.ll_education:
            case R.id.tv_education:
                selectedTextView = educationText;
                pickerView.setPicker(Arrays.asList(degreeOptions));
                pickerView.show();
                break;
            case R.id.ll_gradution:
            case R.id.tv_gradution:
                selectedTextView = gradutionText;
                pickerView.setPicker(Arrays.asList(yearLabelOptions));
                pickerView.show();
                break;
            case R.id.tv_rights:
            case R.id.ll_rights:
                selectedTextView = rightsText;
                pickerView.setPicker(Arrays.asList(hasOptions));
                pickerView.show();
                break;
            case R.id.tv_yearsincome:
            case R.id.ll_yearsincome:
                selectedTextView = yearsIncomeText;
                pickerView.setPicker(Arrays.asList(loanAmountOptions));
                pickerView.show();
                break;
        }
    }
}
