/*
 * Collects the student step of the loan form: education, grade and school address, kept in the
 * shared UserLocalLoanBean. Two picker rows share one OptionsPickerView whose callback writes the
 * label to the row and a code to the bean. The address is saved on each edit. Every change ends in
 * updateSubmitState, which tells LoanActivity whether all three answers are filled. getExtraParams
 * maps the answers to schooling, grade and schoolAddress.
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
 * @描述 在校信息（学生）。下一步经LoanActivity的手续费确认框提交。
 */
public class LoanAmountFragment extends LoanOptionsFragment {

    private TextView schoolingText; //学历
    private TextView gradeText; //年级
    private EditText schoolAddressEdit; //学校地址

    /**
     * Set in onClick to the row whose picker is open; the callback uses it to choose between the
     * two fields.
     */
    private TextView selectedTextView;

    /**
     * Stored codes are indices into their label arrays.
     */
    private void refreshViews() {
        // Parses the stored code and uses it as an index; for example, schooling "2" shows
        // educationOptions[2]. An empty code leaves the row blank.
        schoolingText.setText(StringUtils.isEmpty(loanInfo.getSchooling()) ? "" : educationOptions[Integer.parseInt(loanInfo.getSchooling())]);
        gradeText.setText(StringUtils.isEmpty(loanInfo.getGrade()) ? "" : gradeOptions[Integer.parseInt(loanInfo.getGrade())]);
        schoolAddressEdit.setText(loanInfo.getSchoolAddress());
    }

    private void initPicker() {
        pickerView = new com.bigkoo.pickerview.OptionsPickerView.Builder(activity, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Any row other than schoolingText is taken as the grade row, the only other
                // picker target.
                if (selectedTextView == schoolingText) {
                    schoolingText.setText(educationOptions[options1]);
                    // Stores the value at the chosen index of a parallel array rather than the
                    // label; for example, index 1 stores codeOptionsJ[1].
                    loanInfo.setSchooling(codeOptionsJ[options1]);
                } else {
                    gradeText.setText(gradeOptions[options1]);
                    loanInfo.setGrade(fiveOptions[options1]);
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
        return R.layout.fg_loan_step_amount;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // Built before the rows get their click listeners below, so a row click finds the picker
        // ready.
        initPicker();

        schoolingText = (TextView) rootView.findViewById(R.id.tv_step_schooling);
        gradeText = (TextView) rootView.findViewById(R.id.tv_step_grade);
        schoolAddressEdit = (EditText) rootView.findViewById(R.id.et_step_schooladdress);

        rootView.findViewById(R.id.ll_step_schooling).setOnClickListener(this);
        rootView.findViewById(R.id.ll_step_grade).setOnClickListener(this);

        // Filled before the watcher is attached, so restoring the text writes nothing back.
        refreshViews();
        // Reports the restored answers at once, so answers already stored enable the next step
        // without new input.
        updateSubmitState();

        schoolAddressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saves the raw text on every edit. The trim happens in updateSubmitState and
                // getExtraParams, so an address of only spaces counts as empty.
                loanInfo.setSchoolAddress(editable.toString());
                updateSubmitState();
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Enables the next step (state 1) only when all three answers are non-empty. Otherwise it sets
     * state 0.
     */
    public void updateSubmitState() {
        // LoanActivity calls this before the view exists, so loanInfo may not be set yet.
        if (loanInfo == null) {
            loanInfo = UserLocalLoanBean.getInstance();
        }
        if (!StringUtils.isEmpty(loanInfo.getSchooling()) && !StringUtils.isEmpty(loanInfo.getGrade())
                && !StringUtils.isEmpty(loanInfo.getSchoolAddress().trim()))
            loanActivity.setNextStepState(1, this);
        else
            loanActivity.setNextStepState(0, this);
    }

    @Override
    public Map getExtraParams() {
        // Cleared first so no keys from an earlier call remain. Two values are stored codes and
        // the address is trimmed text.
        selectionMap.clear();
        selectionMap.put("schooling", loanInfo.getSchooling());
        selectionMap.put("grade", loanInfo.getGrade());
        selectionMap.put("schoolAddress", loanInfo.getSchoolAddress().trim());
        return selectionMap;
    }

    @Override
    public void onClick(View v) {
        // Hides the address field's keyboard before a picker opens.
        KeyboardUtils.hideKeyboard(schoolAddressEdit);
        // Each case sets selectedTextView before loading that row's labels, so the callback writes
        // to the row just opened.
        switch (v.getId()) {
            case R.id.ll_step_schooling:
                selectedTextView = schoolingText;
                pickerView.setPicker(Arrays.asList(educationOptions));
                pickerView.show();
                break;
            case R.id.ll_step_grade:
                selectedTextView = gradeText;
                pickerView.setPicker(Arrays.asList(gradeOptions));
                pickerView.show();
                break;
        }
    }
}
