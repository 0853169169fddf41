/*
 * Collects the applicant's basic loan details on one form step and keeps them in the shared
 * loanInfo object as the user edits. Free-text fields write through TextWatchers. The sex,
 * identity and loan-period rows open one shared option picker. The two city rows launch
 * ChooseCityActivity and receive the choice in onActivityResult. After every change
 * updateSubmitState tells loanActivity whether all nine fields are filled; shouldKeepData
 * validates the values when the user leaves the step, and getExtraParams turns loanInfo into the
 * request map. The label and value arrays must be filled before initListeners runs, because
 * refreshViews and the picker index into them.
 */
package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrevio.citylist.hccitylist.ChooseCityActivity;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.UserLocalLoanBean;
import com.calvivio.cainiaodaikuan.helper.util.KeyboardUtils;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.base.LoanOptionsFragment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * @描述 基本信息
 */
public class BasicLoanFragment extends LoanOptionsFragment {

    /**
     * The row the user last tapped. onActivityResult writes the returned city into it and compares
     * it by reference with workCityText to choose which loanInfo field to set.
     */
    private TextView selectedTextView;

    /**
     * Label arrays are shown in the picker and value arrays are stored in loanInfo. Each pair is
     * parallel, so picker index i shows labels[i] and stores values[i].
     */
    private String[] identityLabels; //身份
    private String[] identityValues;
    private String[] sexLabels; //性别
    private String[] sexValues;
    private String[] loanPeriodLabels; //贷款期限
    private String[] loanPeriodValues;

    private EditText usernameEdit;
    private EditText ageEdit;
    private EditText loanMoneyEdit;
    private EditText identifyNumEdit;

    private View sexLayout;
    private View identityLayout;
    private View loanDateLayout;

    private TextView workCityText;
    private TextView homeCityText;
    private TextView loanDateText;
    private TextView identityText;
    private TextView sexText;

    private com.bigkoo.pickerview.OptionsPickerView pickerView2;

    /**
     * Reused request map. getExtraParams clears and refills it, so every call returns the same
     * instance.
     */
    private HashMap paramMap;

    /**
     * The picker row that opened the shared picker. The selection callback compares it by
     * reference to route the chosen index.
     */
    private View selectedLayout;


    /**
     * Copies loanInfo into the widgets so earlier answers reappear; an empty stored value shows an
     * empty string.
     */
    private void refreshViews() {
        workCityText.setText(StringUtils.isEmpty(loanInfo.getUserWorkCity()) ? "" : loanInfo.getUserWorkCity());
        homeCityText.setText(StringUtils.isEmpty(loanInfo.getUserHomeCity()) ? "" : loanInfo.getUserHomeCity());
        // The stored identity values "1".."4" are one-based relative to identityLabels, so value 1
        // shows identityLabels[0].
        identityText.setText(StringUtils.isEmpty(loanInfo.getUserIdentity()) ? "" : identityLabels[Integer.parseInt(loanInfo.getUserIdentity()) - 1]);
        // Sex values are zero-based, so a stored "1" shows sexLabels[1].
        sexText.setText(StringUtils.isEmpty(loanInfo.getUserSex()) ? "" : sexLabels[Integer.parseInt(loanInfo.getUserSex())]);
        usernameEdit.setText(StringUtils.isEmpty(loanInfo.getUserName()) ? "" : loanInfo.getUserName());
        ageEdit.setText(StringUtils.isEmpty(loanInfo.getUserAge()) ? "" : loanInfo.getUserAge());
        loanMoneyEdit.setText(StringUtils.isEmpty(loanInfo.getUserLoanMoney()) ? "" : loanInfo.getUserLoanMoney());
        identifyNumEdit.setText(StringUtils.isEmpty(loanInfo.getUserIdentifyNum()) ? "" : loanInfo.getUserIdentifyNum());

        // Linear search for the stored period in loanPeriodValues. For example, a stored "6" stops
        // at index 2 and shows loanPeriodLabels[2]. When the stored value is empty, the loop runs
        // to 7, but the ternary below then shows an empty string instead of indexing.
        int index = 0;
        for (String loanperiod : loanPeriodValues
                ) {
            if(loanperiod.equals(loanInfo.getUserLoanDate())){
                break;
            }
            index++;
        }

        loanDateText.setText(StringUtils.isEmpty(loanInfo.getUserLoanDate()) ? "" : loanPeriodLabels[index]);
    }

    /**
     * Builds the one picker shared by the sex, identity and loan-period rows; onClick swaps its
     * items before each show.
     */
    private void initPicker() {
        pickerView2 = new com.bigkoo.pickerview.OptionsPickerView.Builder(activity, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is an index into whatever list onClick last passed to setPicker, so the
                // branch taken must match selectedLayout. The final else covers the loan-period
                // row.
                if (selectedLayout == sexLayout) {
                    sexText.setText(sexLabels[options1]);
                    loanInfo.setUserSex(sexValues[options1]);
                } else if (selectedLayout == identityLayout) {
                    identityText.setText(identityLabels[options1]);
                    loanInfo.setUserIdentity(identityValues[options1]);
                    loanInfo.getUserIdentity();
                } else {
                    loanDateText.setText(loanPeriodLabels[options1]);
                    loanInfo.setUserLoanDate(loanPeriodValues[options1]);
                }

                // Rechecks completion, since a required field may just have been filled.
                updateSubmitState();
            }
        }).setSubmitColor(context.getResources().getColor(R.color.theme_color))
                .setCancelColor(context.getResources().getColor(R.color.color_333333))
                .setTitleBgColor(context.getResources().getColor(R.color.color_f2f2f7))
                .setContentTextSize(17).build();
    }

    /**
     * Each watcher copies the whole text into loanInfo on every edit and rechecks completion, so
     * loanInfo mirrors the fields after each keystroke.
     */
    private void bindTextWatchers() {
        usernameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                loanInfo.setUserName(editable.toString());
                updateSubmitState();
            }
        });
        ageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                loanInfo.setUserAge(editable.toString());
                updateSubmitState();
            }
        });
        loanMoneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                loanInfo.setUserLoanMoney(editable.toString());
                updateSubmitState();
            }
        });
        identifyNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                loanInfo.setUserIdentifyNum(editable.toString());
                updateSubmitState();
            }
        });

        identifyNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                loanInfo.setUserIdentifyNum(editable.toString());
                updateSubmitState();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_loan_logic_basic;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initOptionData() {
        // The order of these arrays defines the stored codes: identity 1 to 4, sex 0 to 1, and
        // loan period as a count of months.
        paramMap = new HashMap<String, String>();
        identityLabels = new String[]{"上班族","公务员/事业单位","自由职业","个体户/企业主"};
        identityValues = new String[]{"1","2","3","4"};
        sexLabels = new String[]{"男","女"};
        sexValues = new String[]{"0","1"};
        loanPeriodLabels = new String[]{"1个月","3个月","6个月","9个月","12个月","24个月","36个月"};
        loanPeriodValues = new String[]{"1","3","6","9","12","24","36"};

    }

    @Override
    protected void initListeners() {
        // The picker is built first because the click handlers wired below show it.
        initPicker();

        usernameEdit = (EditText) rootView.findViewById(R.id.et_username);
        ageEdit = (EditText) rootView.findViewById(R.id.et_userage);
        loanMoneyEdit = (EditText) rootView.findViewById(R.id.et_loanmoney);
        identifyNumEdit = (EditText) rootView.findViewById(R.id.et_identitycard);

        sexLayout = rootView.findViewById(R.id.ll_sex);
        identityLayout = rootView.findViewById(R.id.ll_identity);
        loanDateLayout = rootView.findViewById(R.id.ll_loandate);

        sexLayout.setOnClickListener(this);
        identityLayout.setOnClickListener(this);
        loanDateLayout.setOnClickListener(this);

        rootView.findViewById(R.id.ll_workcity).setOnClickListener(this);
        rootView.findViewById(R.id.ll_homecity).setOnClickListener(this);

        workCityText = (TextView) rootView.findViewById(R.id.tv_workcity);
        homeCityText = (TextView) rootView.findViewById(R.id.tv_homecity);
        loanDateText = (TextView) rootView.findViewById(R.id.tv_loandate);
        identityText = (TextView) rootView.findViewById(R.id.tv_identity);
        sexText = (TextView) rootView.findViewById(R.id.tv_sex);

        // refreshViews runs before bindTextWatchers. This way, filling the EditTexts from loanInfo
        // does not fire watchers that would write the same text back. updateSubmitState then sets
        // the initial next-step state from the restored data.
        refreshViews();
        updateSubmitState();

        bindTextWatchers();
    }

    @Override
    protected void initData() {

    }

    /**
     * Passes 1 to setNextStepState only when all nine required loanInfo fields are non-empty,
     * otherwise 0. loanInfo is taken from UserLocalLoanBean first if it is still null.
     */
    public void updateSubmitState() {
        if (loanInfo == null) {
            loanInfo = UserLocalLoanBean.getInstance();
        }
        if (!StringUtils.isEmpty(loanInfo.getUserName()) && !StringUtils.isEmpty(loanInfo.getUserAge()) && !StringUtils.isEmpty(loanInfo.getUserSex())
                && !StringUtils.isEmpty(loanInfo.getUserIdentity()) && !StringUtils.isEmpty(loanInfo.getUserLoanMoney()) && !StringUtils.isEmpty(loanInfo.getUserLoanDate()) && !StringUtils.isEmpty(loanInfo.getUserWorkCity()) && !StringUtils.isEmpty(loanInfo.getUserHomeCity()) && !StringUtils.isEmpty(loanInfo.getUserIdentifyNum())) {
            loanActivity.setNextStepState(1, this);
        } else {
            loanActivity.setNextStepState(0, this);
        }
    }

    /**
     * Validation run when the user leaves the step. The checks go in order, and the first failure
     * shows a toast and returns false. Age passes from 18 to 60 inclusive, so "17" and "61" fail.
     * The minimum loan amount is 5000 unless identity parses to 0, in which case it is 1000.
     */
    @Override
    public boolean shouldKeepData() {

        if (loanInfo.getUserName().length() <= 1) {
            ToastUtils.show(activity, "请输入正确的姓名");
            return false;
        } else if (!StringUtils.isChinese(loanInfo.getUserName().trim())) {
            ToastUtils.show(activity, "姓名必须为中文");
            return false;
        } else if (Integer.parseInt(loanInfo.getUserAge()) < 18 || Integer.parseInt(loanInfo.getUserAge()) > 60) {
            ToastUtils.show(activity, "年龄必须在 18-60 之间");
            return false;
        } else if (Integer.parseInt(loanInfo.getUserLoanMoney()) < 5000&&Integer.parseInt(loanInfo.getUserIdentity())!=0) {
            ToastUtils.show(activity, "贷款金额必须大于5000");
            return false;
        } else if (Integer.parseInt(loanInfo.getUserLoanMoney()) < 1000&&Integer.parseInt(loanInfo.getUserIdentity())==0) {
            ToastUtils.show(activity, "贷款金额必须大于1000");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Maps loanInfo fields to request keys. Only the name is trimmed; the other values go as
     * stored.
     */
    @Override
    public Map getExtraParams() {
        paramMap.clear();
        paramMap.put("type", loanInfo.getUserIdentity());
        paramMap.put("name", loanInfo.getUserName().trim());
        paramMap.put("loanAmount", loanInfo.getUserLoanMoney());
        paramMap.put("age", loanInfo.getUserAge());
        paramMap.put("sex", loanInfo.getUserSex());
        paramMap.put("loanPeriod", loanInfo.getUserLoanDate());
        paramMap.put("currentCity", loanInfo.getUserWorkCity());
        paramMap.put("familyRegisterCity", loanInfo.getUserHomeCity());
        paramMap.put("idNo", loanInfo.getUserIdentifyNum());

        return paramMap;
    }

    /**
     * Handles the city chooser result. The "city" extra goes into whichever text view onClick
     * remembered; any selectedTextView other than workCityText is stored as the home city.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent means no city came back, so loanInfo and the views stay unchanged.
        if (data != null) {
            String seletedCity = data.getExtras().getString("city");

            selectedTextView.setText(seletedCity);
            if (selectedTextView == workCityText) {
                loanInfo.setUserWorkCity(seletedCity);
            } else {
                loanInfo.setUserHomeCity(seletedCity);
            }

            updateSubmitState();
        }
        // The super call runs whether or not a city came back.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Hides the soft keyboard before a picker or chooser opens, using workCityText only as the
        // view for the call.
        KeyboardUtils.hideKeyboard(workCityText);
        switch (view.getId()) {
            case R.id.ll_workcity:
                selectedTextView = workCityText;
                // Both city rows use request code 991. onActivityResult tells them apart by
                // selectedTextView, not by the code.
                startActivityForResult(new Intent(activity, ChooseCityActivity.class), 991);
                break;
            case R.id.ll_homecity:
                selectedTextView = homeCityText;
                startActivityForResult(new Intent(activity, ChooseCityActivity.class), 991);
                break;
            case R.id.ll_identity:
                selectedLayout = identityLayout;
                selectedTextView = identityText;
                // Reloads the shared picker with this row's labels, so the index returned in the
                // callback refers to identityLabels.
                pickerView2.setPicker(Arrays.asList(identityLabels));
                pickerView2.show();
                break;
            case R.id.ll_sex:
                selectedLayout = sexLayout;
                selectedTextView = sexText;
                pickerView2.setPicker(Arrays.asList(sexLabels));
                pickerView2.show();
                break;
            case R.id.ll_loandate:
                selectedLayout = loanDateLayout;
                selectedTextView = loanDateText;
                pickerView2.setPicker(Arrays.asList(loanPeriodLabels));
                pickerView2.show();
                break;
            default:
                break;
        }
    }
}
