/*
 * Builds the home screen from one "user/index" response and routes every tap on it to login,
 * product detail, web or list screens. initData inflates the header (createTopView) and footers
 * into the product list before any data arrives. A success response goes through onRequestSuccess
 * to loadHomeData, which stores the arrays and AppInfo flags, calls reload to bind the banner
 * pager, topic tiles, platform tiles, featured items and amount options, and then builds the
 * scrolling success entries. Most click handlers check UserSession.token first, report through
 * trackProductClick and MobclickAgent, and then start an activity. A failure shows the empty view,
 * and tapping it calls initListeners to request again.
 */
package com.calvivio.cainiaodaikuan.ui.loanchoose;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.galrarel.AutoScrollViewPager;
import com.galrarel.ItemInitListener;
import com.umeng.analytics.MobclickAgent;
import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.BannerPagerAdapter;
import com.calvivio.cainiaodaikuan.adapter.ProductListAdapter;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.bean.BannerBean;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.bean.ProductTypeBean;
import com.calvivio.cainiaodaikuan.bean.ScrollProductBean;
import com.calvivio.cainiaodaikuan.helper.ScreenUtils;
import com.calvivio.cainiaodaikuan.helper.WeChatDialog;
import com.calvivio.cainiaodaikuan.helper.util.ImageSizeUtils;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.activity.LoadWebItemActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MyNewLoginActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SystemNoticeRecyleVActivity;
import com.calvivio.cainiaodaikuan.ui.activity.TestPYActivity;
import com.calvivio.cainiaodaikuan.ui.activity.productdetail.ProductDetailActivity;
import com.calvivio.cainiaodaikuan.ui.activity.webactivity.WebviewActivity;
import com.calvivio.cainiaodaikuan.ui.banner.ImageCarousel;
import com.calvivio.cainiaodaikuan.ui.banner.TextCarousel;
import com.calvivio.cainiaodaikuan.ui.base.BaseFragment;
import com.calvivio.cainiaodaikuan.view.transform.RoundedCornersTransformation;
import com.yalantis.phoenix.PullToRefreshView;
import com.yalantis.phoenix.RecyclerViewLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
@SuppressLint("WrongConstant")
public class MainFragment extends BaseFragment {

    /**
     * Pull-to-refresh container. Its listener re-sends the index request, and both request
     * callbacks stop its spinner.
     */
    private PullToRefreshView refreshView;
    // 加载控件
    private ImageView loadingImage, noNetImage;
    // 分页
    private int pageNumber = 1;
    /**
     * Created in prepareData and attached to topViewPager. reload gives it one page and one
     * indicator dot per banner entry.
     */
    private BannerPagerAdapter mViewPagerAdapter;
    private Gson mGson;
    /**
     * Hot-product list adapter. Its header is mTopView and its footers are the bottom view and the
     * footer view, added in that order in initData.
     */
    private ProductListAdapter mRvAdapter;
    /**
     * Root of the list header. bindCommentItems and loadHomeData look up child views through it,
     * so it must be assigned before a response is handled.
     */
    private View mTopView;
    private AutoScrollViewPager topViewPager;
    private LinearLayout indicatorContainer, loanTypeLayout, selectProductsLayout, loanListLayout, othersLoanListLayout;
    private RelativeLayout commentOneLayout, commentTwoLayout, hotProductLayout, loanListFirstLayout, loanListSecondLayout, loanListThirdLayout, loanListFourLayout;
    /**
     * Fed loanSuccessTexts while loanSuccessSwitcher is fed loanSuccessProducts, so item i of one
     * carousel matches item i of the other. Both are stopped in onDestroy.
     */
    private TextCarousel loanSuccessTextAdapter;
    private View successSwitchersView;
    /**
     * Image carousel paired with loanSuccessTextAdapter. It is created in prepareData and bound to
     * the ImageSwitcher in loadHomeData.
     */
    public ImageCarousel loanSuccessSwitcher;
    /**
     * Parallel to loanSuccessProducts. buildScrollTexts appends to both lists in the same step, so
     * their sizes and order stay equal.
     */
    private ArrayList<SpannableString> loanSuccessTexts;
    /**
     * scrollProducts holds the generated entries from the latest response. The carousel click
     * listeners index into it with the clicked position.
     */
    private ArrayList<ScrollProductBean> loanSuccessProducts, scrollProducts;
    private ImageView loanListFirstIcon, loanListSecondIcon, loanListThirdIcon, loanListFourIcon, commentOneImage, commentTwoImage;
    private TextView commentOneTitle, commentTwoTitle, commentOneMaxLoan, commentTwoMaxLoan, emptyText, refreshText;
    private View emptyView;
    /**
     * Image address read from the response's "client" object. reload loads it into wechatImage.
     */
    private String weChatUrl;
    private ImageView wechatImage, shakingImageButton;

    /**
     * Glide request manager bound to the application context in initData. bindTopicItems and
     * reload use it for topic icons and the footer image.
     */
    private RequestManager imageLoader;


    /**
     * Arrays from the latest index response, replaced on every loadHomeData call. optJSONArray
     * leaves a field null when its key is missing, and each binder handles null by hiding its
     * section.
     */
    private JSONArray bannerArray;
    private JSONArray categoriesArray;
    private JSONArray stickLoanPlatforms;
    private JSONArray secondaryCategories;
    private JSONArray badges;
    private JSONArray hotLoanPlatforms;

    /**
     * Colors every character except the first two and the last one. For "最高5000元" (length 7) the
     * span covers indices 2 to 6, which is "5000". The source must be at least three characters
     * long or the span would end before it starts. Callers always pass "最高" + a non-empty amount +
     * "元", which meets this.
     */
    private CharSequence buildHighlightText(String source) {
        SpannableString mSpannableString = new SpannableString(source);
        ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.red_orange_color));
        //SpannableString对象设置颜色
        mSpannableString.setSpan(mForegroundColorSpan, 2, source.length() - 1,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return mSpannableString;
    }
    @Override
    protected void prepareData() {
        // createTopView, reload and loadHomeData use these lists, carousels, the banner adapter
        // and Gson, so this method must run before any of them.
        loanSuccessTexts = new ArrayList<>();
        loanSuccessProducts = new ArrayList<>();
        scrollProducts = new ArrayList<>();
        loanSuccessTextAdapter = new TextCarousel(activity);
        loanSuccessSwitcher = new ImageCarousel(activity);
        mViewPagerAdapter = new BannerPagerAdapter(context);
        mGson = new Gson();


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fg_mainrefragment;
    }

    @Override
    protected void initViews() {
        // topViewPager is assigned in createTopView, so this needs the header to have been built
        // already.
        topViewPager.setAdapter(mViewPagerAdapter);
        // Pause in milliseconds between automatic banner page changes.
        topViewPager.setInterval(2500L);
    }

    @Override
    protected void initData() {

        // Hides the full_screen_top view below API 19 (KitKat).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            rootView.findViewById(R.id.full_screen_top).setVisibility(View.GONE);

        imageLoader = Glide.with(MyApplication.getContext());
        shakingImageButton = (ImageView) rootView.findViewById(R.id.iv_shaking_img_btn);
        rootView.findViewById(R.id.img_notice_round_bg).setOnClickListener(this);
        emptyView = rootView.findViewById(R.id.empty_view);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        noNetImage = (ImageView) rootView.findViewById(R.id.iv_no_net);
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
        // Tapping the empty view after a failure calls initListeners. That method shows the
        // loading state, disables this view and sends the index request again.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initListeners();
            }
        });
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);
        RecyclerView mRv = (RecyclerView) rootView.findViewById(R.id.recylerv);
        RecyclerViewLayoutManager recyclerViewLayoutManager = new RecyclerViewLayoutManager(context);
        recyclerViewLayoutManager.scrollEnabledChangeable = false;
        mRv.setLayoutManager(recyclerViewLayoutManager);
        initRvAdapter();
        mRv.setAdapter(mRvAdapter);
        // The assignment stores the header root in mTopView, which later lookups in
        // bindCommentItems and loadHomeData depend on.
        mRvAdapter.addHeaderView(mTopView = createTopView());
        // The bottom footer broadcasts "ChooseBorad" with an empty id, position 0 and the title
        // "所有金额". saveLoanScopes uses the same title for amount ranges that have no title of their
        // own. The broadcast goes through the LocalBroadcastManager of MainActivity.instance.
        View bottomView = View.inflate(MyApplication.getContext().getApplicationContext(), R.layout.item_recycler_btm_home, null);
        bottomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("ChooseBorad");
                Bundle bundle = new Bundle();
                bundle.putString("id", "");
                bundle.putInt("position", 0);
                bundle.putString("value", "所有金额");
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(MainActivity.instance).sendBroadcast(intent);
            }
        });
        // The bottom view is added first, so it sits above the footer view at the end of the list.
        mRvAdapter.addFooterView(bottomView);
        mRvAdapter.addFooterView(createFooterView());
        mRvAdapter.setOnItemClickListener(new com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(com.chad.library.adapter.base.BaseQuickAdapter adapter, View view, int position) {
                // Without a token the tap opens the login screen, and nothing is tracked or
                // opened.
                if (StringUtils.isEmpty(UserSession.token)) {
                    Intent intent = new Intent(activity, MyNewLoginActivity.class);
                    activity.startActivity(intent);
                    return;
                }

                ProduceBean hotLoan = mRvAdapter.getItem(position);
                // Reports the click before opening detail. trackProductClick falls back to the
                // title when the product name is empty.
                trackProductClick(hotLoan.getProductName(), hotLoan.getTittle(), hotLoan.getKey(), "产品点击");
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id", hotLoan.getId());
                bundle.putString("productName", hotLoan.getProductName());
                bundle.putString("eventName", "产品点击");
                bundle.putString("tittle", hotLoan.getTittle());
                intent.putExtras(bundle);
                activity.startActivity(intent);

                // The analytics event goes out after the detail screen is started. It carries the
                // clicked position, the product id and the product name.
                HashMap<String, String> map = new HashMap<>();
                map.put("index", position + "");
                map.put("orderId", hotLoan.getId());
                map.put("productName", hotLoan.getProductName());
                MobclickAgent.onEvent(context, "home_hot_click", map);
            }
        });
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
        initRefresh();
    }

    /**
     * Sends an "user/addEvent" report through netClient, using the title when productName is
     * empty. Responses to that URL return early in both onRequestSuccess and onRequestFailure, so
     * a report never changes the screen.
     */
    private void trackProductClick(String productName, String tittle, String key, String eventName) {
        if (StringUtils.isEmpty(productName)) productName = tittle;
        netClient.reportEvent("user/addEvent", "点击", "产品点击", "" +
                productName, eventName, key);
    }

    /**
     * 初始化刷新控件
     */
    private void initRefresh() {
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging and requests the index again. Unlike initListeners, it leaves the
                // empty view's state and text unchanged.
                pageNumber = 1;
                netClient.request("user/index", AppInfo.versionName, false);

            }
        });
    }

    /**
     * topicLayout, topicIcon and topicTitle are parallel lists with five slots. Slot i holds the
     * layout, icon and name views for category i. createTopView clears them before adding, so
     * building the header again does not leave stale slots.
     */
    private ArrayList<RelativeLayout> topicLayout = new ArrayList<>();
    private ArrayList<ImageView> topicIcon = new ArrayList<>();
    private ArrayList<TextView> topicTitle = new ArrayList<>();

    /**
     * Height-to-screen-width ratio for the platform tile row. With a 1080 px screen, 1080 × 0.36 +
     * 0.5 = 389.3, which truncates to 389 px.
     */
    private float imageRatio = 0.36f;
    private View createTopView() {
        View topView = View.inflate(activity, R.layout.main_fg_top, null);
        topViewPager = (AutoScrollViewPager) topView.findViewById(R.id.vp_top_mainfg);
        topViewPager.setAdapter(mViewPagerAdapter);

        indicatorContainer = (LinearLayout) topView.findViewById(R.id.ll_top_container);
        loanTypeLayout = (LinearLayout) topView.findViewById(R.id.ll_loan_type);
        successSwitchersView = topView.findViewById(R.id.rl_success_loan_switchers);
        loanListLayout = (LinearLayout) topView.findViewById(R.id.ll_logn_list_data);
        commentOneLayout = (RelativeLayout) topView
                .findViewById(R.id.rl_comment_1);
        commentTwoLayout = (RelativeLayout) topView
                .findViewById(R.id.rl_comment_2);
        loanListFirstLayout = (RelativeLayout) topView.findViewById(R.id.rl_loan_list_first);
        loanListFirstIcon = (ImageView) topView.findViewById(R.id.iv_loan_list_first);
        loanListSecondLayout = (RelativeLayout) topView.findViewById(R.id.rl_loan_list_second);
        loanListSecondIcon = (ImageView) topView.findViewById(R.id.iv_loan_list_second);
        loanListThirdLayout = (RelativeLayout) topView.findViewById(R.id.rl_loan_list_third);
        loanListThirdIcon = (ImageView) topView.findViewById(R.id.iv_loan_list_third);
        loanListFourLayout = (RelativeLayout) topView.findViewById(R.id.rl_loan_list_four);
        loanListFourIcon = (ImageView) topView.findViewById(R.id.iv_loan_list_four);
        hotProductLayout = (RelativeLayout) topView.findViewById(R.id.rl_hot_product);
        selectProductsLayout = (LinearLayout) topView.findViewById(R.id.ll_select_products);
        topicLayout.clear();
        topicIcon.clear();
        topicTitle.clear();
        topicLayout.add((RelativeLayout) topView.findViewById(R.id.get_money_page1));
        topicLayout.add((RelativeLayout) topView.findViewById(R.id.get_money_page2));
        topicLayout.add((RelativeLayout) topView.findViewById(R.id.get_money_page3));
        topicLayout.add((RelativeLayout) topView.findViewById(R.id.get_money_page4));
        topicLayout.add((RelativeLayout) topView.findViewById(R.id.get_money_page5));
        topicIcon.add((ImageView) topView.findViewById(R.id.img_item_icon1));
        topicIcon.add((ImageView) topView.findViewById(R.id.img_item_icon2));
        topicIcon.add((ImageView) topView.findViewById(R.id.img_item_icon3));
        topicIcon.add((ImageView) topView.findViewById(R.id.img_item_icon4));
        topicIcon.add((ImageView) topView.findViewById(R.id.img_item_icon5));
        topicTitle.add((TextView) topView.findViewById(R.id.tv_item_name1));
        topicTitle.add((TextView) topView.findViewById(R.id.tv_item_name2));
        topicTitle.add((TextView) topView.findViewById(R.id.tv_item_name3));
        topicTitle.add((TextView) topView.findViewById(R.id.tv_item_name4));
        topicTitle.add((TextView) topView.findViewById(R.id.tv_item_name5));
        othersLoanListLayout = (LinearLayout) topView.findViewById(R.id.ll_others_loan_list_data_layout);
        commentOneImage = (ImageView) topView
                .findViewById(R.id.img1);
        commentTwoImage = (ImageView) topView
                .findViewById(R.id.img2);
        commentOneTitle = (TextView) topView
                .findViewById(R.id.tv_title1);
        commentTwoTitle = (TextView) topView
                .findViewById(R.id.tv_title2);
        commentOneMaxLoan = (TextView) topView.findViewById(R.id.tv_max_loan1);
        commentTwoMaxLoan = (TextView) topView.findViewById(R.id.tv_max_loan2);
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
        int height = (int) (ScreenUtils.getScreenWidth() * imageRatio + 0.5);


        // The first platform tile is made square, with its width set equal to the computed height.
        // The row containing it gets the same height.
        LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) loanListFirstLayout.getLayoutParams();
        layoutParam.height = height;
        layoutParam.width = layoutParam.height;
        loanListFirstLayout.setLayoutParams(layoutParam);
        LinearLayout.LayoutParams listLayoutParam = (LinearLayout.LayoutParams) loanListLayout.getLayoutParams();
        listLayoutParam.height = height;
        loanListLayout.setLayoutParams(listLayoutParam);
        return topView;
    }

    /**
     * Inflated with the application context. Tapping anywhere on it opens a WeChatDialog on the
     * host activity.
     */
    private View createFooterView() {
        View footerView = View.inflate(MyApplication.getContext(), R.layout.rl_wx_common_id_footer, null);
        wechatImage = (ImageView) footerView.findViewById(R.id.wx_img);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new WeChatDialog(activity)
                        .show();
            }
        });
        return footerView;
    }

    /**
     * 初始化RecyclerView适配器
     */
    private void initRvAdapter() {
        // Each hot product row uses item_lv_mainfg_recomand.
        mRvAdapter = new ProductListAdapter(R.layout.item_lv_mainfg_recomand, activity);
        mRvAdapter.openLoadAnimation(1);
    }

    @Override
    public void reload() {
        // Nothing is bound once the host activity is finishing.
        if (activity.isFinishing()) return;

        // The carousels are refreshed only when entries exist. loadHomeData calls this method
        // before it rebuilds the lists, so this step shows the previous response's entries.
        // loadHomeData then passes the new lists itself.
        if (loanSuccessTexts != null && loanSuccessTexts.size() > 0) {
            loanSuccessTextAdapter.setTexts(loanSuccessTexts);
            loanSuccessSwitcher.loadProducts(loanSuccessProducts);
        }

        if (bannerArray != null) {
            // Creates one indicator dot per banner entry in indicatorContainer, using the
            // single_circleimg layout and the indecator_bg drawable.
            mViewPagerAdapter.setupIndicators(indicatorContainer, R.layout.single_circleimg, bannerArray.length(), ScreenUtils.dp2px(5.0), ScreenUtils.dp2px(8.0), ScreenUtils.dp2px(10.0), R.drawable.indecator_bg);
            // Builds one page per banner. The callback receives each page's view and position and
            // reads the banner object at that position.
            mViewPagerAdapter.initViews(bannerArray.length(), R.layout.vp_item_banner_mainfg, new ItemInitListener() {

                @Override
                public void initItem(View view, final int position) {
                    final JSONObject banner = bannerArray.optJSONObject(position);
                    ImageView imgLoop = (ImageView) view
                            .findViewById(R.id.auto_vp_img);
                    ImageSizeUtils.adjustImageSize(topViewPager, context, 240f, 750f);
                    // Loads the banner's "image" field, showing img_empty until it arrives.
                    Glide.with(context).load(banner.optString("image")).placeholder(R.mipmap.img_empty).dontAnimate().into(imgLoop);
                    view.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Without a token a banner tap only opens login.
                            if (StringUtils.isEmpty(UserSession.token)) {
                                Intent intent = new Intent(activity, MyNewLoginActivity.class);
                                activity.startActivity(intent);

                                return;
                            }

                            String bannerUrl = banner
                                    .optString("url");
                            String productName = banner
                                    .optString("productName");
                            String tittle = banner.optString("tittle");
                            String bannerId = banner.optString("id");

                            // A banner with neither a URL nor a product name does nothing: no
                            // navigation and no analytics event.
                            if ((StringUtils.isEmpty(bannerUrl))
                                    && (StringUtils
                                    .isEmpty(productName))) {
                                return;
                            }

                            Intent mIntent = null;
                            Bundle mBundle = new Bundle();
                            // There are three routes. One fixed product name stores the banner URL
                            // in AppInfo.channelCode and opens TestPYActivity with Type 1, without
                            // a tracking report. Any other product name opens product detail and
                            // passes the whole banner JSON. No product name opens the URL in
                            // WebviewActivity.
                            if (!StringUtils.isEmpty(productName)) {
                                if ("天下信用".equals(productName)) {
                                    AppInfo.channelCode = bannerUrl;
                                    mIntent = new Intent(activity,
                                            TestPYActivity.class);
                                    mBundle.putInt("Type", 1);
                                    mIntent.putExtras(mBundle);
                                } else {
                                    trackProductClick(productName, tittle, banner.optString("key"), "banner点击");
                                    mIntent = new Intent(
                                            activity,
                                            ProductDetailActivity.class);
                                    mBundle.putString("productName", productName);
                                    mBundle.putString("id", bannerId);
                                    mBundle.putString("bannerJson", banner.toString());
                                    mBundle.putString("eventName", "banner点击");
                                    mBundle.putString("tittle", tittle);
                                    mIntent.putExtras(mBundle);
                                }

                            } else {
                                // This branch handles banners that have a URL but no product name.
                                // They open in WebviewActivity with the banner's id, URL and
                                // title.
                                if (StringUtils.isEmpty(UserSession.token)) {
                                    mIntent = new Intent(activity, MyNewLoginActivity.class);
                                    ToastUtils.show(activity, "请先登录!");
                                } else {
                                    trackProductClick(productName, tittle, banner.optString("key"), "banner点击");
                                    mIntent = new Intent(activity, WebviewActivity.class);
                                    mBundle.putString("id", bannerId);
                                    mBundle.putString("webUrl", bannerUrl);
                                    mBundle.putString("webTitle", banner.optString("tittle"));
                                    mBundle.putString("productName", productName);
                                    mIntent.putExtras(mBundle);
                                }
                            }
                            activity.startActivity(mIntent);

                            // The banner's page position is sent as "index" after the target
                            // screen has started.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("index", position + "");
                            MobclickAgent.onEvent(context, "banner_click", map);
                        }
                    });

                }
            });
            // After the pages are rebuilt, the pager jumps to item 1 and restarts auto-scrolling
            // on every reload.
            mViewPagerAdapter.notifyDataSetChanged();
            topViewPager.setCurrentItem(1);
            topViewPager.startAutoScroll();
        }

        // Reset on every reload before the amount options are rebuilt.
        loanTypeIndex = 0;
        // A null secondaryCategories array fails inside saveLoanScopes and is caught there.
        // loanFragment still receives the lists, which may then be empty.
        saveLoanScopes(secondaryCategories);

        // Each section is made visible first and hidden only if its binding throws or finds no
        // array, so one bad section does not hide the others.
        try {
            loanTypeLayout.setVisibility(View.VISIBLE);
            bindTopicItems(categoriesArray);
        } catch (JSONException e1) {
            e1.printStackTrace();
            loanTypeLayout.setVisibility(View.GONE);
        }

        try {
            selectProductsLayout.setVisibility(View.VISIBLE);
            loanListLayout.setVisibility(View.VISIBLE);
            bindLoanPlatformIcons(categoriesArray);
        } catch (JSONException e) {
            e.printStackTrace();
            selectProductsLayout.setVisibility(View.GONE);
            loanListLayout.setVisibility(View.GONE);
        }
        try {
            bindCommentItems(stickLoanPlatforms);
        } catch (JSONException e) {
            e.printStackTrace();
            othersLoanListLayout.setVisibility(View.GONE);
        }


        // Hands the raw categories array to the loan fragment. This requires MainActivity.instance
        // and its loanFragment to exist whenever reload runs.
        MainActivity.instance.loanFragment.setTypeOptions(categoriesArray);

        // Footer image from weChatUrl, with img_empty as the placeholder.
        imageLoader.load(weChatUrl).placeholder(R.mipmap.img_empty).into(wechatImage);
    }

    /**
     * 设置选择贷款的tab
     */
    private void bindTopicItems(JSONArray categories) throws JSONException {
        // A null array hides the topic section, and the loop condition then skips every iteration.
        if (categories == null) loanTypeLayout.setVisibility(View.GONE);
        // Only five topic slots exist, so index 5 and above throws IndexOutOfBoundsException. Each
        // item catches and logs it on its own. With 12 categories, indices 0 to 4 are bound, and 5
        // to 11 are logged and skipped.
        for (int i = 0; categories != null && i < categoriesArray.length(); i++) {
            JSONObject topic = (JSONObject) categories.get(i);
            String icon = topic.optString("icon");
            if (icon == null) icon = "";
            String name = topic.optString("name");
            if (name == null) name = "";
            try {
                // Icons get RoundedCornersTransformation with radius 1 and empty_img as the
                // placeholder.
                imageLoader.load(icon).placeholder(R.mipmap.empty_img)
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new RoundedCornersTransformation
                                (context, 1)}).into(topicIcon.get(i));
                topicTitle.get(i).setText(name);
                // Each slot's click handler keeps its own JSON object, index and name, so later
                // taps use the data from the reload that bound them.
                bindTopicItemClick(topicLayout.get(i), topic, i, name);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 绑定选择贷款的点击事件
     */
    private void bindTopicItemClick(RelativeLayout view, final JSONObject topic, final int index, final String name) {
        // Logs "home_topic_click" with the slot index before routing. Routing is done by
        // openProductByLogin, which checks login itself.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("index", index + "");
                MobclickAgent.onEvent(context, "home_topic_click", map);
                openProductByLogin(topic, name);
            }
        });
    }

    /**
     * Routes a topic tap after a login check. With isnative equal to 1, it broadcasts "LocalLoan"
     * with an empty bundle and returns. With no "url", it opens LoadWebItemActivity with the
     * title, id, "icon0" and the categories list. With a url, it reports the click and opens
     * WebviewActivity.
     */
    private void openProductByLogin(JSONObject topic, String tittle) {
        if (StringUtils.isEmpty(UserSession.token)) {
            Intent intent = new Intent(activity, MyNewLoginActivity.class);
            activity.startActivity(intent);
            return;
        }
        Bundle bundle = new Bundle();
        Intent intent = null;
        String productName = topic.optString("productName");
        int isNative = topic.optInt("isnative");
        if (1 == isNative) {
            if (!StringUtils.isEmpty(UserSession.token)) {
                intent = new Intent();
                intent.setAction("LocalLoan");
                intent.putExtras(bundle);
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                return;
            } else {
                intent = new Intent(activity, MyNewLoginActivity.class);
            }
        } else {
            String webUrl = topic.optString("url");
            if (StringUtils.isEmpty(webUrl)) {
                String icon0 = null;
                try {
                    icon0 = topic.optString("icon0");
                    bundle.putString("title", tittle);
                    bundle.putInt("value", topic.optInt("id"));
                    bundle.putString("icon0", icon0);
                    ArrayList<ProductTypeBean> categories = new ArrayList<>();
                    // Only categories from index 9 onward go into the list passed on. With 12
                    // categories, indices 9, 10 and 11 become three ProductTypeBean items. With 9
                    // or fewer, an empty list is sent.
                    if (categoriesArray.length() > 9) {
                        for (int i = 9; i < categoriesArray.length(); i++) {
                            categories.add(mGson.fromJson(
                                    categoriesArray.get(i).toString(),
                                    ProductTypeBean.class));
                        }
                    }
                    bundle.putSerializable("categories",
                            categories);
                    intent = new Intent(activity,
                            LoadWebItemActivity.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Only the web route is reported through trackProductClick, under the event name
                // "产品申请点击".
                trackProductClick(productName, tittle, topic.optString("key"), "产品申请点击");
                intent = new Intent(context,
                        WebviewActivity.class);
                bundle.putString("id", topic.optString("id"));
                bundle.putString("webUrl", webUrl);
                bundle.putString("webTitle", tittle);
                bundle.putString("productName", productName);
            }
            intent.putExtras(bundle);
        }
        // Both non-broadcast routes end here, including the login intent chosen in the inner
        // branch.
        activity.startActivity(intent);
    }

    /**
     * 绑定贷款入口的点击事件
     */
    public void bindTopicClick(View view, final JSONObject topic, final int index) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<>();
                map.put("index", index + "");
                MobclickAgent.onEvent(context, "home_topic_click", map);

                Intent intent = null;
                Bundle bundle = new Bundle();
                String productName = topic.optString("productName");
                String tittle = topic.optString("tittle");
                int isNative = topic.optInt("isnative");
                if (1 == isNative) {
                    if (!StringUtils.isEmpty(UserSession.token)) {
                        intent = new Intent();
                        intent.setAction("LocalLoan");
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                        return;
                    } else {
                        intent = new Intent(activity, MyNewLoginActivity.class);
                    }
                } else {
                    String webUrl = topic.optString("url");
                    if (StringUtils.isEmpty(webUrl)) {
                        String icon0 = null;
                        try {
                            icon0 = topic.optString("icon0");
                            bundle.putString("title", topic.optString("name"));
                            bundle.putInt("value", topic.optInt("id"));
                            bundle.putString("icon0", icon0);
                            ArrayList<ProductTypeBean> categories = new ArrayList<>();
                            // Same rule as openProductByLogin: only categories at index 9 and
                            // above are converted and passed on.
                            if (categoriesArray.length() > 9) {
                                for (int i = 9; i < categoriesArray.length(); i++) {
                                    categories.add(mGson.fromJson(
                                            categoriesArray.get(i).toString(),
                                            ProductTypeBean.class));
                                }
                            }
                            bundle.putSerializable("categories",
                                    categories);
                            intent = new Intent(activity,
                                    LoadWebItemActivity.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        trackProductClick(productName, tittle, topic.optString("key"), "产品申请点击");
                        intent = new Intent(context,
                                WebviewActivity.class);
                        bundle.putString("id", topic.optString("id"));
                        bundle.putString("webUrl", webUrl);
                        bundle.putString("webTitle", tittle);
                        bundle.putString("productName", productName);
                    }
                    intent.putExtras(bundle);
                }
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public void initListeners() {
        // Switches the empty view to its loading state: the refresh hint is hidden, the loading
        // image shown, the no-network image hidden, and a loading message set.
        if (refreshText != null)
            refreshText.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        noNetImage.setVisibility(View.GONE);
        emptyText.setText("信息加载中...");
        // Disabled until a response arrives so repeated taps on the empty view cannot queue
        // duplicate index requests. Both onRequestSuccess and onRequestFailure re-enable it.
        emptyView.setEnabled(false);
        // A fresh load always starts from the first page.
        pageNumber = 1;
        netClient.request("user/index", AppInfo.versionName, false);
    }

    /**
     * The "name" and "background" fields are read with getString, which throws JSONException when
     * a key is missing. The exception stops the loop with the earlier tiles already bound, and
     * reload then hides both the selected-products and list sections. With 7 categories, tiles 5
     * and 6 are bound and the loop breaks at 7.
     */
    public void bindLoanPlatformIcons(JSONArray categories) throws JSONException {
        if (categories == null) {
            loanListLayout.setVisibility(View.GONE);
        } else {
            loanListLayout.setVisibility(View.VISIBLE);
        }
        // Only categories 5 to 8 are bound, one per tile, in order. The loop stops early when the
        // array is missing or shorter, leaving the remaining tiles with their previous content.
        for (int i = 5; i < 9; i++) {
            if (categories == null || i >= categories.length()) break;
            JSONObject topic = (JSONObject) categories.get(i);
            ImageView image = null;
            // Fixed mapping from category index to tile: 5 to the first, 6 to the second, 7 to the
            // third and 8 to the fourth. The index is also what the tile's click event reports.
            switch (i) {
                case 5:
                    image = loanListFirstIcon;
                    bindTopicClick(loanListFirstLayout, topic, i);
                    break;
                case 6:
                    image = loanListSecondIcon;
                    bindTopicClick(loanListSecondLayout, topic, i);
                    break;
                case 7:
                    image = loanListThirdIcon;
                    bindTopicClick(loanListThirdLayout, topic, i);
                    break;
                case 8:
                    image = loanListFourIcon;
                    bindTopicClick(loanListFourLayout, topic, i);
                    break;
            }
            String background = topic.getString("background");
            if (background == null) background = "";
            String name = topic.getString("name");
            if (name == null) name = "";
            // Tile backgrounds are center-cropped, then rounded with radius 5, cached with
            // DiskCacheStrategy.ALL, and fall back to img_empty on error or a null model.
            Glide.with(MyApplication.getContext()).load(background)
                    .placeholder(R.mipmap.img_empty).dontAnimate()
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new RoundedCornersTransformation
                            (context, 5)}).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).error(R.mipmap.img_empty)
                    .fallback(R.mipmap.img_empty).into(image);

        }
    }

    /**
     * Parallel lists: entry i of loanTitles is the label for range code i in loanScopes.
     * saveLoanScopes fills the lists of MainActivity.instance.homeFragment but passes this
     * instance's lists on. The two match only when homeFragment refers to this fragment.
     */
    public ArrayList<String> loanTitles = new ArrayList<>(),
            loanScopes = new ArrayList<>();
    private int loanTypeIndex = 0;

    /**
     * Each entry becomes a title and a range code. Start and end both 0 give "". Only end gives
     * "3000m", only start gives "2000p", and both give "1000-5000". An empty title becomes "所有金额".
     * A missing loanScopeStart or loanScopeEnd makes getInt throw, and the catch stops the loop
     * with the entries added so far kept.
     */
    public void saveLoanScopes(JSONArray secondaryCategories) {
        MainActivity.instance.homeFragment.loanTitles.clear();
        MainActivity.instance.homeFragment.loanScopes.clear();

        try {
            for (int i = 0; i < secondaryCategories.length(); i++) {
                JSONObject secondaryCategory = (JSONObject) secondaryCategories.get(i);
                String icon = secondaryCategory.optString("icon");
                if (icon == null) icon = "";
                String tittle = secondaryCategory.optString("tittle");
                if (tittle == null || tittle.equals(""))
                    tittle = "所有金额";
                int loanScopeStart = secondaryCategory.getInt("loanScopeStart");
                int loanScopeEnd = secondaryCategory.getInt("loanScopeEnd");
                // The four branches cover every zero and non-zero combination, so each parsed
                // entry adds exactly one title and one scope and the lists stay the same length.
                if (loanScopeStart == 0 && loanScopeEnd == 0) {
                    MainActivity.instance.homeFragment.loanTitles.add(tittle);
                    MainActivity.instance.homeFragment.loanScopes.add("");
                } else if (loanScopeStart == 0 && loanScopeEnd != 0) {
                    MainActivity.instance.homeFragment.loanTitles.add(tittle);
                    MainActivity.instance.homeFragment.loanScopes.add(loanScopeEnd + "m");
                } else if (loanScopeStart != 0 && loanScopeEnd == 0) {
                    MainActivity.instance.homeFragment.loanTitles.add(tittle);
                    MainActivity.instance.homeFragment.loanScopes.add(loanScopeStart + "p");
                } else if (loanScopeStart != 0 && loanScopeEnd != 0) {
                    String scope = loanScopeStart + "-" + loanScopeEnd;
                    MainActivity.instance.homeFragment.loanTitles.add(tittle);
                    MainActivity.instance.homeFragment.loanScopes.add(scope);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // loanFragment gets the lists once every entry is in, whatever its kind of range.
        MainActivity.instance.loanFragment.setAmountOptions(loanTitles, loanScopes);
    }

    /**
     * Fills at most two featured slots. A null or empty array hides the section. One item hides
     * the divider and the second slot, and two or more show both.
     */
    public void bindCommentItems(JSONArray stickLoanPlatforms) throws JSONException {
        if (stickLoanPlatforms == null || stickLoanPlatforms.length() <= 0) {
            othersLoanListLayout.setVisibility(View.GONE);
        } else {
            othersLoanListLayout.setVisibility(View.VISIBLE);
            View otherListDivider = mTopView.findViewById(R.id.today_comment_divider_line);
            View twoComment = mTopView.findViewById(R.id.rl_comment_2);
            if (stickLoanPlatforms.length() == 1) {
                otherListDivider.setVisibility(View.GONE);
                twoComment.setVisibility(View.GONE);
            } else {
                otherListDivider.setVisibility(View.VISIBLE);
                twoComment.setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; stickLoanPlatforms != null && i < stickLoanPlatforms.length(); i++) {
            // Items after the second are ignored.
            if (i >= 2) break;
            final JSONObject comment = (JSONObject) stickLoanPlatforms.get(i);

            String iconUrl = comment.optString("icon");
            if (iconUrl == null) iconUrl = "";
            String title = comment.optString("tittle");
            if (title == null) title = "";
            // The maximum amount is the part after the first "-". "500-20000" gives "20000", shown
            // as "最高20000元". Without a dash the amount text is left as it was.
            final String loanScope = comment.optString("loanScope");
            String maxLoan = "";
            if (loanScope != null && loanScope.contains("-")) {
                maxLoan = loanScope.split("-")[1];
            }
            final String productId = comment.optString("id");
            final String productName = comment.optString("productName");
            // Item 0 fills the first slot and item 1 the second. Each click reports its slot
            // number as "index".
            if (i == 0) {
                Glide.with(MyApplication.getContext()).load(iconUrl)
                        .placeholder(R.mipmap.img_empty).dontAnimate()
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new RoundedCornersTransformation
                                (context, 3)}).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).error(R.mipmap.img_empty)
                        .fallback(R.mipmap.img_empty).into(commentOneImage);
                commentOneTitle.setText(title);
                if (!maxLoan.equals("")) {
                    CharSequence highlight = buildHighlightText("最高" + maxLoan + "元");
                    commentOneMaxLoan.setText(highlight);
                }
                // Logs "home_recommend_click" with the slot, id and name. openHotProduct then
                // applies the login check.
                commentOneLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("index", "0");
                        map.put("orderId", productId);
                        map.put("productName", productName);
                        MobclickAgent.onEvent(context, "home_recommend_click", map);
                        openHotProduct(comment);
                    }
                });
            } else if (i == 1) {
                Glide.with(MyApplication.getContext()).load(iconUrl)
                        .placeholder(R.mipmap.img_empty).dontAnimate()
                        .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context), new RoundedCornersTransformation
                                (context, 3)}).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).error(R.mipmap.img_empty)
                        .fallback(R.mipmap.img_empty).into(commentTwoImage);
                commentTwoTitle.setText(title);
                if (!maxLoan.equals("")) {
                    CharSequence highlight = buildHighlightText("最高" + maxLoan + "元");
                    commentTwoMaxLoan.setText(highlight);
                }
                commentTwoLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("index", "1");
                        map.put("orderId", productId);
                        map.put("productName", productName);
                        MobclickAgent.onEvent(context, "home_recommend_click", map);
                        openHotProduct(comment);
                    }
                });
            }
        }
    }

    @Override
    public void onRequestSuccess(String url, JSONObject result) {
        // Runs for every URL before anything else, so the retry view and the refresh spinner are
        // released even for tracking responses.
        emptyView.setEnabled(true);
        refreshView.setRefreshing(false);
        super.onRequestSuccess(url, result);
        // Tracking responses carry nothing for the screen.
        if ("user/addEvent".equals(url)) return;
        JSONObject data = result.optJSONObject("data");

        if ("user/index".equals(url)) {
            // loadHomeData assigns hotLoanPlatforms, so it must run before the Gson parse below
            // reads that field.
            loadHomeData(data);
            List<ProduceBean> hotLoans = mGson.fromJson(
                    hotLoanPlatforms.toString(),
                    new com.google.gson.reflect.TypeToken<ArrayList<ProduceBean>>() {
                    }.getType());
            // An empty hot list hides its title section and clears the adapter by passing null. A
            // non-empty list replaces the adapter's data.
            if (hotLoans.size() == 0) {
                hotProductLayout.setVisibility(View.GONE);
                mRvAdapter.setNewData(null);
            } else {
                hotProductLayout.setVisibility(View.VISIBLE);
                mRvAdapter.setNewData(hotLoans);
            }
            // The empty view is hidden only after an index response has been handled.
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns at once when the response has no "data" object. Otherwise it overwrites the static
     * AppInfo switches, replaces every array field, and reads the "client" object. It calls
     * reload, then regenerates the scroll entries, rebinds both carousels with click listeners,
     * and finally considers the popup.
     */
    private void loadHomeData(final JSONObject data) {
        if (data == null) return;
        // The key names containing dots, such as "main.switch" and "main.banner0", are read as
        // literal keys.
        AppInfo.mainSwitch = data.optInt("main.switch");
        AppInfo.cashOutWechat = data.optString("cash_out_wechat");
        AppInfo.mainSwitchWithdraw = data.optInt("main_switch_withdraw");
        AppInfo.mainSwitchStudentLoan = data.optInt("main_switch_student_loan");
        bannerArray = data.optJSONArray("main.banner0");
        categoriesArray = data.optJSONArray("categories");
        stickLoanPlatforms = data.optJSONArray("loanPlatformsStick");
        secondaryCategories = data.optJSONArray("categories0");
        badges = data.optJSONArray("badges");
        hotLoanPlatforms = data.optJSONArray("loanPlatformsHot");
        JSONObject client = data.optJSONObject("client");
        weChatUrl = client.optString("weChatUrl");
        AppInfo.weChat = client.optString("weChat");
        // reload runs before the scroll entries are rebuilt, so it works with the banner, category
        // and platform arrays just stored.
        reload();
        // Cleared so entries do not pile up across refreshes. If the new response has no simple
        // products, the list stays empty and the section is hidden below.
        scrollProducts.clear();
        JSONArray simpleProductsAll = data.optJSONArray("loanPlatformsSimple");
        if (simpleProductsAll != null && simpleProductsAll.length() > 0) {
            // 随机组合产品、姓氏、称呼、城市和金额，生成400条滚动展示的下款信息
            for (int i = 0; i < 400; i++) {
                Random random = new Random();
                JSONObject scrollProductJson = simpleProductsAll.optJSONObject(random.nextInt(simpleProductsAll.length()));
                ScrollProductBean scrollProduct = new ScrollProductBean();
                scrollProduct.setTitle(scrollProductJson.optString("tittle"));
                scrollProduct.setProductName(scrollProductJson.optString("productName"));
                scrollProduct.setId(scrollProductJson.optInt("id"));
                scrollProduct.setLoanScopeEnd(scrollProductJson.optInt("loanScopeEnd"));
                scrollProduct.setLoanScopeStart(scrollProductJson.optInt("loanScopeStart"));
                scrollProduct.setIcon(scrollProductJson.optString("icon"));
                int surnameIndex = random.nextInt(surnames.length);
                scrollProduct.setPersonName(surnames[surnameIndex]);
                int genderIndex = random.nextInt(genders.length);
                scrollProduct.setPersonSex(genders[genderIndex]);
                int cityIndex = random.nextInt(cityNames.length);
                scrollProduct.setPersonCity(cityNames[cityIndex]);
                // A missing or empty "loanScopeGrads" splits into one empty string, so the entry
                // gets an empty amount.
                String[] grads = scrollProductJson.optString("loanScopeGrads").replace("\n", "").split(",");
                int gradsIndex = random.nextInt(grads.length);
                scrollProduct.setPersonLoan(grads[gradsIndex]);
                scrollProducts.add(scrollProduct);

            }
        }
        // Both lists are cleared together and refilled by buildScrollTexts in the same order as
        // scrollProducts.
        loanSuccessTexts.clear();
        loanSuccessProducts.clear();
        buildScrollTexts(scrollProducts);
        loanSuccessTextAdapter.setTexts(loanSuccessTexts);
        loanSuccessSwitcher.loadProducts(loanSuccessProducts);
        // The success ticker section shows only when at least one entry was generated.
        if (scrollProducts.size() == 0) {
            successSwitchersView.setVisibility(View.GONE);
        } else {
            successSwitchersView.setVisibility(View.VISIBLE);
        }
        // The clicked position indexes scrollProducts, which holds the same entries in the same
        // order as the lists the carousels received. The report passes an empty key because the
        // generated entries carry none.
        loanSuccessTextAdapter.setup((TextSwitcher) mTopView.findViewById(R.id.textSwitcher1), new TextCarousel
                .TextClickListener() {
            @Override
            public void onItemClick(int position) {
                ScrollProductBean scrollProductSingle = scrollProducts.get(position);
                trackProductClick(scrollProductSingle.getProductName(), scrollProductSingle.getTitle(), "", "产品点击");
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("productName", scrollProductSingle.getProductName());
                bundle.putString("id", scrollProductSingle.getId() + "");
                bundle.putString("eventName", "产品点击");
                bundle.putString("tittle", scrollProductSingle.getTitle());
                intent.putExtras(bundle);
                activity.startActivity(intent);

                HashMap<String, String> map = new HashMap<>();
                map.put("index", position + "");
                map.put("orderId", scrollProductSingle.getId() + "");
                map.put("productName", scrollProductSingle.getProductName());
                MobclickAgent.onEvent(context, "home_loanSuccess_click", map);
            }
        });
        // Same handling as the text carousel: report, open detail, then send
        // "home_loanSuccess_click" with the position, id and name.
        loanSuccessSwitcher.setup((ImageSwitcher) mTopView.findViewById(R.id.ls_imageSwitcher), new ImageCarousel.ImageClickListener() {
            @Override
            public void onItemClick(int position) {
                ScrollProductBean scrollProductSingle = scrollProducts.get(position);
                trackProductClick(scrollProductSingle.getProductName(), scrollProductSingle.getTitle(), "", "产品点击");
                Intent intent = new Intent(activity, ProductDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("productName", scrollProductSingle.getProductName());
                bundle.putString("id", scrollProductSingle.getId() + "");
                bundle.putString("eventName", "产品点击");
                bundle.putString("tittle", scrollProductSingle.getTitle());
                intent.putExtras(bundle);
                activity.startActivity(intent);

                HashMap<String, String> map = new HashMap<>();
                map.put("index", position + "");
                map.put("orderId", scrollProductSingle.getId() + "");
                map.put("productName", scrollProductSingle.getProductName());
                MobclickAgent.onEvent(context, "home_loanSuccess_click", map);
            }
        });

        // A popup is offered only when the response has a "popup0" array, and showBannerPopup
        // sends it at most once.
        JSONArray popups = data.optJSONArray("popup0");
        if (popups != null) {
            showBannerPopup(popups);
        }
    }

    /**
     * Set on the first popup broadcast and never reset here, so refreshes during this fragment's
     * life do not repeat the popup.
     */
    public boolean bannerShown;
    /**
     * Broadcast action for the popup. A receiver must register for this exact string to get
     * "bannerArr".
     */
    public final String mainBannerAction = "MainBanner";


    /**
     * Converts the popup array into an ArrayList of BannerBean with Gson and sends it as the
     * Serializable extra "bannerArr" through the activity's LocalBroadcastManager.
     */
    private void showBannerPopup(JSONArray banner) {
        if (!bannerShown) {
            bannerShown = true;
            Intent intent = new Intent();
            intent.setAction(mainBannerAction);
            Bundle bundle = new Bundle();
            bundle.putSerializable("bannerArr", (ArrayList) mGson.fromJson(
                    banner.toString(),
                    new com.google.gson.reflect.TypeToken<ArrayList<BannerBean>>() {
                    }.getType()));
            intent.putExtras(bundle);
            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * "上海" appears many times in this table, so it is drawn far more often than any other city.
     */
    private String[] cityNames = new String[]{"上海", "东莞", "中山", "临沂", "乌鲁木齐", "乐山", "佛山", "保定", "兰州", "北京", "南京", "南昌", "南通", "厦门", "合肥", "吉林", "呼和浩特", "哈尔滨", "唐山", "嘉兴", "大连", "天津", "太原",
            "宁德", "宁波", "宜昌", "宿迁", "常州", "广州", "廊坊", "徐州", "德阳", "怀化", "惠州", "成都", "扬州", "无锡", "昆明", "杭州", "柳州", "桂林", "武汉", "汕头", "上海", "上海",
            "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海", "上海",
            "江门", "沈阳", "泉州", "洛阳", "济南", "济宁", "海口", "淄博", "深圳", "温州", "湖州", "珠海", "烟台", "石家庄", "福州", "绍兴", "绵阳", "西安", "贵阳", "长沙", "青岛", "郑州", "长春"};
    /**
     * "周" appears twice, so it is drawn twice as often as the other surnames.
     */
    private String[] surnames = new String[]{"李", "王", "张", "刘", "程", "杨", "赵", "黄", "周", "吴", "徐", "孙", "胡", "周", "苏", "卢", "蒋", "蔡", "白", "丘", "龚", "邵", "万", "段", "廖", "钟",
            "丁", "沈", "彭", "邓", "梁"};
    /**
     * Five of the seven entries are "先生", so about 71% of entries get it.
     */
    private String[] genders = new String[]{"先生", "女士", "先生", "女士", "先生", "先生", "先生"};


    /**
     * Each text reads "<product>  <city>的<surname><gender>成功下款<amount>元". The styled span starts
     * just after "成功下款" (its index + 4) and ends before the final "元". With an amount of "3000",
     * only "3000" is bold and colored. One exception stops the remaining entries, and earlier ones
     * are kept.
     */
    private void buildScrollTexts(ArrayList<ScrollProductBean> list) {
        try {
            for (ScrollProductBean scrollProduct : list) {
                StringBuffer sb = new StringBuffer();
                String productName = scrollProduct.getProductName();
                String surname = scrollProduct.getPersonName();
                String gender = scrollProduct.getPersonSex();
                String city = scrollProduct.getPersonCity();
                String personLoan = scrollProduct.getPersonLoan();

                String loanSuccessText_Temp = sb.append(productName).append("  ").append(city).append("的")
                        .append(surname).append(gender).append("成功下款")
                        .append(personLoan).append("元").toString();

                SpannableString loanSuccessTextSP = new SpannableString(loanSuccessText_Temp);
                int start = loanSuccessText_Temp.indexOf("成功下款") + 4;
                int end = loanSuccessText_Temp.length() - 1;
                loanSuccessTextSP.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                loanSuccessTextSP.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_orange_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The product and its text are appended in the same step, so the two carousels
                // stay aligned even if a later entry fails.
                loanSuccessProducts.add(scrollProduct);
                loanSuccessTexts.add(loanSuccessTextSP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With a token, converts the JSON into ProduceBean, reports the click, and opens detail with
     * its id, name and title. Without a token it opens login, and nothing is reported.
     */
    public void openHotProduct(JSONObject jsonObject) {
        Intent intent = null;
        if (!StringUtils.isEmpty(UserSession.token)) {
            ProduceBean hotLoan = new Gson().fromJson(jsonObject.toString(), ProduceBean.class);
            trackProductClick(hotLoan.getProductName(), hotLoan.getTittle(), hotLoan.getKey(), "产品点击");
            intent = new Intent(activity, ProductDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", hotLoan.getId());
            bundle.putString("productName", hotLoan.getProductName());
            bundle.putString("eventName", "产品点击");
            bundle.putString("tittle", hotLoan.getTittle());
            intent.putExtras(bundle);
        } else {
            intent = new Intent(activity, MyNewLoginActivity.class);
        }
        activity.startActivity(intent);
    }

    @Override
    public void onRequestFailure(String url, JSONObject result, String errorMsg) {
        // Spinner and retry view are released first for every URL, as in onRequestSuccess.
        refreshView.setRefreshing(false);
        emptyView.setEnabled(true);
        // Failures of the tracking call return before the error view is shown.
        if ("user/addEvent".equals(url))
            return;
        // Steps paging back but never below 1. A page of 1 becomes 0 and is then reset to 1, and a
        // page of 3 becomes 2.
        --pageNumber;

        if (pageNumber <= 1) {
            pageNumber = 1;
        }
        // Switches the empty view to its error state: failure text, refresh hint shown, loading
        // image hidden and no-network image shown.
        emptyView.setVisibility(View.VISIBLE);
        emptyText.setText("加载失败,请检查网络状态!");
        if (refreshText != null)
            refreshText.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);
        noNetImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Handles the notice button registered in initData. Without a token it opens login,
        // otherwise the notice list.
        int id = v.getId();
        switch (id) {
            case R.id.img_notice_round_bg:
                if (StringUtils.isEmpty(UserSession.token)) {
                    startActivity(new Intent(activity, MyNewLoginActivity.class));
                } else {
                    Intent intent = new Intent(activity, SystemNoticeRecyleVActivity.class);
                    activity.startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Both carousels are stopped before the base class tears down the fragment.
        loanSuccessTextAdapter.stop();
        loanSuccessSwitcher.stop();
        super.onDestroy();
    }
}
