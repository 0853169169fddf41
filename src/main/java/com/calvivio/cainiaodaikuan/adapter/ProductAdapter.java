/*
 * Binds loan products to RecyclerView rows through BaseQuickAdapter, formatting the amount range,
 * approval time, rate type, icon and tag of each ProduceBean. A small icon on each row opens a
 * bottom popup that offers to hide the product: hiding stores the row position on the shared
 * hideTagView, shows the loading dialog and sends the hide request through the ServiceApi. Tapping
 * a row with a session token reports the click, may send analytics events and opens
 * ProductDetailActivity; without a token it opens the login screen. Products flagged hidden are
 * collapsed to one pixel rather than removed, and visible rows get back a height measured once.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.helper.RotationAnimator;
import com.calvivio.cainiaodaikuan.helper.ScreenUtils;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.net.ServiceApi;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.ui.activity.MyNewLoginActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.transform.RoundedCornersTransformation;

import java.util.HashMap;
import java.util.List;

/**
 * @Description: 产品的适配器
 */

public class ProductAdapter extends BaseQuickAdapter<ProduceBean, BaseViewHolder> {
    /**
     * Null when the context is not a BaseActivity; then row taps and login redirects do nothing.
     */
    private BaseActivity activity;

    /**
     * Natural height of a row, measured on the first bind that finds a parent and reused for every
     * later row; 0 means not measured yet.
     */
    private int itemHeight = 0;
    /**
     * Shown while a hide request runs; when null, the hide button sends no request at all.
     */
    private LoadingDialog hideOrderDialog;

    private RequestManager imageLoader;

    /**
     * When true, bind hides the hide icon; nothing here makes it visible again.
     */
    public boolean hideOrderIconGone = false;//隐藏产品的小眼睛

    //运营统计
    public boolean analyticsEnabled = false;

    /**
     * Carries both the hide request and the click report.
     */
    private ServiceApi networkClient;

    /**
     * Anchor of the hide popup and holder of the hidden row's position tag; the list that owns
     * this adapter sets it.
     */
    public View hideTagView;

    public ProductAdapter(int layoutResId, List<ProduceBean> data , Context context , ServiceApi networkClient , LoadingDialog hideOrderDialog) {
        super(layoutResId, data);
        if (context instanceof BaseActivity){
            this.activity = (BaseActivity) context;
        }
        // Glide requests are tied to the lifecycle of the given context.
        imageLoader = Glide.with(context);
        this.networkClient = networkClient;
        this.hideOrderDialog = hideOrderDialog;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ProduceBean item, final int position) {
        final View line = helper.getView(R.id.line);
        // The separator's parent is taken as the row root whose height is adjusted at the end of
        // bind, so its layout params must be RecyclerView.LayoutParams.
        final ViewParent parent = line.getParent();

        helper.setText(R.id.tv_title,item.getTittle());
        helper.setText(R.id.tv_num_start,item.getApplyNum()+"");

        String loanScope = item.getLoanScope();
        String show = "";
        // Parts under 10000 are kept as written; larger ones are shown in 万 (ten thousands) with
        // any remainder in whole 千 (thousands). So "5000-20000" becomes "5000-2万", and "15500"
        // becomes "1万5千" because hundreds are dropped. Parts that don't parse are kept as text.
        if (loanScope.contains("-")){
            String[] split = loanScope.split("-");
            for (int i = 0; i < split.length; i++) {
                try {
                    int amount = Integer.parseInt(split[i]);
                    if (amount >= 10000){
                        if (amount % 10000 == 0){
                            if (i == 0){
                                show+=(amount/10000+"万");
                            }else {
                                show+=("-"+(amount/10000)+"万");
                            }
                        }else {
                            if (i == 0){
                                show+=(amount/10000+"万"+amount%10000/1000+"千");
                            }else {
                                show+=("-"+(amount/10000)+"万"+amount%10000/1000+"千");
                            }
                        }
                    }else {
                        if (i == 0){
                            show+=(""+split[i]+"");
                        }else {
                            show+=("-"+split[i]+"");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (i == 0){
                        show+=(""+split[i]+"");
                    }else {
                        show+=("-"+split[i]+"");
                    }
                }
            }
        }

        // Same rules for "~"; a scope holding both separators runs both loops and appends both
        // results, and a scope with neither leaves the cell empty.
        if (loanScope.contains("~")){
            String[] split = loanScope.split("~");
            for (int i = 0; i < split.length; i++) {
                try {
                    int amount = Integer.parseInt(split[i]);
                    if (amount >= 10000){
                        if (amount % 10000 == 0){
                            if (i == 0){
                                show+=(amount/10000+"万");
                            }else {
                                show+=("~"+(amount/10000)+"万");
                            }
                        }else {
                            if (i == 0){
                                show+=(amount/10000+"万"+amount%10000/1000+"千");
                            }else {
                                show+=("~"+(amount/10000)+"万"+amount%10000/1000+"千");
                            }
                        }
                    }else {
                        if (i == 0){
                            show+=(""+split[i]+"");
                        }else {
                            show+=("~"+split[i]+"");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if (i == 0){
                        show+=(""+split[i]+"");
                    }else {
                        show+=("~"+split[i]+"");
                    }
                }
            }
        }
        helper.setText(R.id.tv_arrange,show);

        String apprivalTime = item.getObtainTime();
        // "30分钟" shows "30" with the unit label "分钟" (minutes), and "2小时" does the same with
        // hours; any other text is shown whole with the unit label hidden.
        if (apprivalTime.contains("分钟")){
            apprivalTime = apprivalTime.replace("分钟","");
            helper.setVisible(R.id.tv_term_title,true);
            helper.setText(R.id.tv_term_title,"分钟");
        }else if (apprivalTime.contains("小时")){
            apprivalTime = apprivalTime.replace("小时","");
            helper.setVisible(R.id.tv_term_title,true);
            helper.setText(R.id.tv_term_title,"小时");

        }else {
            helper.setVisible(R.id.tv_term_title,false);
        }
        helper.setText(R.id.tv_term,apprivalTime);
        helper.setText(R.id.tv_slogan,item.getDescription());

        int rateType = 0;
        // An unparsable rate type stays 0 and so reads as a daily rate; 1 is monthly and every
        // other number annual.
        try {
            rateType = Integer.parseInt(item.getRateType());
        }catch (Exception e){
            e.printStackTrace();
        }
        if (rateType == 0){
            helper.setText(R.id.tv_interest, "日利率(%)");
        }else if (rateType == 1){
            helper.setText(R.id.tv_interest, "月利率(%)");

        }else {
            helper.setText(R.id.tv_interest, "年利率(%)");

        }

        helper.setText(R.id.tv_interest_num,item.getRate());

        final ImageView img = helper.getView(R.id.img);

        // Rounded with a corner radius of 5, with a placeholder until the icon loads.
        imageLoader.load(item.getIcon()).placeholder(R.mipmap.empty_img).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new RoundedCornersTransformation(mContext,5)}).into(img);

        //产品隐藏图标
        final View hideIcon = helper.getView(R.id.iv_is_hide_order);
        if (hideOrderIconGone){
            hideIcon.setVisibility(View.GONE);
        }
        hideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated from the application context, so the popup is built fresh on every tap.
                View contentView = LayoutInflater.from(MyApplication.context).inflate(R.layout.view_popupwindow, null);
                //隐藏此产品
                TextView hidButton = (TextView) contentView.findViewById(R.id.tv_pick_hid);
                //取消
                TextView cancelButton = (TextView) contentView.findViewById(R.id.tv_pick_cancel);
                final PopupWindow window = new PopupWindow(contentView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //参数为1.contentView 2.宽度 3.高度
                window.setTouchable(true);
                //设置可触摸弹出框
                window.setFocusable(true);
                // A background drawable together with outside touch lets a tap outside the popup
                // dismiss it.
                window.setBackgroundDrawable(new BitmapDrawable());
                window.setOutsideTouchable(true);
                // Undoes what opening did: restores full window opacity and turns the icon back.
                window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (activity != null) {
                            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                            lp.alpha = 1.0f;
                            activity.getWindow().setAttributes(lp);
                        }
                        RotationAnimator.animateRotation(hideIcon, -90f, 90f);
                    }
                });
                window.setAnimationStyle(R.style.PopupWindow);
                // Shown from the top, pushed down by the screen height less the navigation bar
                // height when the device has one.
                if (ScreenUtils.hasNavigationBar(mContext)) {
                    int resourceId_N = mContext.getResources().getIdentifier("navigation_bar_height","dimen", "android");
                    int height_N = mContext.getResources().getDimensionPixelSize(resourceId_N);
                    window.showAtLocation(hideTagView, Gravity.TOP,0, ScreenUtils.getScreenHeight()-height_N);
                } else {
                    window.showAtLocation(hideTagView, Gravity.TOP,0, ScreenUtils.getScreenHeight());
                }

                // Dims the activity window to half opacity while the popup is open.
                if(mContext instanceof BaseActivity) {
                    WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                    lp.alpha = 0.5f;
                    activity.getWindow().setAttributes(lp);
                }

                hidButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                        // Without a token the user is sent to log in (without a BaseActivity, nowhere) and
                        // nothing is hidden.
                        if (StringUtils.isEmpty(UserSession.token)){
                            if (activity != null) {
                                Intent intent = new Intent(activity, MyNewLoginActivity.class);
                                activity.startActivity(intent);
                            }
                        }else {
                            // Only one position is held on hideTagView; a second hide before the
                            // first request finishes overwrites it.
                            hideTagView.setTag(position);
                            if (hideOrderDialog != null){
                                hideOrderDialog.show();
                                networkClient.hideProduct("user/updateLoanHide",item.getId());
                            }
                        }
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.dismiss();
                    }
                });
                // Turns the icon from 90 to -90 degrees as the popup opens; dismissing plays the
                // reverse.
                RotationAnimator.animateRotation(hideIcon, 90f, -90f);
            }
        });

        LinearLayout rowLayout = helper.getView(R.id.re_item);
        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                if (activity != null){
                    if (!StringUtils.isEmpty(UserSession.token)) {
                        // Reads the item again by the bound position rather than using the
                        // captured one.
                        ProduceBean item = getItem(position);
                        trackEvent(item.getProductName() , item.getTittle() , item.getKey() , "产品点击");

                        intent = new Intent(activity, ProductDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("eventName", "产品点击");
                        bundle.putString("id",item.getId());
                        bundle.putString("productName",item.getProductName());
                        bundle.putString("tittle",item.getTittle());
                        intent.putExtras(bundle);

                        if (analyticsEnabled){
                            HashMap<String, String> map = new HashMap<>();
                            map.put("index",position+"");
                            map.put("orderId",item.getId());
                            map.put("productName",item.getProductName());
                            MobclickAgent.onEvent(mContext, "loan_allProduct_click",map);
                            // Positions 0 to 9, the first ten rows, also send the top-ten event.
                            if(position < 10){
                                HashMap<String, String> mapOne = new HashMap<>();
                                mapOne.put("index",position+"");
                                mapOne.put("orderId",item.getId());
                                mapOne.put("productName",item.getProductName());
                                MobclickAgent.onEvent(mContext, "load_allProduct_top10_click",mapOne);

                            }
                        }

                    } else {
                        intent = new Intent(activity, MyNewLoginActivity.class);
                    }

                    if (intent != null){
                        activity.startActivity(intent);
                    }
                }
            }
        });

        // The tag label shows only for a non-null, non-empty tag.
        String tag = item.getTag();
        //判断标签状态是否存在
        if (tag != null) {
            if (!tag.equals("")) {
                helper.setVisible(R.id.tv_new_enter, true);
                helper.setText(R.id.tv_new_enter, tag);
            } else {
                helper.setVisible(R.id.tv_new_enter, false);
            }

        } else {
            helper.setVisible(R.id.tv_new_enter, false);
        }


        if (parent != null) {
            View parentView = (View) parent;
            // measure(0, 0) passes unspecified specs on both sides, so the cached value is the
            // row's natural height.
            if (itemHeight == 0){
                parentView.measure(0, 0);
                itemHeight = parentView.getMeasuredHeight();
            }
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) parentView.getLayoutParams();
            // A hidden product keeps its slot but is squeezed to one pixel with its separator and
            // tag hidden; a visible one gets back the cached height and its tag.
            if (item.getHide()) {
                line.setVisibility(View.GONE);
                layoutParams.height = 1;
                parentView.setLayoutParams(layoutParams);
                helper.setVisible(R.id.tv_new_enter,false);//隐藏掉new标签
            }else{
                line.setVisibility(View.VISIBLE);
                layoutParams.height = itemHeight;
                parentView.setLayoutParams(layoutParams);
                if (tag != null) {
                    if (!tag.equals("")) {
                        helper.setVisible(R.id.tv_new_enter, true);
                    }
                }
            }
        }
    }

    /**
     * Reports the click with the product name, falling back to the title when the name is empty,
     * along with the event name and the product key.
     */
    private void trackEvent(String name, String title, String key, String eventName) {
        if (StringUtils.isEmpty(name)){
            name = title;
        }
        networkClient.reportEvent("user/addEvent","点击","产品点击",""+name,eventName,key);
    }

}
