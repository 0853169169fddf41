/*
 * Shows the products of one category, using the title, value, icon0 and categories extras from the
 * launching intent. initViews builds a ProductAdapter with an optional banner header, made only
 * when icon0 is non-empty, and an optional footer of category images, made only when categories is
 * non-empty. initListeners then requests ApiConfig.PRODUCT_LIST for that value id, and the empty
 * view reports loading, no data or failure, and retries when tapped. Footer taps go through
 * onProductClick, which sends logged-out users to login and shows the local-loan overlay for
 * native entries. Other entries open either another page of this kind or a web view.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.galrarel.AutoScrollViewPager;
import com.galrarel.ItemInitListener;
import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.BannerPagerAdapter;
import com.calvivio.cainiaodaikuan.adapter.ProductAdapter;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.bean.ProductTypeBean;
import com.calvivio.cainiaodaikuan.helper.ScreenUtils;
import com.calvivio.cainiaodaikuan.helper.util.ImageSizeUtils;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.activity.loanlogic.LoanActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.transform.RoundedCornersTransformation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadWebItemActivity extends BaseActivity {


    private TextView emptyText;
    private View emptyView;
    private ImageView loadingImage;
    private ImageView noNetImage;
    private TextView refreshText;
    private AutoScrollViewPager bannerPager;
    private RecyclerView recyclerView;
    private ProductAdapter productAdapter;
    private View headerView;
    private View footerView;
    private BannerPagerAdapter bannerAdapter;
    private LinearLayout indicatorLayout;

    private String title;
    /**
     * Category id from the "value" extra; Bundle.getInt gives 0 when the extra is absent.
     */
    private int valueId;
    private String iconUrl;
    /**
     * Starts empty and holds at most the one banner built from icon0, so the header only appears
     * when that icon was supplied.
     */
    private JSONArray banners = new JSONArray();
    private RelativeLayout localLoanLayout;

    /**
     * Replaced by the "categories" extra in initParams, which is null when the extra is absent, as
     * happens when this page opens itself from onProductClick.
     */
    private ArrayList<ProductTypeBean> categories = new ArrayList<ProductTypeBean>();

    private void onProductClick(ProductTypeBean bean, String label) {

        // Without a token every tap leads to the login page, before the product type is looked at.
        if (StringUtils.isEmpty(UserSession.token)) {
            Intent intent = new Intent(activity, MyNewLoginActivity.class);
            activity.startActivity(intent);
        } else {
            Intent intent = null;
            Bundle bundle = new Bundle();
            // Native entries show the local-loan overlay on this page and return before
            // startActivity, so no new page opens; the overlay's confirm button in onClick then
            // leads on to LoanActivity.
            if (1 == bean.isnative) {
                if (!StringUtils.isEmpty(UserSession.token)) {
                    localLoanLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    intent = new Intent(activity, MyNewLoginActivity.class);
                }
            } else {
                // An entry without a url opens this same activity for its category id; the bundle
                // carries no "categories" extra, so that page builds no footer.
                if (StringUtils.isEmpty(bean.url)) {
                    bundle.putString("title", label);
                    bundle.putInt("value", bean.id);
                    bundle.putString("icon0", bean.icon0);
                    intent = new Intent(activity, LoadWebItemActivity.class);
                } else {
                    //增加点击代码
                    addProductEvent("", label, bean.key, "产品申请点击");
                    intent = new Intent(context, WebviewActivity.class);
                    // Here the id travels as a string, unlike the int "value" used when opening a
                    // category page.
                    bundle.putString("id", bean.id + "");
                    bundle.putString("webUrl", bean.url);
                    bundle.putString("webTitle", label);
                    bundle.putString("productName", "");
                }

                // Both non-native branches reach this step, so the bundle is attached to whichever
                // intent was chosen.
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
        }
    }

    private void addProductEvent(String productKey, String productName, String channel, String pageName) {
        // A non-empty productKey wins; onProductClick passes "", so the label is reported as the
        // product name and bean.key goes out as the channel.
        String finalProductName = !StringUtils.isEmpty(productKey) ? productKey : productName;
        netClient.reportEvent("user/addEvent", "点击", "产品点击", "" + finalProductName, pageName, channel);
    }

    private View createBannerHeader() {
        View view = View.inflate(activity, R.layout.vp_top, null);
        bannerPager = (AutoScrollViewPager) view.findViewById(R.id.vp_top_mainfg);
        // Depends on initAdapter having run, because the pager is given bannerAdapter, which
        // initAdapter creates.
        bannerPager.setAdapter(bannerAdapter);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_top_container);
        // The indicator gets one dot per banner, matching the item count passed to initViews.
        bannerAdapter.setupIndicators(indicatorLayout,
                R.layout.single_circleimg, banners.length(), ScreenUtils.dp2px(5.0), ScreenUtils.dp2px(8.0), ScreenUtils.dp2px(10.0), R.drawable.indecator_bg);
        // Each banner page reads its image url from the matching entry of banners and shows
        // img_empty until Glide finishes loading.
        bannerAdapter.initViews(banners.length(), R.layout.vp_item_banner_mainfg, new ItemInitListener() {
            @Override
            public void initItem(View view, final int position) {
                final JSONObject object = banners.optJSONObject(position);
                ImageView imgView = (ImageView) view.findViewById(R.id.auto_vp_img);
                ImageSizeUtils.adjustImageSize(bannerPager, context, ScreenUtils.dp2px(98.0), ScreenUtils.dp2px(375.0));
                Glide.with(context).load(object.optString("image")).placeholder(R.mipmap.img_empty).centerCrop().into(imgView);
            }

        });
        bannerAdapter.notifyDataSetChanged();
        return view;
    }


    private View createFooter() {
        View view = View.inflate(activity, R.layout.command_product_footer, null);
        LinearLayout linLayout = (LinearLayout) view.findViewById(R.id.ll_comment_products);
        linLayout.removeAllViews();
        // Separators count as children, so the cap is reached sooner than it looks. The first
        // category adds an image (1 child), the second adds a separator and an image (3 children),
        // and the loop stops, so at most two categories appear.
        for (final ProductTypeBean typeBean : categories) {
            ImageView imageView = new ImageView(activity);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(65.0));
            param.weight = 1;
            // Each image after the first also gets a 5 dp left margin on top of the 10 dp
            // separator view.
            if (linLayout.getChildCount() > 0) {
                param.leftMargin = ScreenUtils.dp2px(5.0);
            }
            imageView.setLayoutParams(param);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String icon = typeBean.icon;
            Glide.with(MyApplication.getContext())
                    .load(icon)
                    .placeholder(R.mipmap.empty_img)
                    .transform(new RoundedCornersTransformation(context, ScreenUtils.dp2px(1.0)))
                    .into(imageView);
            // Captured as final so the click listener can pass the category name on as the label.
            final String typeName = typeBean.name;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onProductClick(typeBean, typeName);
                }
            });
            if (linLayout.getChildCount() >= 1) {
                View separateView = new View(activity);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtils.dp2px(10.0), ScreenUtils.dp2px(65.0));
                separateView.setLayoutParams(lp);
                linLayout.addView(separateView);
            }
            linLayout.addView(imageView);
            if (linLayout.getChildCount() >= 3) {
                break;
            }
        }

        return view;
    }

    private void initAdapter() {
        // The product adapter starts with null data and receives its rows from the PRODUCT_LIST
        // response. bannerAdapter is created here as well because createBannerHeader needs it.
        productAdapter = new ProductAdapter(R.layout.fg_choose, null, activity, netClient, null);
        productAdapter.hideOrderIconGone = true;
        productAdapter.openLoadAnimation(1);
        bannerAdapter = new BannerPagerAdapter(context);
    }

    private void refreshProducts() {

    }

    @Override
    public void onRequestSuccess(String url, JSONObject jsonObject) throws JSONException {
        super.onRequestSuccess(url, jsonObject);

        // Re-enables the empty view after any response, so a tap on it can retry the load.
        emptyView.setEnabled(true);
        JSONObject data = null;
        // Event-report responses are ignored, so they never change the list or the empty view.
        if ("user/addEvent".equals(url)) {

        } else if (jsonObject != null) {
            data = jsonObject.optJSONObject("data");
            if (data != null) {
                if (ApiConfig.PRODUCT_REFRESH.equals(url)) {
                    refreshProducts();
                } else if (ApiConfig.PRODUCT_LIST.equals(url)) {
                    // The records array is parsed with Gson; an empty array leaves the adapter
                    // empty and shows the no-data state.
                    JSONArray product_list = data.optJSONArray("records");
                    ArrayList<ProduceBean> valueData = gson.fromJson(product_list.toString(), new TypeToken<ArrayList<ProduceBean>>() {
                    }.getType());
                    productAdapter.setNewData(valueData);
                    if (valueData.size() == 0) {//如果数据列表为空
                        emptyView.setVisibility(View.VISIBLE);
                        emptyText.setText("暂无数据");
                        refreshText.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onRequestFailure(String url, JSONObject jsonObject, String error_msg) throws JSONException {
        super.onRequestFailure(url, jsonObject, error_msg);

        emptyView.setEnabled(true);
        if ("user/addEvent".equals(url)) {
        } else if (jsonObject == null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("加载失败,请检查网络状态!");
            refreshText.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            noNetImage.setVisibility(View.VISIBLE);
        } else {

            // With a "data" object, the server "msg" is shown for any url, but the failure layout
            // only appears for PRODUCT_LIST.
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                ToastUtils.show(activity, data.optString("msg"));
            }
            if (ApiConfig.PRODUCT_LIST.equals(url)) {
                emptyView.setVisibility(View.VISIBLE);
                emptyText.setText("加载失败,请检查网络状态!");
                refreshText.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                noNetImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_loanwebitem;
    }


    @Override
    protected void initParams() {
        Bundle bundle = getIntent().getExtras();
        title = (String) bundle.get("title");
        valueId = bundle.getInt("value");
        iconUrl = bundle.getString("icon0");
        categories = (ArrayList<ProductTypeBean>) bundle.getSerializable("categories");
        // Only a non-empty icon URL becomes a one-item banner list: icon0 "a.png" gives banners of
        // length 1, and so one pager page and one indicator dot.
        if (iconUrl != null && !iconUrl.equals("")) {
            try {
                JSONObject image = new JSONObject();
                image.put("image", iconUrl);
                banners = new JSONArray().put(image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initViews() {
        titleView.setText(title);
        emptyView = findViewById(R.id.empty_view);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        noNetImage = (ImageView) findViewById(R.id.iv_no_net);
        refreshText = (TextView) findViewById(R.id.tv_refresh);
        emptyView.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        localLoanLayout = (RelativeLayout) findViewById(R.id.rl_localloan);
        findViewById(R.id.ll_loan_content).setOnClickListener(this);
        findViewById(R.id.rl_localloan).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.id_recyclerview);
        //用线性布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        initAdapter();
        // The header and footer are attached before setAdapter, each only when its source data
        // exists.
        if (banners != null && banners.length() > 0) {
            headerView = createBannerHeader();
            productAdapter.addHeaderView(headerView);
        }

        if (categories != null && categories.size() > 0) {
            footerView = createFooter();
            productAdapter.addFooterView(footerView);
        }

        recyclerView.setAdapter(productAdapter);
    }

    @Override
    protected void initListeners() {

        // Requests the product list for the category id read in initParams.
        netClient.requestByType(ApiConfig.PRODUCT_LIST, valueId);
        // Disabled while loading so repeated taps don't send duplicate requests. onRequestSuccess and
        // onRequestFailure re-enable it.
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

    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // The empty view retries by rerunning initListeners, the same path as the first load.
            case R.id.empty_view:
                initListeners();
                break;
            case R.id.img_public_left:
                finish();
                break;
            // A tap on the overlay itself hides it again without opening anything.
            case R.id.rl_localloan:
                localLoanLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_confirm:
                // Confirming opens LoanActivity and also hides the overlay, so it is no longer
                // showing when the user comes back.
                Intent intent = new Intent(activity, LoanActivity.class);
                startActivity(intent);
                localLoanLayout.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
