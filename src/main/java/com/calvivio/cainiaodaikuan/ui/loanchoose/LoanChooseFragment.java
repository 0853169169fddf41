/*
 * Shows a paged, filterable list of loan products with three filter tabs (amount, period, sort
 * order) and pull-to-refresh. initData builds the order and period options, prepareData builds the
 * amount options, the Gson parser and the loading dialog, and initViews binds views, the list
 * adapter, refresh and the filter panel. Tapping a tab opens a spring-animated panel with that
 * tab's options. Picking one stores its id in amountId, periodId or orderId and calls
 * initListeners, which requests page 1 with all four ids. Load-more asks for the next page with
 * the same ids, and results return through onRequestSuccess or onRequestFailure, where
 * handleRecords replaces or appends rows.
 */
package com.calvivio.cainiaodaikuan.ui.loanchoose;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.rebound.SimpleSpringListener;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.ProductAdapter;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.bean.SortBean;
import com.calvivio.cainiaodaikuan.helper.RotationAnimator;
import com.calvivio.cainiaodaikuan.helper.ScreenUtils;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.net.ApiConfig;
import com.calvivio.cainiaodaikuan.ui.activity.MainActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseFragment;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.view.listview.MeasureListView;
import com.yalantis.phoenix.PullToRefreshView;
import com.yalantis.phoenix.RecyclerViewLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选贷
 */
@SuppressLint("WrongConstant") public class LoanChooseFragment extends BaseFragment
{

    /**
     * The four filter ids go unchanged into every product-list request. Amount, type and period
     * use "" for their "all" option, while the order tab's default option carries "0".
     */
    private String amountId = "";            // 额度 id
    private String typeId   = "";            // 贷款类型 id
    private String periodId = "";            // 期限 id
    private String orderId  = "";            // 排序方式 id

    /**
     * Set only by reloadWithType from its index argument.
     */
    private int     position   = -1;     // 当前选择的条目下标
    private int     typeIndex  = -1;      // 当前选择的类型列表下标
    /**
     * Reset to 1 by initListeners, raised by one on each load-more, and lowered by one when a
     * product-list request fails.
     */
    private int     page       = 1;             // 列表分页页码，从1开始
    /**
     * Tells handleRecords whether to append the response or replace the list. It also keeps
     * updateEmptyState from running after a hide while a next page is in flight.
     */
    public  boolean loadingMore = false;    // 是否正在加载更多

    private View             emptyView;
    private TextView         emptyText;
    private TextView         refreshText;
    private ImageView        loadingImage;
    private ImageView        noNetImage;
    private ImageView        sortImage;
    public  LinearLayout     popupParent;   // 弹出布局的父布局
    private ArrayList<SortBean> typeList   = new ArrayList<>(); // 贷款类型列表
    private ArrayList<SortBean> amountList = new ArrayList<>();// 额度列表
    private ArrayList<SortBean> orderList  = new ArrayList<>();// 排序列表
    private ArrayList<SortBean> periodList = new ArrayList<>();// 贷款期限列表
    public  RecyclerView        recyclerView;
    public  ProductAdapter      produceAdapter;

    public boolean listLoaded = false;

    /**
     * Static, so one flag covers every instance; initListeners sends nothing while it is false.
     */
    public static boolean dataLoadable = false;      // 是否可以加载数据

    private LoadingDialog loadingDialog;             // 加载对话框

    private Gson gson;                                  // gson 解析类

    private PullToRefreshView refreshView;          // 刷新控件

    // 筛选控件
    private ImageView sort1Image, sort2Image, sort3Image;
    private TextView  sort1Text, sort2Text, sort3Text;
    private View      selectPanel;              // 筛选面板
    private MeasureListView firstListView;      // 第一排选项列表
    private SortAdapter     firstAdapter;      // 第一排布局适配器
    /**
     * Mask behind the open filter panel; tapping it closes the panel through onClick.
     */
    private View            selectedView;      // 蒙版层布局
    private Window          window;
    /**
     * selectedText, selectedImage and selectedList record which tab owns the open panel. All three
     * are null when no tab is open, and the delayed task in hideSortPanel clears them.
     */
    private TextView selectedText;                  // 被选中的筛选 tab
    private ImageView         selectedImage;        // 被选中的 tab 中的箭头图像
    private ArrayList<SortBean> selectedList; // 被选中的选择列表

    @Override protected int getLayoutId()
    {return R.layout.fg_loanchoose;}

    @Override protected void initData()
    {

        // 系统版本低于 KitKat 时隐藏顶部的 full_screen_top 视图
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            rootView.findViewById(R.id.full_screen_top).setVisibility(View.GONE);
        }

        // 排序方式
        SortBean sortBean = new SortBean();
        // Order ids are not in display order: the list shows newest, fastest payout, lowest rate,
        // then largest amount with ids 4, 2, 1, 3. The "0" entry is mapped back to the "默认排序" tab
        // title on click.
        sortBean.setName("不限");
        sortBean.setId("0");
        sortBean.setSelect(true);
        orderList.add(sortBean);
        SortBean sortBean3 = new SortBean();
        sortBean3.setName("最新产品");
        sortBean3.setId("4");
        orderList.add(sortBean3);
        SortBean sortBean1 = new SortBean();
        sortBean1.setName("下款最快");
        sortBean1.setId("2");
        orderList.add(sortBean1);
        SortBean sortBean2 = new SortBean();
        sortBean2.setName("利率最低");
        sortBean2.setId("1");
        orderList.add(sortBean2);
        SortBean sortBean4 = new SortBean();
        sortBean4.setName("额度最大");
        sortBean4.setId("3");
        orderList.add(sortBean4);

        //贷款期限
        SortBean periodBean0 = new SortBean();
        // An id of "" makes the option click restore the "期限" tab title. The last period option
        // carries id "1" rather than its label.
        periodBean0.setName("不限");
        periodBean0.setId("");
        periodBean0.setSelect(true);
        periodList.add(periodBean0);
        SortBean periodBean1 = new SortBean();
        periodBean1.setName("7-14天");
        periodBean1.setId("7-14天");
        periodList.add(periodBean1);
        SortBean periodBean2 = new SortBean();
        periodBean2.setName("14-30天");
        periodBean2.setId("14-30天");
        periodList.add(periodBean2);
        SortBean periodBean3 = new SortBean();
        periodBean3.setName("1-3月");
        periodBean3.setId("1-3月");
        periodList.add(periodBean3);
        SortBean periodBean4 = new SortBean();
        periodBean4.setName("3-6月");
        periodBean4.setId("3-6月");
        periodList.add(periodBean4);
        SortBean periodBean5 = new SortBean();
        periodBean5.setName("6-12月");
        periodBean5.setId("6-12月");
        periodList.add(periodBean5);
        SortBean periodBean6 = new SortBean();
        periodBean6.setName("12月以上");
        periodBean6.setId("1");
        periodList.add(periodBean6);

    }

    @Override protected void initViews()
    {

        emptyView = rootView.findViewById(R.id.empty_view);                         // 空状态布局
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);          // 加载图片
        noNetImage = (ImageView) rootView.findViewById(R.id.iv_no_net);             // 无网图标
        refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);

        // Tapping the empty view reloads page 1. initListeners disables the view while a request
        // is out, and either response handler enables it again.
        emptyView.setOnClickListener(this);
        emptyText = (TextView) rootView.findViewById(R.id.tv_empty);                // 空文本
        popupParent = (LinearLayout) rootView.findViewById(R.id.ll_popup_parent);   // 弹出布局的父布局

        /*初始化顶栏*/
        sortImage = (ImageView) rootView.findViewById(R.id.img_sort);
        sortImage.setOnClickListener(this);
        rootView.findViewById(R.id.rl_sort1).setOnClickListener(this);
        rootView.findViewById(R.id.rl_sort2).setOnClickListener(this);
        rootView.findViewById(R.id.rl_sort3).setOnClickListener(this);
        sort1Image = (ImageView) rootView.findViewById(R.id.iv_sort1);
        sort1Text = (TextView) rootView.findViewById(R.id.tv_sort1);
        sort2Image = (ImageView) rootView.findViewById(R.id.iv_sort2);
        sort2Text = (TextView) rootView.findViewById(R.id.tv_sort2);
        sort3Image = (ImageView) rootView.findViewById(R.id.iv_sort3);
        sort3Text = (TextView) rootView.findViewById(R.id.tv_sort3);


        /*初始化列表*/
        recyclerView = (RecyclerView) rootView.findViewById(R.id.id_recyclerview);
        RecyclerViewLayoutManager layoutManager = new RecyclerViewLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // recyclerView must be assigned before this call, because initAdapter stores it as the
        // adapter's hideTagView.
        initAdapter();
        recyclerView.setAdapter(produceAdapter);

        /*初始化刷新控件*/
        refreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh);
        initRefresh();

        // 初始化贷款类型
        typeList.clear();
        SortBean typeBean = new SortBean();
        typeBean.setId("");
        typeBean.setName("所有类型");
        typeList.add(0, typeBean);

        // 筛选面板
        selectPanel = rootView.findViewById(R.id.ll_select);
        firstListView = (MeasureListView) rootView.findViewById(R.id.lv_first);
        firstAdapter = new SortAdapter();
        firstListView.setAdapter(firstAdapter);
        selectedView = rootView.findViewById(R.id.v_selected);
        rootView.findViewById(R.id.v_selected).setOnClickListener(this);

        window = activity.getWindow();

    }

    @Override protected void prepareData()
    {

        // Used by handleRecords to turn the records array into ProduceBean objects.
        gson = new Gson();

        //额度
        SortBean money = new SortBean();
        money.setName("所有金额");
        money.setId("");

        SortBean money1 = new SortBean();
        money1.setName("2000以下");
        money1.setId("2000m");

        SortBean money2 = new SortBean();
        money2.setName("2000-5000");
        money2.setId("2000-5000");

        SortBean money3 = new SortBean();
        money3.setName("5000-10000");
        money3.setId("5000-10000");

        SortBean money4 = new SortBean();
        money4.setName("10000以上");
        money4.setId("10000p");

        amountList.add(money);
        amountList.add(money1);
        amountList.add(money2);
        amountList.add(money3);
        amountList.add(money4);

        /*对话框*/
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("请求中...");
        loadingDialog.setCancelable(false);

    }

    /**
     * 初始化列表适配器及加载更多监听
     */
    private void initAdapter()
    {
        // The adapter starts with no data. Setting hideTagView to the RecyclerView lets the tag on
        // that view carry the position of a card being hidden; the user/updateLoanHide success
        // branch reads that tag.
        produceAdapter = new ProductAdapter(R.layout.fg_choose, null, activity, netClient,
                                            loadingDialog);
        produceAdapter.analyticsEnabled = true;
        produceAdapter.hideTagView = recyclerView;
        produceAdapter.setOnLoadMoreListener(new LoadMoreListener());
        produceAdapter.openLoadAnimation(1);
    }

    /**
     * 初始化下拉刷新
     */
    private void initRefresh()
    {
        // A pull restarts from page 1 through initListeners. The spinner stops on a product-list
        // success or on any failure.
        refreshView.setOnRefreshListener(new PullToRefreshView.OnRefreshListener()
        {
            @Override public void onRefresh()
            {

                initListeners();

            }
        });
    }

    /**
     * Sets loadingMore before the request so that handleRecords appends the next page instead of
     * replacing the list. For example, after page 1 a load-more requests page 2, and if that fails
     * onRequestFailure lowers page back to 1.
     */
    private class LoadMoreListener implements BaseQuickAdapter.RequestLoadMoreListener
    {
        @Override public void onLoadMoreRequested()
        {
            page = ++page;
            loadingMore = true;
            netClient.requestProductList(ApiConfig.PRODUCT_LIST, page, amountId, typeId, periodId, orderId, 6);
        }
    }

    @Override public void onClick(View view)
    {

        super.onClick(view);
        switch (view.getId())
        {
            // Clears load-more mode so the reload's response replaces the list.
            case R.id.empty_view:
                loadingMore = false;
                initListeners();
                break;
            case R.id.rl_sort1:
                selectSortTab(sort1Text, sort1Image, amountList);
                break;
            case R.id.rl_sort2:
                selectSortTab(sort2Text, sort2Image, periodList);
                break;
            case R.id.rl_sort3:
                selectSortTab(sort3Text, sort3Image, orderList);
                break;
            case R.id.v_selected:
                dismissSortPanelIfShown();
                break;
        }

    }

    /**
     * 选中筛选标签
     *
     * @param selectTextView  当前选中的标签文字部分
     * @param selectImageView 当前选中的标签图片部分(倒三角)
     * @param selectList      选中的标签列表信息
     */
    private void selectSortTab(TextView selectTextView, ImageView selectImageView,
                               ArrayList<SortBean> selectList)
    {
        // Tapping the tab that is already open closes the panel and leaves. Tapping a different
        // tab first returns the old tab's text, icon and arrow to the inactive look. Then
        // showSortPanel swaps in the new options. Because the panel is still visible, the swap
        // happens in place without replaying the slide-in animation.
        if (null != selectedText && null != selectedImage)
        {
            if (selectedText == selectTextView && selectedImage == selectImageView)
            {// 如果重复点击的tab，则收回列表
                hideSortPanel(firstListView, selectedList);
                return;
            }
            else
            {
                selectedText.setTextColor(0xFF797979);
                selectedImage.setImageResource(R.mipmap.sort_img_gray);
                RotationAnimator.animateRotation(selectedImage, -180, 0);
            }
        }
        selectedText = selectTextView;
        selectedImage = selectImageView;
        selectedList = selectList;
        showSortPanel(firstListView, selectList);
        selectedText.setTextColor(0xFFfe363f);
        selectedImage.setImageResource(R.mipmap.sort_img_red);
        RotationAnimator.animateRotation(selectedImage, 0, -180);
    }

    /**
     * 更新空状态
     */
    public void updateEmptyState()
    {
        // The list counts as empty when it has no rows or every row is marked hidden. This method
        // only shows the empty state; handleRecords hides it before each render.
        boolean hasItem = false;
        for (ProduceBean bean : produceAdapter.getData())
        {
            if (!bean.getHide())
            {
                hasItem = true;
                break;
            }
        }
        if (!hasItem)
        {
            emptyView.setVisibility(View.VISIBLE);
            emptyText.setText("暂无数据");
            refreshText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示筛选列表
     *
     * @param sortPanel 筛选面板
     * @param list      列表数据
     */
    public void showSortPanel(final View sortPanel, ArrayList<SortBean> list)
    {

        /*更新筛选列表数据*/
        firstAdapter.setItems(list);
        firstAdapter.notifyDataSetChanged();

        /*弹出筛选面板*/
        if (selectPanel.getVisibility() != View.VISIBLE)
        {

            selectPanel.setVisibility(View.VISIBLE);

            com.facebook.rebound.SpringChain chain = com.facebook.rebound.SpringChain.create();
            chain.addSpring(new SimpleSpringListener()
            {
                @Override public void onSpringUpdate(com.facebook.rebound.Spring spring)
                {
                    sortPanel.setTranslationY(-(float) spring.getCurrentValue());
                }
            });
            List<com.facebook.rebound.Spring> mSprings = chain.getAllSprings();
            for (int i = 0; i < mSprings.size(); i++)
            {
                mSprings.get(i).setCurrentValue(300);
            }
            com.facebook.rebound.Spring controlSpring = chain.setControlSpringIndex(0).getControlSpring();
            controlSpring.setCurrentValue(ScreenUtils.dp2px(list.size() * 80) + 10);
            controlSpring.setEndValue(0);

        }

    }

    /**
     * 列表信息适配器
     */
    private class SortAdapter extends BaseAdapter
    {

        /**
         * setItems keeps the caller's list reference, not a copy. Selection flags set on rows
         * therefore land in amountList, periodList or orderList directly, and the highlighted
         * choice survives when the panel is reopened.
         */
        private ArrayList<SortBean> items = new ArrayList<>();

        public void setItems(ArrayList<SortBean> items)
        {
            this.items = items;
        }

        @Override public int getCount()
        {
            return items.size();
        }

        @Override public Object getItem(int position)
        {
            return null;
        }

        @Override public long getItemId(int position)
        {
            return 0;
        }

        @Override public View getView(final int position, View convertView, ViewGroup parent)
        {

            if (convertView == null)
            {
                convertView = View.inflate(MyApplication.getContext(), R.layout.item_sort_layout, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.tv_item_content);
            textView.setText(items.get(position).getName());
            // The selected option uses the highlight color, and all other options use the inactive
            // color.
            if (items.get(position).isSelect()) textView.setTextColor(0xFFfe363f);
            else textView.setTextColor(0xFF797979);

            // Hides the divider under the last option only.
            if (position == items.size() - 1) convertView.findViewById(R.id.line)
                    .setVisibility(View.GONE);
            else convertView.findViewById(R.id.line).setVisibility(View.VISIBLE);
            textView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // The open tab is found by comparing selectedText with each tab's TextView.
                    // The chosen id goes into that tab's filter field. The tab title falls back to
                    // its default label when the id is "" (amount, period) or "0" (order), and
                    // otherwise shows the option name. An analytics event then records the option
                    // name under "value".
                    HashMap<String, String> map = new HashMap<>();
                    map.put("value", items.get(position).getName());
                    if (selectedText == sort1Text)
                    {
                        amountId = items.get(position).getId();
                        if (amountId.equals("")) sort1Text.setText("额度");
                        else sort1Text.setText(items.get(position).getName());
                        MobclickAgent.onEvent(context, "edu_order_click", map);
                    }
                    else if (selectedText == sort2Text)
                    {
                        periodId = items.get(position).getId();
                        if (periodId.equals("")) sort2Text.setText("期限");
                        else sort2Text.setText(items.get(position).getName());
                        MobclickAgent.onEvent(context, "time_order_click", map);
                    }
                    else if (selectedText == sort3Text)
                    {
                        orderId = items.get(position).getId();
                        if (orderId.equals("0")) sort3Text.setText("默认排序");
                        else sort3Text.setText(items.get(position).getName());
                        MobclickAgent.onEvent(context, "order_click", map);
                    }
                    // Single selection: the tapped option is flagged and every other option in the
                    // same list is unflagged.
                    items.get(position).setSelect(true);
                    for (int i = 0; i < items.size(); i++)
                    {
                        if (i != position)
                        {
                            items.get(i).setSelect(false);
                        }
                    }
                    // Shows the dialog, requests page 1 with the new filter, then closes the panel
                    // using the same list to size the slide-out.
                    if (null != loadingDialog) loadingDialog.show();
                    initListeners();
                    hideSortPanel(firstListView, items);
                }
            });
            return convertView;
        }
    }

    /**
     * 隐藏筛选列表
     *
     * @param sortPanel 筛选面板
     * @param list      列表集合(用于计算收回的距离)
     */
    public void hideSortPanel(final View sortPanel, final ArrayList list)
    {

        com.facebook.rebound.SpringChain chain = com.facebook.rebound.SpringChain.create();
        chain.addSpring(new SimpleSpringListener()
        {
            @Override public void onSpringUpdate(com.facebook.rebound.Spring spring)
            {
                sortPanel.setTranslationY((float) spring.getCurrentValue());
            }
        });
        List<com.facebook.rebound.Spring> mSprings = chain.getAllSprings();
        for (int i = 0; i < mSprings.size(); i++)
        {
            mSprings.get(i).setCurrentValue(300);
            if (i == (mSprings.size() - 1))
            {
                continue;
            }
        }
        com.facebook.rebound.Spring controlSpring = chain.setControlSpringIndex(0).getControlSpring();
        controlSpring.setCurrentValue(0);
        controlSpring.setEndValue(-(ScreenUtils.dp2px(list.size() * 80) + 10));

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override public void run()
            {

                // A second hide within the 150 ms finds the selection already cleared by the first.
                if (null == selectedText) return;
                selectedText.setTextColor(0xFF797979);
                selectedImage.setImageResource(R.mipmap.sort_img_gray);
                RotationAnimator.animateRotation(selectedImage, -180, 0);
                // showSortPanel tests for "not VISIBLE", so INVISIBLE lets the next opening
                // animate in again.
                selectPanel.setVisibility(View.INVISIBLE);
                selectedText = null;
                selectedImage = null;
                selectedList = null;

            }
        }, 150);

    }

    /**
     * 如果选择框展开，则收回
     */
    private void dismissSortPanelIfShown()
    {
        // 如果选择面板显示，则隐藏
        if (selectPanel.getVisibility() == View.VISIBLE)
        {
            hideSortPanel(firstListView, selectedList);
        }

    }

    /**
     * 根据类型通知当前页切换类型
     */
    public void reloadWithType(String amountId, int index, String amountName)
    {
        if (typeList.size() == 0) return;
        this.amountId = amountId;

        if (null != loadingDialog) loadingDialog.show();

        this.position = index;
        this.typeIndex = 0;
        typeId = typeList.get(typeIndex).getId();
        orderId = "";
        initListeners();

    }

    /**
     * 设置额度选项
     */
    public void setAmountOptions(ArrayList<String> amountKey, ArrayList<String> amountValue)
    {
        // Keys become option labels and values become ids, paired by index. An empty or mismatched
        // pair of lists leaves the current options untouched. For example, keys ["A","B"] and
        // values ["1","2"] give [所有金额 (""), A ("1"), B ("2")], with the "all" entry selected.
        if (amountKey.size() <= 0 || amountKey.size() != amountValue.size()) return;
        amountList.clear();
        for (int i = 0; i < amountKey.size(); i++)
        {
            SortBean amount = new SortBean();
            amount.setName(amountKey.get(i));
            amount.setId(amountValue.get(i));
            amountList.add(amount);
        }

        SortBean amountAll = new SortBean();
        amountAll.setName("所有金额");
        amountAll.setId("");
        amountAll.setSelect(true);
        amountList.add(0, amountAll);

    }

    /**
     * 设置类型选项
     */
    public void setTypeOptions(JSONArray jsonArray)
    {

        //保存可显示的类型
        if (jsonArray == null || jsonArray.length() <= 0) return;
        // Reached only for a non-empty array; a missing or empty one returns above and keeps the
        // previous types.
        typeList.clear();
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject activityJson = jsonArray.optJSONObject(i);
            if (StringUtils.isEmpty(activityJson.optString("url")) && 1 != activityJson.optInt("isnative"))
            {
                SortBean sortBean = new SortBean();
                sortBean.setId(activityJson.optString("id"));
                sortBean.setName(activityJson.optString("name"));
                typeList.add(sortBean);
            }
        }

        //将所有类型添加到头部
        SortBean sortBean = new SortBean();
        sortBean.setId("");
        sortBean.setName("所有类型");
        typeList.add(0, sortBean);

    }

    /**
     * Always starts a fresh first-page query with the current four filter ids, then switches the
     * empty view to its loading look. An exception is only logged. Because the request is issued
     * before the view updates, it may already be sent when a later view step fails.
     */
    @Override public void initListeners()
    {
        if (dataLoadable)
        {

            /*请求列表数据*/
            try
            {
                loadingMore = false;
                page = 1;
                netClient.requestProductList(ApiConfig.PRODUCT_LIST, page, amountId, typeId, periodId, orderId, 6);
                // Stays disabled until a response arrives, so repeated taps cannot queue duplicate
                // reloads.
                emptyView.setEnabled(false);
                /*刷新控件*/
                refreshText.setVisibility(View.INVISIBLE);
                loadingImage.setVisibility(View.VISIBLE);
                noNetImage.setVisibility(View.GONE);
                emptyText.setText("信息加载中...");

            }
            catch (Exception e)
            {
                Log.e("LoanChooseFragment", "initData: NullPointerException");
            }


        }
    }

    /**
     * Every successful response re-enables the empty view and dismisses the dialog, whatever its
     * method. After a product-list render, the guide cover is shown when the main activity's pager
     * is on page 1 and its guide flag is set.
     */
    @Override public void onRequestSuccess(String method, JSONObject data)
    {
        super.onRequestSuccess(method, data);
        emptyView.setEnabled(true);

        if (null != loadingDialog && loadingDialog.isShowing()) loadingDialog.dismiss();

        if ("user/addEvent".equals(method))
        {
        }
        else if (ApiConfig.PRODUCT_LIST.equals(method))
        {
            refreshView.setRefreshing(false);
            handleRecords(data);
            if (null != MainActivity.instance && 1 == MainActivity.instance.viewPager.getCurrentItem()
                    && MainActivity.instance.showLoanChooseGuide)
                MainActivity.instance.loanChooseCover.setVisibility(View.VISIBLE);
        }
        else if ("user/updateLoanHide".equals(method))
        {
            // The tag holds the adapter position of the card the user asked to hide. It is cleared
            // right away, so a second response without a new tag does nothing.
            Object position = produceAdapter.hideTagView.getTag();
            if (position != null)
            {
                int hidePosition = (int) position;
                produceAdapter.hideTagView.setTag(null);
                produceAdapter.getData().get(hidePosition).setHide(true);

                // Child views are indexed from the first visible row. For example, hidePosition 7
                // with first visible 5 gives child 2. A card that is off screen is only flagged
                // hidden in the data.
                int index = ((RecyclerViewLayoutManager) recyclerView.getLayoutManager())
                        .findFirstVisibleItemPosition();
                View targetView = recyclerView.getChildAt(hidePosition - index);
                if (targetView != null) // 卡片可见时收起其高度
                {
                    View line = targetView.findViewById(R.id.line);
                    View enter = targetView.findViewById(R.id.tv_new_enter);
                    enter.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) targetView.getLayoutParams();
                    // A height of 1 collapses the visible card without removing it from the
                    // adapter, so later positions stay unchanged.
                    layoutParams.height = 1;
                    targetView.setLayoutParams(layoutParams);
                }

                HashMap<String, String> map = new HashMap<>();
                map.put("index", "" + hidePosition);
                map.put("orderId", produceAdapter.getData().get(hidePosition).getId());
                map.put("productName", produceAdapter.getData().get(hidePosition).getProductName());
                MobclickAgent.onEvent(context, "product_hidden", map);
                // The home fragment reloads after a hide, and then the empty check runs unless a
                // next page is being fetched.
                if (null != MainActivity.instance && null != MainActivity.instance.homeFragment)
                    MainActivity.instance.homeFragment.initListeners();


                if (!loadingMore) updateEmptyState();

            }
        }
    }

    /**
     * Every failure stops the refresh spinner, re-enables the empty view and dismisses the dialog.
     * Any method other than user/addEvent with a response body toasts the server message found at
     * data.msg and marks load-more as failed.
     */
    @Override public void onRequestFailure(String method, JSONObject data, String msg)
    {

        /*刷新数据*/
        refreshView.setRefreshing(false);
        emptyView.setEnabled(true);

        if (null != loadingDialog && loadingDialog.isShowing()) loadingDialog.dismiss();

        if ("user/addEvent".equals(method))
        {
        }
        else
        {
            if (data != null)
            {
                JSONObject json = data.optJSONObject("data");
                ToastUtils.show(activity, json.optString("msg"));
                produceAdapter.loadMoreFail();
            }

            if ("user/updateLoanHide".equals(method))
            {
            }
            else if (ApiConfig.PRODUCT_LIST.equals(method))
            {
                // A first-page failure shows the no-network empty state. Lowering page lets the
                // next load-more ask for the same page again. For example, a failed page 3 sets
                // page to 2, so the retry requests 3, and a failed page 1 leaves page at 0.
                if (page == 1)
                {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyText.setText("加载失败,请检查网络状态!");
                    refreshText.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                    noNetImage.setVisibility(View.VISIBLE);
                }
                page = page - 1;
            }
        }

    }

    /**
     * 处理借款列表
     *
     * @param data 网络返回的借款列表数据
     */
    private void handleRecords(JSONObject data)
    {
        // Hidden first; updateEmptyState shows the view again if the rendered list has no visible
        // row.
        emptyView.setVisibility(View.INVISIBLE);
        JSONArray recordsArray = data.optJSONObject("data").optJSONArray("records");
        // A missing or empty records array is handled like an empty page: a first-page refresh
        // clears the list, load-more mode ends and the empty check runs.
        if ((recordsArray == null || recordsArray.length() == 0))
        {
            if (!loadingMore && page == 1)
            {
                produceAdapter.setNewData(null);
            }
            produceAdapter.loadMoreEnd();
            updateEmptyState();
            if (loadingMore)
            {
                loadingMore = false;
            }
        }
        else
        {

            // Each element of data.records becomes a ProduceBean through Gson.
            ArrayList<ProduceBean> records = gson
                    .fromJson(recordsArray.toString(), new TypeToken<ArrayList<ProduceBean>>()
                    {}.getType());
            // A parsed list with no rows takes the same path as a missing records array.
            if (records.size() == 0)
            {
                if (!loadingMore && page == 1)
                {
                    produceAdapter.setNewData(null);
                }
                produceAdapter.loadMoreEnd();
                updateEmptyState();
                if (loadingMore)
                {
                    loadingMore = false;
                }
            }
            else
            {
                // A load-more response is appended and ends load-more mode, while any other
                // response replaces the whole list. Either way the adapter is told more pages may
                // follow.
                if (loadingMore)
                {
                    loadingMore = false;
                    produceAdapter.addData(records);
                }
                else
                {
                    produceAdapter.setNewData(records);
                }
                produceAdapter.loadMoreComplete();
                updateEmptyState();
            }
        }
    }
}
