package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.UserLocalLoanBean;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.ui.base.LoanOptionsFragment;

import java.util.Map;

/**
 * @描述 银行卡信息（自由职业）
 */
public class BankFragment extends LoanOptionsFragment {

    private EditText bankNumEdit; //银行卡号

    @Override
    protected int getLayoutId() {
        return R.layout.fg_loan_step_bank;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        bankNumEdit = (EditText) rootView.findViewById(R.id.et_step_banknum);

        // Filled before the watcher is attached, so restoring the text writes nothing back.
        bankNumEdit.setText(loanInfo.getBankNum());
        updateSubmitState();

        bankNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                loanInfo.setBacnkNum(editable.toString());
                updateSubmitState();
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Enables the next step (state 1) once a card number is entered. Otherwise it sets state 0.
     */
    public void updateSubmitState() {
        // LoanActivity calls this before the view exists, so loanInfo may not be set yet.
        if (loanInfo == null) {
            loanInfo = UserLocalLoanBean.getInstance();
        }
        if (!StringUtils.isEmpty(loanInfo.getBankNum()))
            loanActivity.setNextStepState(1, this);
        else
            loanActivity.setNextStepState(0, this);
    }

    @Override
    public Map getExtraParams() {
        selectionMap.clear();
        selectionMap.put("bankNum", loanInfo.getBankNum());
        return selectionMap;
    }
}
