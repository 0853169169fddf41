/*
 * Lets the user rate a loan platform, write a review and pick tags, then posts the review and
 * returns a result to the calling screen. initParams reads the product name, list position and
 * platform id from the launching extras, and it must run before initViews, because initViews binds
 * the tag adapters that initParams creates. initListeners then fetches the platform by product
 * name, and onRequestSuccess fills the header and the two tag lists. Both tag lists share one
 * selectedTags list, so the three-tag limit counts across both of them. Every change to tags, text
 * or stars re-runs updateSubmitState, and responses are told apart only by their request tag
 * string.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.hc.rating.Star;
import com.calvivio.cainiaodaikuan.MyApplication;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.adapter.TextAdapter;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.view.transform.RoundedCornersTransformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
    private ImageView productImage;
    private TextView productNameText;
    private TextView countText;
    private View lineGood;
    private View lineBilibili;
    private TextView goodText;
    private TextView bilibiliText;
    private RecyclerView goodRecycler;
    private RecyclerView badRecycler;
    private LoadingDialog loadingDialog;
    private String productName;
    private String loanPlatformId;
    /**
     * Read from the extras and handed back unchanged in the result bundle after a successful
     * submission.
     */
    private int itemPosition;
    /**
     * Tag texts split from "labels0" when the platform details arrive. The good-list click
     * listener indexes into it by adapter position, so it stays null until that response is
     * handled.
     */
    private List<String> goodTags;
    /**
     * Tag texts split from "labels1"; the bad-list click listener indexes into it the same way.
     */
    private List<String> badTags;
    private TextAdapter goodTagAdapter;
    private TextAdapter badTagAdapter;
    private EditText contentEdit;
    private String content;
    private TextView submitText;
    private Star ratingStar;
    /**
     * Labels picked from either list, in tap order. It holds at most three, and its order decides
     * the order of the comma-joined string that gets submitted.
     */
    private ArrayList<String> selectedTags;
    private TextView emptyText;
    private ImageView loadingImage;
    private ImageView noNetImage;
    private TextView refreshText;
    private View emptyView;
    /**
     * Set to 1 only when productName equals AppInfo.appName. It switches the header to the bundled
     * logo and app name, is sent with the comment, and is returned in the result.
     */
    private int isLocal; //0非本地贷款，1本地贷款
    private RequestManager imageLoader;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_comment;
    }

    @Override
    protected void initParams() {
        Bundle extras = getIntent().getExtras();
        // The loading dialog, both adapters and selectedTags are created only inside this branch,
        // so only when the launching intent carries extras.
        if (extras != null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessage("加载中...");
            productName = extras.getString("productName");
            itemPosition = extras.getInt("itemPosition");
            loanPlatformId = extras.getString("loanPlatformId");
            goodTagAdapter = new TextAdapter(R.layout.item_recommendtag);
            badTagAdapter = new TextAdapter(R.layout.item_recommendtag);
            selectedTags = new ArrayList<>();
            if (AppInfo.appName.equals(productName)) {
                isLocal = 1;
            }
        }
        // Glide request manager tied to this context and reused for the header image.
        imageLoader = Glide.with(context);
    }

    @Override
    protected void initViews() {
        titleView.setText("添加评论");
        submitText = findViewById(R.id.tv_submit);
        submitText.setOnClickListener(this);

        //空页面
        emptyView = findViewById(R.id.empty_view);
        loadingImage = findViewById(R.id.iv_loading);
        noNetImage = findViewById(R.id.iv_no_net);
        refreshText = findViewById(R.id.tv_refresh);
        // Tapping the placeholder re-runs initListeners, which sends the platform request again.
        // initListeners disables this view until a success or failure callback re-enables it, so
        // repeated taps do not stack requests.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initListeners();
            }
        });
        emptyText = findViewById(R.id.tv_empty);

        lineGood = findViewById(R.id.line_good);
        lineBilibili = findViewById(R.id.line_bilibili);
        goodText = findViewById(R.id.tv_good);
        bilibiliText = findViewById(R.id.tv_bilibli);
        goodText.setOnClickListener(this);
        bilibiliText.setOnClickListener(this);

        productImage = findViewById(R.id.img_produce);
        productNameText = findViewById(R.id.tv_produce_name);
        countText = findViewById(R.id.tv_count);

        goodRecycler = findViewById(R.id.recylervgood);
        // A three-column vertical staggered grid lets short tags sit several to a row; the bad
        // list below uses the same layout.
        goodRecycler.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL));
        goodRecycler.setAdapter(goodTagAdapter);
        badRecycler = findViewById(R.id.recylervbad);
        badRecycler.setLayoutManager(new StaggeredGridLayoutManager(3,
                StaggeredGridLayoutManager.VERTICAL));
        badRecycler.setAdapter(badTagAdapter);

        goodTagAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item view's selected flag marks whether its tag is picked. It is toggled
                // together with selectedTags so the highlight and the list stay in step.
                if (view.isSelected()) {
                    view.setSelected(false);
                    selectedTags.remove(goodTags.get(position));
                } else {
                    // The limit counts tags from both lists because they share selectedTags. With
                    // three picked, tapping a fourth shows a toast and returns before any state or
                    // button changes.
                    if (selectedTags.size() >= 3) {
                        ToastUtils.show(MyApplication.getInstance(), "最多选择三个标签");
                        return;
                    }
                    view.setSelected(true);
                    selectedTags.add(goodTags.get(position));
                }
                updateSubmitState();
            }
        });

        badTagAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Same toggle and limit as the good list, but labels are read from badTags.
                if (view.isSelected()) {
                    view.setSelected(false);
                    selectedTags.remove(badTags.get(position));
                } else {
                    if (selectedTags.size() >= 3) {
                        ToastUtils.show(MyApplication.getInstance(), "最多选择三个标签");
                        return;
                    }
                    view.setSelected(true);
                    selectedTags.add(badTags.get(position));
                }
                updateSubmitState();
            }
        });

        contentEdit = findViewById(R.id.content_edit);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the raw length against 300, so 12 typed characters read
                // "12/300"; trimming happens only in the submit checks.
                countText.setText(s.length() + "/300");
                updateSubmitState();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        ratingStar = findViewById(R.id.star);
        // A star change also refreshes the submit button's look.
        ratingStar.setStarChangeLister(new Star.OnStarChangeListener() {
            @Override
            public void onStarChange(Float mark) {
                updateSubmitState();
            }
        });
    }

    @Override
    protected void initListeners() {
        // Starts the platform lookup, whose answer arrives in onRequestSuccess or onRequestFailure
        // under this same path as the tag.
        netClient.getLoanPlatform("user/getLoanPlatformByProductName", productName);
        // Puts the placeholder into its loading state: disabled against repeat taps, spinner
        // shown, retry text and no-net image hidden.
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
        switch (v.getId()) {
            //关闭当前页面
            case R.id.img_public_left:
                this.finish();
                break;
            // Switching tabs changes only visibility and colors. Tags already picked in the hidden
            // list stay in selectedTags and are still submitted.
            case R.id.tv_good:
                goodRecycler.setVisibility(View.VISIBLE);
                badRecycler.setVisibility(View.GONE);
                goodText.setTextColor(activity.getResources().getColor(R.color.theme_color));
                bilibiliText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                lineGood.setBackgroundResource(R.drawable.update_btn_bg_blue_round);
                lineBilibili.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case R.id.tv_bilibli:
                goodRecycler.setVisibility(View.GONE);
                badRecycler.setVisibility(View.VISIBLE);
                goodText.setTextColor(activity.getResources().getColor(R.color.color_333333));
                bilibiliText.setTextColor(activity.getResources().getColor(R.color.theme_color));
                lineGood.setBackgroundColor(getResources().getColor(R.color.white));
                lineBilibili.setBackgroundResource(R.drawable.update_btn_bg_blue_round);
                break;
            case R.id.tv_submit:
                // The text is trimmed, so whitespace-only input counts as empty in the check
                // below.
                content = contentEdit.getText().toString().trim();
                // Checks run in the order rating, text, tags; the first one that fails shows its
                // toast and stops the submission.
                if (ratingStar.getMark() <= 0) {
                    ToastUtils.show(activity, "请为产品评分");
                    return;
                }
                if (StringUtils.isEmpty(content)) {
                    ToastUtils.show(activity, "请填写您的意见");
                    return;
                }
                if (selectedTags.size() <= 0) {
                    ToastUtils.show(activity, "请选择产品标签");
                    return;
                }
                // Joins the picked tags with commas and no trailing comma: ["A","B","C"] becomes
                // "A,B,C", and a single tag is sent alone.
                String tagName = "";
                for (int i = 0; i < selectedTags.size(); i++) {
                    if (i != selectedTags.size() - 1) {
                        tagName += selectedTags.get(i) + ",";
                    } else {
                        tagName += selectedTags.get(i);
                    }
                }
                loadingDialog.setMessage("提交中...");
                loadingDialog.show();
                // The mark is sent multiplied by ten and truncated to an int, so 3.5 stars becomes
                // 35.
                netClient.addLoanPlatformComment("user/addLoanPlatformComment", UserSession.token,
                        productName, (int) (ratingStar.getMark() * 10), content, tagName,
                        isLocal, loanPlatformId);
                break;
            default:
                break;
        }
    }

    /**
     * Only switches the button background as a hint; a click still goes through the checks in
     * onClick. The button stays gray unless the trimmed text is non-empty, the mark is at least 1
     * and at least one tag is picked.
     */
    private void updateSubmitState() {
        content = contentEdit.getText().toString().trim();
        float mark = ratingStar.getMark();
        if (StringUtils.isEmpty(content) || mark < 1 || selectedTags.size() <= 0) {
            submitText.setBackgroundResource(R.mipmap.gradiant_gray_btn_bg);
        } else {
            submitText.setBackgroundResource(R.mipmap.gradiant_blue_btn_bg);
        }
    }

    @Override
    public void onRequestSuccess(String tag, JSONObject response) throws JSONException {
        // Closes the submit dialog first, whichever request this answers.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onRequestSuccess(tag, response);
        // Re-enables the placeholder that initListeners disabled, so a later tap can reload.
        emptyView.setEnabled(true);
        if (tag.equals("user/addLoanPlatformComment")) {//评论提交成功
            ToastUtils.show(activity, "评价提交成功");
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("isLocal", isLocal);
            bundle.putInt("itemPosition", itemPosition);
            intent.putExtras(bundle);
            // Returns result code 991 with isLocal and itemPosition to the calling activity, then
            // closes this screen.
            setResult(991, intent);
            finish();
        } else {
            // Any tag other than the submission is treated as the platform lookup. optString gives
            // "" for a missing key, and splitting "" on commas yields one empty string, so a
            // missing label field shows up as a single blank tag.
            JSONObject data = response.optJSONObject("data");
            String labels1 = data.optString("labels1");
            String[] labels1Tags = labels1.split(",");
            String labels0 = data.optString("labels0");
            String[] labels0Tags = labels0.split(",");
            // A local product uses the bundled logo and the app name string instead of the
            // response's "tittle" and "icon".
            if (isLocal == 1) {
                productNameText.setText(getResources().getString(R.string.app_name_sesame));
                imageLoader.load(R.mipmap.logo).placeholder(R.mipmap.empty_img)
                        .transform(new RoundedCornersTransformation(context, 5))
                        .into(productImage);
            } else {
                productNameText.setText(data.optString("tittle"));
                imageLoader.load(data.optString("icon"))
                        .placeholder(R.mipmap.empty_img)
                        .transform(new RoundedCornersTransformation(context, 5))
                        .into(productImage);
            }
            // The assignment inside the call stores the lists that the click listeners index into.
            // Arrays.asList returns fixed-size lists backed by the split arrays; labels0 fills the
            // good list and labels1 the bad list.
            goodTagAdapter.setNewData(goodTags = Arrays.asList(labels0Tags));
            badTagAdapter.setNewData(badTags = Arrays.asList(labels1Tags));
            // Hides the placeholder once the content is filled in.
            emptyView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestFailure(String tag, JSONObject response, String msg) throws JSONException {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        emptyView.setEnabled(true);
        super.onRequestFailure(tag, response, msg);
        // A failed submission only shows a toast, so the rating, text and tags stay in place for
        // another try.
        if (tag.equals("user/addLoanPlatformComment")) {//评论提交失败
            ToastUtils.show(activity, "评价提交失败,请重试!");
        } else {
            // A failed load turns the placeholder into a retry state, with the no-net image and
            // refresh text shown and the spinner hidden. Because the view was re-enabled above,
            // tapping it calls initListeners again.
            emptyText.setText("加载失败,请检查网络状态!");
            emptyView.setVisibility(View.VISIBLE);
            refreshText.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            noNetImage.setVisibility(View.VISIBLE);
        }
    }
}
