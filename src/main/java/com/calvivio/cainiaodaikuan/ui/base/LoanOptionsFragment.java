/*
 * Holds the picker option arrays, the shared UserLocalLoanBean instance and a ServiceApi for the
 * loan flow step fragments. onCreateView builds the view once: it fetches loanInfo, fills the
 * option arrays, inflates getLayoutId, then calls initViews, initListeners and initData, and it
 * reuses the cached view on later calls. The option arrays and selectionMap are filled only for
 * IdentifyFragment, BankFragment, BusinessLoanFragment and LoanAmountFragment. The owning
 * LoanActivity is injected through setLoanActivity.
 */
package com.calvivio.cainiaodaikuan.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.OptionsPickerView;
import com.project.netmodule.callback.ResponseCallback;
import com.calvivio.cainiaodaikuan.bean.UserLocalLoanBean;
import com.calvivio.cainiaodaikuan.net.ServiceApi;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.BankFragment;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.BusinessLoanFragment;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanActivity;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanAmountFragment;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.IdentifyFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 贷款流程中Fragment的基类，提供选项数据
 */
public abstract class LoanOptionsFragment extends Fragment implements View.OnClickListener, ResponseCallback {
    // 0 1 2
    protected String countOptions[];
    // 0-9
    protected String digitOptions[];
    // 万
    protected String amountWanOptions[];
    // 千
    protected String amountQianOptions[];
    /**
     * Has one entry per ten-thousands option, each a list of the thousands options, which gives a
     * two-level list of ten entries with ten items each.
     */
    protected ArrayList amountChoices;
    // 0-3
    protected String creditLevelOptions[];
    // 0-4
    protected String fiveOptions[];
    // 大一 大二 大三 大四 大五
    protected String gradeOptions[];
    // 1 2 3 4
    protected String rankOptions[];
    // 本科及以上 大专 中专 高中及以下
    protected String degreeOptions[];
    // 统招全日制四年本科 统招全日制五年本科 统招全日制三年大专 其他
    protected String educationOptions[];
    // 0 3
    protected String codeOptionsD[];
    // 0 3
    protected String codeOptionsF[];
    // 0-6
    protected String dayCodeOptions[];
    // 无 有房 有车 有房有车 其他
    protected String assetOptions[];
    // 0 1
    protected String boolCodeOptions[];
    // 0-5
    protected String annualFlowOptions[];
    // 信用卡或贷款的逾期情况
    protected String creditRecordOptions[];
    // 0-4
    protected String codeOptionsK[];
    // 0-4
    protected String compYearOptions[];
    // 有 无
    protected String hasOptions[];
    // 0-3
    protected String codeOptionsJ[];
    // 30万以下 30万 30-50 50-70 70-100 100万以上
    protected String loanAmountOptions[];
    // 1年以下 1年 1-2年 2-3年 3年以上
    protected String employmentYearOptions[];
    // 银行代发，转账工资，现金发放
    protected String incomeTypeOptions[];
    // 年份
    protected String yearLabelOptions[];
    /**
     * Numeric year strings, each at the same index as its label in yearLabelOptions.
     */
    protected String yearValueOptions[];
    // 不足3个月 3-5个月 6-11个月 1年 1-2年 2-3年 3年以上
    protected String workTimeOptions[];
    // 本地社保
    protected String localSocialInsuranceOptions[];
    // 公积金
    protected String housingFundOptions[];
    /**
     * A raw map that initOptionData creates empty for the four option-using subclasses; it stays
     * null for any other subclass.
     */
    protected HashMap selectionMap;

    /**
     * Null until setLoanActivity is called.
     */
    protected LoanActivity loanActivity;
    protected ViewGroup rootView;
    public Context context;
    public Activity activity;
    /**
     * Set in onCreateView from UserLocalLoanBean.getInstance before any subclass hook runs.
     */
    protected UserLocalLoanBean loanInfo;
    protected OptionsPickerView pickerView;
    protected ServiceApi netClient;

    protected abstract void initViews();

    /**
     * 初始化选项数据
     */
    protected void initOptionData() {
        // 只有这几个页面需要选项数据
        if (this instanceof IdentifyFragment || this instanceof BankFragment || this instanceof BusinessLoanFragment
                || this instanceof LoanAmountFragment) {

            // Reached only by the four listed subclasses; for any other subclass this map and
            // every option array below stay null.
            selectionMap = new HashMap();

            countOptions = new String[]{"0", "1", "2"};
            // 万
            amountWanOptions = new String[]{"0万", "1万", "2万", "3万", "4万", "5万", "6万", "7万", "8万", "9万"};
            // 千
            amountQianOptions = new String[]{"0千", "1千", "2千", "3千", "4千", "5千", "6千", "7千", "8千", "9千"};
            // 0-9
            digitOptions = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
            fiveOptions = new String[]{"0", "1", "2", "3", "4"};
            // 0-3
            creditLevelOptions = new String[]{"0", "1", "2", "3"};
            // 1 2 3 4
            rankOptions = new String[]{"1", "2", "3", "4"};
            // 本地社保
            localSocialInsuranceOptions = new String[]{"否,无本地社保", "是,有本地社保"};
            // 本地公积金
            housingFundOptions = new String[]{"否,无本地公积金", "是,有本地公积金"};
            // 不足3个月 3-5个月 6-11个月 1年 1-2年 2-3年 3年以上
            workTimeOptions = new String[]{"不足3个月", "3-5个月", "6-11个月", "1年", "1-2年", "2-3年", "3年以上"};
            // 0 3
            codeOptionsF = new String[]{"0", "3"};
            // Holds the same two values as codeOptionsF, but as a separate array.
            codeOptionsD = new String[]{"0", "3"};
            // 0-6
            dayCodeOptions = new String[]{"0", "1", "2", "3", "4", "5", "6"};
            // 30万以下 30万 30-50 50-70 70-100 100万以上
            loanAmountOptions = new String[]{"30万以下", "30万", "30-50万", "50-70万", "70-100万", "100万以上"};
            // 有 无
            hasOptions = new String[]{"有", "无"};
            // 1年以下 1年 1-2年 2-3年 3年以上
            employmentYearOptions = new String[]{"1年以下", "1年", "1-2年", "2-3年", "3年以上"};
            // 0-5
            annualFlowOptions = new String[]{"0", "1", "2", "3", "4", "5"};
            // 0 1
            boolCodeOptions = new String[]{"0", "1"};
            // 0-4
            compYearOptions = new String[]{"0", "1", "2", "3", "4"};
            // 统招全日制四年本科 统招全日制五年本科 统招全日制三年大专 其他
            educationOptions = new String[]{"统招全日制四年本科", "统招全日制五年本科", "统招全日制三年大专", "其他"};
            // 大一 大二 大三 大四 大五
            gradeOptions = new String[]{"大一", "大二", "大三", "大四", "大五"};

            // 0-3
            codeOptionsJ = new String[]{"0", "1", "2", "3"};
            // 0-4
            codeOptionsK = new String[]{"0", "1", "2", "3", "4"};

            amountChoices = new ArrayList();
            // Only the length of amountWanOptions matters here: ten iterations add ten lists.
            // Arrays.asList returns a fixed-size view backed by amountQianOptions, so all ten
            // entries share that one array.
            for (String key : amountWanOptions) {
                amountChoices.add(Arrays.asList(amountQianOptions));
            }

            // 银行代发 转账工资 现金发放
            incomeTypeOptions = new String[]{"银行代发", "转账工资", "现金发放"};
            // 无 有房 有车 有房有车 其他
            assetOptions = new String[]{"无", "有房", "有车", "有房有车", "其他"};
            creditRecordOptions = new String[]{"无信用卡或贷款", "有信用卡或贷款,无逾期", "一年内逾期小于3次且小于90天", "一年内逾期超过3次或超过90天"};
            // 本科及以上 大专 中专 高中及以下
            degreeOptions = new String[]{"本科及以上", "大专", "中专", "高中及以下"};

            // 近10年的年份
            yearLabelOptions = new String[11];
            yearValueOptions = new String[11];
            // Builds 11 entries for the current year Y. Index 0 gets the label Y-10 with the
            // "before" suffix, and indexes 1 to 10 get Y-9 through Y with the year suffix. The
            // values run from Y-10 to Y. Evaluation goes left to right, so getCurrentYear() - 10 +
            // index is added as numbers before the suffix is appended.
            for (int index = 0; index <= 10; index++) {
                if (index == 0) {
                    yearLabelOptions[index] = getCurrentYear() - 10 + index + "年以前";
                } else {
                    yearLabelOptions[index] = getCurrentYear() - 10 + index + "年";
                }
                // The parentheses make the sum numeric before the empty string turns it into text.
                yearValueOptions[index] = "" + (getCurrentYear() - 10 + index);
            }
        }
    }

    /**
     * Returns the year field of a new Calendar in the default time zone; the string round trip
     * yields the same int.
     */
    public int getCurrentYear() {
        Calendar c = Calendar.getInstance();
        return Integer.parseInt(String.valueOf(c.get(Calendar.YEAR)));
    }

    /**
     * Returns true in this class; it is public and not final, so subclasses can override it.
     */
    public boolean shouldKeepData() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRequestSuccess(String url, JSONObject responseData) {

    }

    @Override
    public void onRequestFailure(String url, JSONObject responseData, String errorMsg) {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e("Fragment", "create");
        super.onCreate(savedInstanceState);
        // activity and context are captured once here, so they refer to the host the fragment had
        // at creation.
        activity = getActivity();
        this.context = this.activity;
        netClient = new ServiceApi(this, activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("Fragment", "onCreateView");
        // Runs on the first call only. loanInfo is fetched before initOptionData and inflation,
        // and initViews runs before initData, so initData can fill views that initViews has
        // already found.
        if (rootView == null) {
            loanInfo = UserLocalLoanBean.getInstance();
            initOptionData();
            rootView = (ViewGroup) inflater.inflate(getLayoutId(), null);
            initViews();
            initListeners();
            initData();
        }
        // 因为共用同一个View，所以中间需要移除，否则会报即已经有了parent
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // On later calls the cached view may still belong to the previous container, and detaching
        // it lets the framework attach it again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 添加监听器
     */
    protected abstract void initListeners();

    /**
     * 返回ContentViewID
     */
    protected abstract int getLayoutId();

    /**
     * 获取LoanActivity的引用
     *
     * @param loanActivity
     */
    public void setLoanActivity(LoanActivity loanActivity) {
        this.loanActivity = loanActivity;
    }

    /**
     * Returns null by default, so callers must allow for null from any subclass that does not
     * override it.
     */
    public Map getExtraParams() {
        return null;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
