/*
 * Shows one loan product's details, its comments and a list of recommended products, and lets the
 * user try an amount and a term before applying. initParams reads the intent extras, initViews
 * binds views and listeners, and initListeners sends the detail and recommendation requests.
 * onRequestSuccess then stores the detail JSON, binds it through bindDetail, requests the comments
 * and hands the detail to the shared ProductDetailManager. The amount field, the term picker and
 * updateTotalPay share loanAmount, loanTerm and the scope lists that bindDetail fills, so the
 * calculator only works once the detail has arrived. The apply button sends a logged-in user to a
 * web or native loan screen and reports the click first.
 */
package com.calvivio.cainiaodaikuan.ui.activity.productdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.example.hc.rating.Star;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.bean.CommentBean;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.helper.ScreenUtils;
import com.calvivio.cainiaodaikuan.helper.RotationAnimator;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.ui.activity.CommentActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MyNewLoginActivity;
import com.calvivio.cainiaodaikuan.ui.activity.RecommentActivity;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewHuanQiuActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.dialog.DialogManager;
import com.calvivio.cainiaodaikuan.view.scrollView.ObservableScrollView;
import com.calvivio.cainiaodaikuan.view.transform.RoundedCornersTransformation;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network results arrive through onRequestSuccess and onRequestFailure, dispatched by request tag.
 * Clicks from the views registered with this activity arrive in onClick and are dispatched by view
 * id.
 */
@SuppressLint("WrongConstant")
public class ProductDetailActivity extends BaseActivity {

    private ObservableScrollView scrollView;
    private View emptyView, moreView, titleBackground, topView, commentDivider;
    private TextView explainText, rangeTitle, timesTitle, replyNumText, rateText,
            percentText, conditionText, totalPayText, timesInput, loanTimeText,
            emptyText, refreshText, startText, starText, emptyCommentText,
            loanTimeUnitText;
    private Star starView;
    private EditText loanAmountInput;
    private LinearLayout productsContainer, commentsContainer,
            recommendContainer;
    private FlexboxLayout labelsLayout;
    private FrameLayout startFrame;
    private ImageView monthSelectorIcon, loadingImage, noNetImage;
    /**
     * loanAmount starts empty and then holds the last accepted amount text, which the amount
     * watcher restores when an entry exceeds the maximum. labels keeps the detail's tag array so
     * it can be passed to the more-comments screen.
     */
    private String title, productName, productId, jsCode, eventName,
            loanAmount = "", loanTerm, bannerJson, totalPayValue,
            labels[];
    private float starPoints;
    /**
     * Both lists are null until bindDetail fills them from comma-separated strings. The first
     * amount entry serves as the minimum in the touch check, the last as the maximum in the text
     * watcher, and the period list feeds the picker.
     */
    private List<String> loanScopeList, loanPeriodList;
    private OptionsPickerView timePicker;

    private ProductDetailManager detailHelper;
    private JSONObject productJson;
    private ArrayList<CommentBean> comments;
    private LoadingDialog loadingDialog;
    private RequestManager imageLoader;
    /**
     * Measured lazily on the first scroll as content height minus screen height; 0 means it has
     * not been measured yet.
     */
    private int scrollRange = 0;
    /**
     * Becomes true when the picker is opened from a click; only then do picker selections
     * overwrite loanTerm.
     */
    private boolean pickerOpened;
    /**
     * Last computed repayment total, kept alongside the formatted text in totalPayValue.
     */
    double totalPay;

    /**
     * Static helper the amount watcher calls to signal an over-limit entry; it looks up the
     * vibrator service from whatever context it is given.
     */
    public static void vibrate(Context con) {
        Vibrator vib = (Vibrator) con
                .getSystemService(con.VIBRATOR_SERVICE);
        vib.vibrate(300); // 震动300ms
    }

    /**
     * Maps the source event name passed in the extras to the name reported when the user applies.
     * The three known click sources get their own apply names; push clicks and any other value get
     * an empty name. If the extra is missing or empty, eventName stays null.
     */
    private void readEventName(Bundle bundle) {
        String tempEventName = bundle.getString("eventName");
        if (!StringUtils.isEmpty(tempEventName)) {
            eventName = tempEventName;
            if ("产品点击".equals(tempEventName)) {
                eventName = "产品立即申请";
            } else if ("弹窗点击".equals(tempEventName)) {
                eventName = "弹窗立即申请";
            } else if ("banner点击".equals(tempEventName)) {
                eventName = "banner立即申请";
            } else if ("推送产品点击".equals(tempEventName)) {
                eventName = "";
            } else {
                eventName = "";
            }
        }
    }

    /**
     * Reports a product click under the tag user/addEvent, using the local title whenever the
     * server-side product name is empty. The response for that tag is ignored in both request
     * callbacks.
     */
    private void trackClick(String remoteProductName, String localProductName, String key, String eventName) {
        if (StringUtils.isEmpty(remoteProductName)) {
            remoteProductName = localProductName;
        }
        netClient.reportEvent("user/addEvent", "点击", "产品点击", "" + remoteProductName, eventName, key);
    }

    /**
     * 更新产品试算结果
     *
     * @param rateType 利率类型：0 日利率，1 月利率，其他为年利率
     */
    private void updateTotalPay(int rateType) {

        // Both values start at 0, so a term or amount that fails to parse leaves a zero factor.
        // For example, amount 1000, rate 0.05 and term 30 give 1000 × 0.0005 × 30 = 15.00.
        int termValue = 0;
        int loanValue = 0;

        try {
            termValue = Integer.parseInt(loanTerm);
            loanValue = Integer.parseInt(loanAmount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each rate type uses the same amount × rate% × term product; the branches differ only in
        // the unit label they set (day, month or year).
        switch (rateType) {
            case 0: // 日利率显示
                loanTimeUnitText.setText("天");
                if (termValue <= 30) {
                    totalPay = loanValue * (productJson.optDouble("rate") / 100)
                            * termValue;
                    totalPayValue = String.format("%.2f", totalPay);
                    totalPayText.setText(totalPayValue);
                } else {
                    totalPay = loanValue * (productJson.optDouble("rate") / 100)
                            * termValue;
                    totalPayValue = String.format("%.2f", totalPay);
                    totalPayText.setText(totalPayValue);
                }
                break;
            case 1: // 月利率
                loanTimeUnitText.setText("月");
                totalPay = loanValue * (productJson.optDouble("rate") / 100)
                        * termValue;
                totalPayValue = String.format("%.2f", totalPay);
                totalPayText.setText(totalPayValue);
                break;
            default: // 年利率
                loanTimeUnitText.setText("年");
                totalPay = loanValue * (productJson.optDouble("rate") / 100)
                        * termValue;
                totalPayValue = String.format("%.2f", totalPay);
                totalPayText.setText(totalPayValue);
                break;
        }
        // optDouble returns NaN when rate is missing, and NaN × 0 stays NaN, so this forces the
        // field to 0 for a zero term. The text already set above is left as it is.
        if (termValue == 0) {
            totalPay = 0;
        }

    }

    // 绑定视图
    private void bindViews() {
        // 绑定ScrollView
        scrollView = (ObservableScrollView) findViewById(R.id.sv_scroll_view);
        // Fades the top view and title background in as the user scrolls down.
        scrollView
                .setScrollViewListener(new ObservableScrollView.ScrollViewListener() {

                    @Override
                    public void onScrollChanged(ObservableScrollView scrollView,
                                                 int x, int y, int oldx, int oldy) {
                        // Measured on the first scroll because the child's height is not known
                        // while views are only being bound; it is recomputed on later scrolls for
                        // as long as it stays 0.
                        if (scrollRange == 0) {
                            scrollRange = ProductDetailActivity.this.scrollView
                                    .getChildAt(0)
                                    .getHeight()
                                    - ScreenUtils.getScreenHeight();
                        }

                        float scrollY = y;
                        // Full opacity is reached after scrolling a fifth of the range. With a
                        // range of 2000 px, y = 100 gives 0.25 and y = 400 or more gives 1.
                        float alpha = (scrollY * 1.0f) / (scrollRange * 0.2f);
                        if (alpha > 1) {
                            alpha = 1;
                        }
                        topView.setAlpha(alpha);
                        titleBackground.setAlpha(alpha);

                    }
                });
        // A touch on the scroll area takes focus from the amount field, hides the keyboard and
        // checks the amount against the minimum.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scrollView.requestFocus();
                // 失去焦点隐藏键盘
                InputMethodManager imm = (InputMethodManager) ProductDetailActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
                // Before the detail is bound, loanScopeList is null; the caught exception leaves
                // minNum at 0, so nothing is reset.
                int minNum = 0;
                try {
                    minNum = Integer.parseInt(loanScopeList.get(0));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int loanAmountNum = 0;
                String loanAmount = loanAmountInput.getText().toString().trim();
                try {
                    loanAmountNum = Integer.parseInt(loanAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An amount below the first scope entry, including an empty field (parsed as 0),
                // is replaced by the last scope entry. With scopes 500,…,5000, typing 300 resets
                // the field to 5000, which in turn fires the text watcher.
                if (loanAmountNum < minNum) {
                    ToastUtils.show(MyApplication.getContext(), "金额不在可借范围内，已重置");
                    loanAmountInput.setText(loanScopeList.get(loanScopeList.size() - 1));
                }
                // Returning false lets the scroll view still handle the touch normally.
                return false;
            }
        });

        loanTimeUnitText = (TextView) findViewById(R.id.tv_loan_time_unit);
        // 评论条数
        replyNumText = (TextView) findViewById(R.id.tv_replaynum);
        // 期限范围标题
        timesTitle = (TextView) findViewById(R.id.tv_times_title);
        // 参考XX利率标题
        percentText = (TextView) findViewById(R.id.tv_persent);
        // 额度范围
        rangeTitle = (TextView) findViewById(R.id.tv_range_title);
        // 参考利率
        rateText = (TextView) findViewById(R.id.tv_persent_title);
        // 申请条件
        conditionText = (TextView) findViewById(R.id.tv_condition);
        // 产品信息
        explainText = (TextView) findViewById(R.id.tv_comment);
        // 期数
        timesInput = (TextView) findViewById(R.id.tv_times_input);
        // 放款时间
        loanTimeText = (TextView) findViewById(R.id.tv_loan_time);
        // 标签
        labelsLayout = (FlexboxLayout) findViewById(R.id.flex_ll);
        // 还款总额
        totalPayText = (TextView) findViewById(R.id.tv_loan_total_pay);
        // 借款金额
        loanAmountInput = (EditText) findViewById(R.id.et_loanmoney_input);
        // 评论
        commentsContainer = (LinearLayout) findViewById(R.id.ll_comments);
        recommendContainer = (LinearLayout) findViewById(R.id.ll_commentProducts);
        commentDivider = findViewById(R.id.comment_divider_line);
        // 星级
        starText = (TextView) findViewById(R.id.tv_star);
        // 推荐产品列表
        productsContainer = (LinearLayout) findViewById(R.id.ll_product_command);

        // 借款期数选择箭头
        monthSelectorIcon = (ImageView) findViewById(R.id.iv_loan_month_selector);

        // These clicks are handled in onClick below, which switches on the view id.
        findViewById(R.id.rl_loan_time).setOnClickListener(this);
        findViewById(R.id.ll_set_pay_cycle).setOnClickListener(this);
        timesInput.setOnClickListener(this);

        // 绑定借款金额的edittext的事件
        loanAmountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The maximum is the last scope entry; if the scopes are not yet loaded or that
                // entry is not a number, the maximum stays 0.
                int loanScopeMax = 0;
                try {
                    loanScopeMax = Integer.parseInt(loanScopeList
                            .get(loanScopeList.size() - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String temp = s.toString();
                // An empty field or a bare "0" shows the placeholder, and loanAmount is left
                // unchanged.
                if (temp.equals("") || temp.equals("0")) {
                    totalPayText.setText("----");
                } else {
                    int loanNum = 0;
                    try {
                        loanNum = Integer.parseInt(temp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // An entry over the maximum vibrates, shows a toast and restores the previous
                    // accepted text. Calling setText re-enters this watcher with that older value,
                    // which then takes the accepted branch.
                    if (loanNum > loanScopeMax) {
                        vibrate(MyApplication.getContext());
                        ToastUtils.show(MyApplication.getContext(), "该产品借款不得多于" + loanScopeMax);
                        loanAmountInput.setText(loanAmount);
                        loanAmountInput.setSelection(loanAmount.length());
                    } else {
                        // Only amounts within the maximum become loanAmount, so loanAmount always
                        // holds the last value that passed this check.
                        loanAmount = temp;
                        updateTotalPay(productJson.optInt("rateType"));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 初始化借款期数选择器
        timePicker = new OptionsPickerView.Builder(activity,
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3,
                                                View v) {
                        // The flag is set only when onClick opens the picker. The total is
                        // recomputed on every selection either way.
                        if (pickerOpened) {
                            loanTerm = loanPeriodList.get(options1);
                            timesInput.setText(loanTerm);
                        }
                        updateTotalPay(productJson.optInt("rateType"));
                    }
                }).setSubmitColor(context.getResources().getColor(R.color.theme_color))
                .setCancelColor(context.getResources().getColor(R.color.color_333333))
                .setTitleBgColor(context.getResources().getColor(R.color.color_f2f2f7))
                .setContentTextSize(17).build();
        // Closing the picker rotates the arrow back from -180 to 0, reversing the rotation applied
        // when onClick opens it.
        timePicker.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(Object o) {
                RotationAnimator.animateRotation(monthSelectorIcon, -180,
                        0);
            }
        });
    }

    // 绑定评论列表为空时的view
    private void bindEmptyViews() {
        // moreView opens the comments list through onClick; emptyCommentText is hidden by each
        // comment response.
        emptyCommentText = (TextView) findViewById(R.id.tv_nocomment);
        moreView = findViewById(R.id.ll_getmore);
        moreView.setOnClickListener(this);
    }

    /**
     * Opens the native loan screen with identifier 0 and closes this detail screen.
     */
    private void openLoanActivity() {

        Bundle bundle = new Bundle();
        bundle.putInt("idenfity", 0);

        Intent intent = new Intent(activity, LoanActivity.class);
        intent.putExtras(bundle);

        activity.startActivity(intent);
        finish();
    }

    /**
     * Logs an analytics event keyed by the product's key, then opens a web screen with the product
     * URL, the tried amount and term, the injected JS code and any banner JSON. This detail screen
     * is then closed.
     */
    private void openWebActivity() {
        MobclickAgent.onEvent(activity, productJson.optString("key"));
        String url = productJson.optString("url");
        Intent intent;
        // One specific product name is routed to its own web activity; every other product uses
        // the general one.
        if ("环球黑卡".equals(productJson.optString("productName"))) {
            intent = new Intent(activity, WebviewHuanQiuActivity.class);
        } else {
            intent = new Intent(activity, WebviewActivity.class);
        }
        Bundle bundle = new Bundle();
        bundle.putString("loanLimit", loanAmount);
        bundle.putString("loanTerm", loanTerm);
        bundle.putString("id", productJson.optString("id"));
        bundle.putString("webUrl", url);
        bundle.putString("webTitle", productJson.optString("tittle"));
        bundle.putString("jsCode", jsCode);
        bundle.putString("bannerJson", bannerJson);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        finish();
    }

    /**
     * Shows the loan-time hint dialog through the shared DialogManager, which must be initialized
     * with this activity before showLayout. The confirm button only dismisses it.
     */
    private void showHitDialog() {
        // 弹框初始化
        final DialogManager dialog = DialogManager.getInstance();
        dialog.init(activity);
        dialog.showLayout(R.layout.product_detail_hit_dialog,
                287, 157, new DialogManager.ViewCallback() {
                    @Override
                    public void onViewReady(View view) {

                        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                });
    }

    /**
     * Builds one row of the recommended-products list: title, slogan, apply count, formatted
     * amount range, rate, payout time, icon and optional tag. Tapping the row opens another detail
     * screen for that product.
     */
    protected View buildRecommendItem(final ProduceBean produce, int position) {
        View itemView = View.inflate(MyApplication.getContext(),
                R.layout.item_lv_mainfg_recomand, null);
        TextView tittleTv = (TextView) itemView.findViewById(R.id.tv_title);
        TextView sloganTv = (TextView) itemView.findViewById(R.id.tv_slogan);
        TextView numstartTv = (TextView) itemView
                .findViewById(R.id.tv_num_start);
        TextView arrangeTv = (TextView) itemView.findViewById(R.id.tv_arrange);
        TextView interTv = (TextView) itemView
                .findViewById(R.id.tv_interest_num);
        TextView termTv = (TextView) itemView.findViewById(R.id.tv_term);
        ImageView img = (ImageView) itemView.findViewById(R.id.img);

        TextView tvNewEnter = (TextView) itemView
                .findViewById(R.id.tv_new_enter);

        String tittle = produce.getTittle();
        String des = produce.getDescription();

        // While mainSwitchStudentLoan is 0, "学生" is removed from the title and description.
        if (tittle.contains("学生") && (AppInfo.mainSwitchStudentLoan == 0
                || AppInfo.mainSwitchStudentLoan == 0)) {
            tittle = tittle.replace("学生", "");
            des = des.replace("学生", "");
        }

        tittleTv.setText(tittle);
        sloganTv.setText(des);
        numstartTv.setText(produce.getApplyNum() + "");
        // tempArrange stays empty when the scope contains neither "-" nor "~". If it contains
        // both, the two loops below append one after the other.
        String tempArrange = "";
        String arrangeStr = produce.getLoanScope();
        if (arrangeStr.contains("-")) {
            String PriceStrings[] = arrangeStr.split("-");

            for (int i = 0; i < PriceStrings.length; i++) {
                try {
                    int price = 0;
                    try {
                        price = Integer.parseInt(PriceStrings[i]);
                    } catch (Exception e0) {
                        e0.printStackTrace();
                    }

                    // Values of 10000 or more are written in 万 and 千 units. For example,
                    // "5000-25000" becomes "5000-2万5千" and "10000-50000" becomes "1万-5万". Integer
                    // division drops hundreds, so 12500 shows as "1万2千".
                    if (price >= 10000) {
                        if ((price % 10000) == 0) {
                            if (i == 0) {
                                tempArrange = tempArrange + price / 10000 + "万";
                            } else {
                                tempArrange = tempArrange + "-" + price / 10000
                                        + "万";
                            }
                        } else {
                            if (i == 0) {
                                tempArrange = tempArrange + price / 10000 + "万"
                                        + (price % 10000) / 1000 + "千";
                            } else {
                                tempArrange = tempArrange + "-" + price / 10000
                                        + "万" + (price % 10000) / 1000 + "千";
                            }
                        }
                    } else {
                        if (i == 0) {
                            tempArrange = tempArrange + PriceStrings[i];
                        } else {
                            tempArrange = tempArrange + "-" + PriceStrings[i];
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (i == 0) {
                        tempArrange = tempArrange + PriceStrings[i];
                    } else {
                        tempArrange = tempArrange + "-" + PriceStrings[i];
                    }
                }
            }
        }

        // Same formatting as above, for ranges written with "~" as the separator.
        if (arrangeStr.contains("~")) {
            String PriceStrings[] = arrangeStr.split("~");

            for (int i = 0; i < PriceStrings.length; i++) {
                try {
                    int price = 0;
                    try {
                        price = Integer.parseInt(PriceStrings[i]);
                    } catch (Exception e0) {
                        e0.printStackTrace();
                    }
                    if (price >= 10000) {
                        if ((price % 10000) == 0) {
                            if (i == 0) {
                                tempArrange = tempArrange + price / 10000 + "万";
                            } else {
                                tempArrange = tempArrange + "~" + price / 10000
                                        + "万";
                            }
                        } else {
                            if (i == 0) {
                                tempArrange = tempArrange + price / 10000 + "万"
                                        + (price % 10000) / 1000 + "千";
                            } else {
                                tempArrange = tempArrange + "~" + price / 10000
                                        + "万" + (price % 10000) / 1000 + "千";
                            }
                        }
                    } else {
                        if (i == 0) {
                            tempArrange = tempArrange + PriceStrings[i];
                        } else {
                            tempArrange = tempArrange + "~" + PriceStrings[i];
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (i == 0) {
                        tempArrange = tempArrange + PriceStrings[i];
                    } else {
                        tempArrange = tempArrange + "~" + PriceStrings[i];
                    }
                }
            }
        }

        arrangeTv.setText(tempArrange);
        interTv.setText(produce.getRate());
        // A payout time ending in minutes or hours has that unit stripped and shown in the
        // separate unit view; for example, "30分钟" shows "30" plus the unit. For any other text the
        // unit view is hidden.
        String termStr = produce.getObtainTime();
        if (termStr.contains("分钟")) {
            termStr = termStr.replace("分钟", "");
            itemView.findViewById(R.id.tv_term_title).setVisibility(
                    View.VISIBLE);
            ((TextView) itemView.findViewById(R.id.tv_term_title))
                    .setText("分钟");
        } else if (termStr.contains("小时")) {
            termStr = termStr.replace("小时", "");
            itemView.findViewById(R.id.tv_term_title).setVisibility(
                    View.VISIBLE);
            ((TextView) itemView.findViewById(R.id.tv_term_title))
                    .setText("小时");
        } else {
            itemView.findViewById(R.id.tv_term_title).setVisibility(View.GONE);
        }
        termTv.setText(termStr);
        // Glide loads the icon with rounded corners and shows the empty-image placeholder until
        // the load finishes.
        imageLoader.load(produce.getIcon())
                .placeholder(R.mipmap.empty_img)
                .transform(new RoundedCornersTransformation(context, 5))
                .into(img);
        View divider_line = itemView.findViewById(R.id.line);
        // The first row hides its divider with INVISIBLE rather than GONE, so the row keeps the
        // same height.
        if (position == 0) {
            divider_line.setVisibility(View.INVISIBLE);
        } else {
            divider_line.setVisibility(View.VISIBLE);
        }
        // The tag badge appears only for a non-null, non-empty tag.
        String enterCotent = produce.getTag();
        if (enterCotent != null && !enterCotent.equals("")) {
            tvNewEnter.setVisibility(View.VISIBLE);
            tvNewEnter.setText(enterCotent);
        } else {
            tvNewEnter.setVisibility(View.GONE);
        }

        // A logged-out user is sent to login without any click being reported.
        itemView.findViewById(R.id.re_item).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 用户没有登录直接跳转到登陆界面
                        if (StringUtils.isEmpty(UserSession.token)) {
                            Intent loginIntent = new Intent(activity, MyNewLoginActivity.class);
                            activity.startActivity(loginIntent);
                        } else {
                            // The new screen receives the event name "产品点击", which its
                            // readEventName maps to the product apply event name.
                            trackClick(produce.getProductName(), produce.getTittle(), produce.getKey(), "产品点击");
                            Intent loanIntent = new Intent(activity,
                                    ProductDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("eventName", "产品点击");
                            bundle.putString("id", produce.getId());
                            bundle.putString("productName",
                                    produce.getProductName());
                            bundle.putString("tittle", produce.getTittle());
                            loanIntent.putExtras(bundle);
                            activity.startActivity(loanIntent);
                        }
                    }
                });
        return itemView;
    }

    @Override
    public void onRequestSuccess(String tag, JSONObject respObj) {
        // Event-report responses need no handling.
        if ("user/addEvent".equals(tag)) {

        } else if ("user/getLoanPlatformComments".equals(tag)) {
            // Comment responses carry a totalRecords count and a records array, which Gson parses
            // into CommentBean objects.
            JSONObject jsonObj = respObj.optJSONObject("data");
            int num = jsonObj.optInt("totalRecords");
            JSONArray array = jsonObj.optJSONArray("records");
            Type type = new TypeToken<ArrayList<CommentBean>>() {
            }.getType();
            comments = gson.fromJson(array.toString(), type);
            // When there are comments, the container is cleared and rebuilt; at most two rows are
            // added.
            if (comments.size() != 0) {
                commentDivider.setVisibility(View.VISIBLE);
                commentsContainer.removeAllViews();
                for (CommentBean comment : comments) {
                    View view = View.inflate(MyApplication.getContext(),
                            R.layout.item_recomment, null);
                    // Keeps the first three and the last four characters of the mobile number and
                    // masks the rest with four asterisks.
                    String phoneNum = comment.getMobileNo();
                    ((TextView) view.findViewById(R.id.tv_phone)).setText(phoneNum
                            .substring(0, 3)
                            + "****"
                            + phoneNum.substring(phoneNum.length() - 4,
                            phoneNum.length()));
                    // Only the part of the timestamp before the first space is shown.
                    String dateTime = comment.getDateTime();
                    ((TextView) view.findViewById(R.id.tv_loandate))
                            .setText(dateTime.substring(0,
                                    dateTime.indexOf(" ")));
                    Star star = (Star) view.findViewById(R.id.star);
                    star.setTouchable(false);
                    // Star points are stored in tenths, so 45 gives a mark of 4.5.
                    star.setMark(comment.getStarPoints() / 10.0f);
                    FlexboxLayout labels = (FlexboxLayout) view
                            .findViewById(R.id.flex_ll);
                    labels.removeAllViews();
                    // Labels are newline-stripped and split on commas; each label text is set on
                    // both text views of its item.
                    for (String label : comment.getLabels()
                            .replace("\n", "").split(",")) {
                        View label_item = View.inflate(context,
                                R.layout.item_recomend_themecolor,
                                null);
                        TextView labels_watcher_tv = (TextView) label_item
                                .findViewById(R.id.tv_labes_watcher);
                        TextView labels_res_tv = (TextView) label_item
                                .findViewById(R.id.tv_labes);
                        labels_watcher_tv.setText(label);
                        labels_res_tv.setText(label);
                        labels.addView(label_item);
                    }
                    ((TextView) view.findViewById(R.id.tv_coment))
                            .setText(comment.getContent());
                    commentsContainer.addView(view);
                    // 最多显示两条评论
                    if (commentsContainer.getChildCount() >= 2) {
                        break;
                    }
                }
            } else {
                // With no comments the more link, empty text and divider are hidden. The container
                // is not cleared on this path, so any view already at index 0 is made to open the
                // comments screen for result.
                moreView.setVisibility(View.GONE);
                emptyCommentText.setVisibility(View.GONE);
                commentDivider.setVisibility(View.GONE);
                View childView = commentsContainer.getChildAt(0);
                if (childView != null) {
                    final String loanPlatformId = productJson.optString("id");
                    childView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(ProductDetailActivity.this.activity, CommentActivity.class);
                            Bundle bundle = new Bundle();


                            bundle.putString("productName", productName);
                            bundle.putString("loanPlatformId", loanPlatformId);
                            bundle.putInt("itemPosition", 0);

                            intent.putExtras(bundle);
                            ProductDetailActivity.this.activity
                                    .startActivityForResult(intent,
                                            991);
                        }
                    });

                }
            }

            // These updates run whether or not the record list was empty.
            replyNumText.setText("(" + num + ")");
            if (num == 0) {
                starView.setMark(0);
                starText.setText("0星");

            } else {
                starView.setMark(starPoints / 10.0F);
                // Rounds half up to whole stars: 45 points gives 4.5 + 0.5 = 5, and 44 points
                // gives 4.
                int totalNum = (int) (starPoints / 10f + 0.5);
                starText.setText(totalNum + "星");
            }

            // With a positive count the more link appears; the empty text is hidden in both cases.
            if (num > 0) {
                moreView.setVisibility(View.VISIBLE);
                emptyCommentText.setVisibility(View.GONE);
            } else {
                moreView.setVisibility(View.GONE);
                emptyCommentText.setVisibility(View.GONE);
            }

            // The product's tag row is hidden when nobody has commented.
            if (num == 0) {
                labelsLayout.setVisibility(View.GONE);
            } else {
                labelsLayout.setVisibility(View.VISIBLE);
            }

            // INVISIBLE hides the loading overlay but keeps its space; it stays enabled so a later
            // tap can retry.
            emptyView.setVisibility(View.INVISIBLE);
            emptyView.setEnabled(true);
        } else if ("user/getLoanPlatformsByTuijian".equals(tag)) {
            // Recommendations arrive under data.records and are parsed into ProduceBean objects.
            JSONObject contentObj = respObj.optJSONObject("data");
            JSONArray array = contentObj.optJSONArray("records");
            Type type = new TypeToken<ArrayList<ProduceBean>>() {
            }.getType();
            ArrayList<ProduceBean> products = gson.fromJson(array.toString(),
                    type);

            // A non-empty list replaces all existing rows; an empty list hides the whole
            // container.
            if (products.size() > 0) {
                productsContainer.removeAllViews();
                for (int i = 0; i < products.size(); i++) {
                    final ProduceBean product = products.get(i);
                    View item = buildRecommendItem(product, i);
                    productsContainer.addView(item);
                }
            } else {
                productsContainer.setVisibility(View.GONE);
            }

        } else if (ApiConfig.PRODUCT_DETAIL.equals(tag)
                || ApiConfig.BANNER_PRODUCT_DETAIL.equals(tag)) { // 加载产品详情
            // Both detail endpoints share this path; the request made depends on whether
            // bannerJson was passed in.
            productJson = respObj.optJSONObject("data");
            if (productJson == null) {
                // A response without data shows the error state and leaves the overlay enabled, so
                // a tap re-runs initListeners.
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText("加载失败,服务器异常!");
                refreshText.setVisibility(View.VISIBLE);
                emptyView.setEnabled(true);
            } else {
                // Comments are requested only after the detail arrives. The detail must be set
                // before bindDetail reads it.
                netClient.getComments("user/getLoanPlatformComments", UserSession.token,
                        "1", "2", productName);
                bindDetail();
                // 处理数据
                detailHelper.init(this, productJson,
                        loadingDialog, netClient);
            }
        }
    }

    /**
     * The overlay is enabled on every failure so that a tap can retry through initListeners.
     */
    @Override
    public void onRequestFailure(String tag, JSONObject respObj, String errorMsg) {
        emptyView.setEnabled(true);
        if ("user/addEvent".equals(tag)) {

        } else if ("user/getLoanPlatformComments".equals(tag)) {
            // The detail is already shown, so the overlay goes as on a successful comment load.
            emptyView.setVisibility(View.INVISIBLE);
        } else if ("user/getLoanPlatformsByTuijian".equals(tag)) {

        } else if (ApiConfig.PRODUCT_DETAIL.equals(tag)
                || ApiConfig.BANNER_PRODUCT_DETAIL.equals(tag)) { // 加载产品
            // For a failed detail load, the loading image is swapped for the no-network image and
            // the refresh hint is shown.
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("加载失败,请检查网络状态!");
            refreshText.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            noNetImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * requestWindowFeature throws if the content has already been set. The empty catch then skips
     * the translucent status flag as well.
     */
    @Override
    protected void applyStatusBarStyle(boolean isTranslucentStatus) {
        if (isTranslucentStatus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected int getLayoutId() {
        // Layout resource used by BaseActivity for this screen.
        return R.layout.ac_producedetailnew;
    }

    @Override
    protected void initParams() {
        // The extras must include tittle, because initViews calls contains on it; productName and
        // id are sent with the requests.
        applyStatusBarStyle(true);
        Bundle mBundle = getIntent().getExtras(); // 获取产品参数
        readEventName(mBundle);
        productName = mBundle.getString("productName");
        title = mBundle.getString("tittle");
        productId = mBundle.getString("id");
        bannerJson = mBundle.getString("bannerJson");

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载中...");
        // The Glide manager is tied to this context and is reused for every recommendation icon.
        imageLoader = Glide.with(context);

        // The manager is a shared singleton; it gets this screen's references in onRequestSuccess
        // and drops them in onDestroy.
        detailHelper = ProductDetailManager.getInstance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared manager lets go of this screen, its dialog and its client.
        detailHelper.init(null, null, null, null);
    }

    @Override
    protected void initViews() {
        // Below KitKat the status bar is not made translucent, so the top spacer view is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            contentView.findViewById(R.id.top_view).setVisibility(View.GONE);
        }

        // For example, "ABC-XYZ" is shown as "ABC".
        if (title.contains("-")) {  // 标题只显示"-"之前的部分
            title = title.substring(0, title.indexOf("-"));
        }

        titleView.setText(title);
        emptyView = findViewById(R.id.empty_view);
        // Tapping the overlay resends the detail and recommendation requests.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initListeners();
            }
        });
        emptyText = (TextView) findViewById(R.id.tv_empty);

        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        noNetImage = (ImageView) findViewById(R.id.iv_no_net);
        refreshText = (TextView) findViewById(R.id.tv_refresh);

        topView = findViewById(R.id.top_view);
        titleBackground = findViewById(R.id.title_bg);

        // Both start fully transparent; the scroll listener raises their alpha.
        topView.setAlpha(0);
        titleBackground.setAlpha(0);

        startFrame = (FrameLayout) findViewById(R.id.fl_start);
        startText = (TextView) findViewById(R.id.tv_start);

        // bindViews registers the listeners that rely on the scope lists and the detail JSON;
        // those only become usable after bindDetail runs.
        bindViews();
        bindEmptyViews();

        startText.setOnClickListener(this);

        // mainSwitch 0 hides the apply area and 1 shows it; any other value leaves the layout
        // default.
        switch (AppInfo.mainSwitch) {
            case 0:
                startFrame.setVisibility(View.GONE);
                break;
            case 1:
                startFrame.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Also called again when the overlay is tapped. An empty bannerJson selects the normal detail
     * endpoint; otherwise the banner endpoint is used.
     */
    @Override
    protected void initListeners() {
        if (StringUtils.isEmpty(bannerJson)) {
            netClient.getProductDetail(productId, ApiConfig.PRODUCT_DETAIL);
        } else {
            netClient.getBannerProductDetail(productId, ApiConfig.BANNER_PRODUCT_DETAIL);
        }
        netClient.getRecommendProducts("user/getLoanPlatformsByTuijian", productName);

        // Disabling the overlay blocks repeated taps until a callback enables it again.
        emptyView.setEnabled(false);
        refreshText.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        noNetImage.setVisibility(View.GONE);
        emptyText.setText("信息加载中...");

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initExtras() {
        // BaseActivity calls this before the detail exists; the detail is bound by bindDetail
        // when it arrives.
    }

    /**
     * Fills the screen from productJson and seeds the calculator; it must run before the amount
     * field or the term picker is used.
     */
    private void bindDetail() {

        // 参考日利率
        if (productJson.optInt("rateType") == 0) {
            // optInt yields 0 for a missing rateType, so such a product is labeled daily here and
            // in updateTotalPay.
            percentText.setText("参考日利率");
        } else if (productJson.optInt("rateType") == 1) {
            percentText.setText("参考月利率");
        } else {
            percentText.setText("参考年利率");
        }

        rateText.setText(productJson.optString("rate") + "%");
        // 网页注入的JS代码
        jsCode = productJson.optString("code");

        // Grade strings are newline-stripped and split on commas; for example, "500,1000,2000"
        // gives three amount choices. An empty string gives a single empty entry.
        String[] loanScopeStr = productJson.optString("loanScopeGrads")
                .replace("\n", "").split(",");
        String[] loanTermStr = productJson.optString("loanPeriodScopeGrads")
                .replace("\n", "").split(",");

        // 借款金额范围
        loanScopeList = Arrays.asList(loanScopeStr);
        // 借款期数范围
        loanPeriodList = Arrays.asList(loanTermStr);

        // 借款额度信息
        rangeTitle.setText(productJson.optString("loanScope"));
        // 期限范围
        timesTitle.setText(productJson.optString("loanPeriodScope"));

        // 申请条件
        conditionText.setText(productJson.optString("applyCondition"));
        // 产品信息
        explainText.setText(productJson.optString("explain"));
        // 星级
        starView = (Star) findViewById(R.id.star);
        starView.setTouchable(false);
        // Saved for the comment response, which turns it into the star mark once the comment count
        // is known.
        starPoints = productJson.optInt("starPoints");
        // 借款金额
        loanAmount = "0";
        // 借款期数
        loanTerm = "0";
        // The first grade of each list becomes the starting amount and term.
        loanAmount = loanScopeStr[0];
        loanTerm = loanTermStr[0];
        timesInput.setText(loanTerm);
        // 借款时间
        loanTimeText.setText(productJson.optString("obtainTime"));
        // 借款金额edittext
        loanAmountInput.setText(loanAmount);
        // The setText just before fired the amount watcher, which computes the first total because
        // loanScopeList and loanTerm are already set. The cursor is then placed at the end of the
        // text.
        loanAmountInput.setSelection(loanAmount.length());
        loanAmountInput.requestFocus();
        // 标签
        labels = productJson.optString("labels").replace("\n", "")
                .split(",");
        // At most three of the product's labels are shown.
        labelsLayout.removeAllViews();
        for (String label : labels) {
            View item_recomand = View.inflate(activity,
                    R.layout.item_recommend_productdetail, null);
            TextView labels_watcher_tv = (TextView) item_recomand
                    .findViewById(R.id.tv_labes_watcher);
            TextView labels_res_tv = (TextView) item_recomand
                    .findViewById(R.id.tv_labes);
            labels_watcher_tv.setText(label);
            labels_res_tv.setText(label);
            labelsLayout.addView(item_recomand);
            if (labelsLayout.getChildCount() >= 3) {
                break;
            }
        }

    }

    /**
     * Handles every click listener set to this activity, selected by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_public_left:

                finish();
                break;
            case R.id.ll_getmore:
                // Opens the full comments list with the product name, its labels and its platform
                // id; productJson must already be loaded.
                String loanPlatformId = productJson.optString("id");
                Intent intent = new Intent(activity, RecommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("productName", productName);
                bundle.putSerializable("labels", labels);
                bundle.putSerializable("loanPlatformId", loanPlatformId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // There is no break here, so this case falls through and both views open the same
            // picker.
            case R.id.ll_set_pay_cycle: // 选择借款周期
                /*
                    还款周期的设置更改（点击才出现选择框）
                 */
            case R.id.tv_times_input:

                // Nothing opens before bindDetail has filled loanPeriodList.
                if (loanPeriodList != null) {
                    pickerOpened = true;
                    // 设置可选期数
                    timePicker.setPicker(loanPeriodList);
                    timePicker.show();
                    RotationAnimator.animateRotation(monthSelectorIcon, 0
                            , -180);
                }
                break;
            case R.id.rl_loan_time:

                // Shows the loan-time hint dialog.
                showHitDialog();
                break;
            // 立即申请
            case R.id.tv_start:
                // Apply does nothing until the detail has loaded.
                if (productJson != null) {
                    // 用户没有登录直接跳转到登陆界面
                    if (StringUtils.isEmpty(UserSession.token)) {
                        Intent loginIntent = new Intent(activity, MyNewLoginActivity.class);
                        startActivity(loginIntent);
                        ToastUtils.show(activity, "请先登录!");
                        return;
                    }

                    // 没有url时走原生借款流程
                    if (StringUtils.isEmpty(productJson.optString("url"))) {
                        // A product with no URL starts the native loan screen without extras,
                        // without reporting an event and without closing this screen.
                        Intent intentNative = new Intent(activity, LoanActivity.class);
                        startActivity(intentNative);
                    } else {
                        String showProductName = productJson.optString("productName");

                        // The reported name falls back to the title when the product name is
                        // empty.
                        if (StringUtils.isEmpty(showProductName)) {
                            showProductName = productJson.optString("tittle");
                        }
                        // 埋点
                        netClient.reportEvent("user/addEvent", "点击", "产品申请点击", "" + showProductName, eventName, productJson.optString("key"));

                        if (!StringUtils.isEmpty(productJson.optString("url"))) {
                            openWebActivity();
                        } else {
                            openLoanActivity();
                        }

                        // 产品申请
                        HashMap<String, String> map = new HashMap<>();
                        // This analytics event still fires after openWebActivity has called
                        // finish, because finish does not stop the running method.
                        map.put("orderId", productId);
                        map.put("productName", productName);
                        MobclickAgent.onEvent(context, "apply_click", map);
                    }
                }
                break;
            default:
                break;

        }
    }
}
