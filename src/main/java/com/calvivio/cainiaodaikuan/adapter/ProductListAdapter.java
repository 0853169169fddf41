/*
 * Binds ProduceBean items to rows of a simpler product list: title, description, applicant count,
 * amount range, rate, approval time, rounded icon and an optional tag. Unlike ProductAdapter it
 * has no hide or navigation logic. A tap on the row area is only registered with
 * addOnClickListener, so the owner's child-click listener decides what happens.
 */
package com.calvivio.cainiaodaikuan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.AppInfo;
import com.calvivio.cainiaodaikuan.bean.ProduceBean;
import com.calvivio.cainiaodaikuan.view.transform.RoundedCornersTransformation;

@SuppressLint("WrongConstant")
public class ProductListAdapter extends BaseQuickAdapter<ProduceBean, BaseViewHolder> {


    private RequestManager imageLoader;

    /**
     * Glide requests are tied to the lifecycle of the given context.
     */
    public ProductListAdapter(int layoutResId , Context context) {
        super(layoutResId);
        imageLoader = Glide.with(context);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ProduceBean item, final int position) {
        //是否是学生贷
        String title = item.getTittle();
        String description = item.getDescription();
        // "学生" is removed from both title and description, but only when mainSwitchStudentLoan is 0.
        if (title.contains("学生")){
            if (AppInfo.mainSwitchStudentLoan == 0 || AppInfo.mainSwitchStudentLoan == 0){
                title = title.replace("学生" , "");
                description = description.replace("学生" , "");
            }
        }
        helper.setText(R.id.tv_title, title);
        helper.setText(R.id.tv_slogan, description);
        helper.setText(R.id.tv_num_start, item.getApplyNum()+"");

        String show = "";
        String loanScope = item.getLoanScope();
        // Parts under 10000 stay as written, larger ones become 万 plus whole 千, so "3000-50000"
        // shows "3000-5万". Because split drops trailing empty strings, "12000-" yields only
        // "1万2千".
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

        // Same rules for "~"; a scope with both separators appends both results, and a scope with
        // neither leaves the cell empty.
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
        helper.setText(R.id.tv_interest_num,item.getRate());

        String apprivalTime = item.getObtainTime();
        // "30分钟" shows "30" with the unit label "分钟", and "小时" is handled the same way; other text
        // is shown whole with the unit label hidden.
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

        final ImageView img = helper.getView(R.id.img);
        // Rounded with a corner radius of 5, with a placeholder until the icon loads.
        imageLoader.load(item.getIcon()).placeholder(R.mipmap.empty_img).transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new RoundedCornersTransformation(mContext,5)}).into(img);

        View line = helper.getView(R.id.line);
        // The first row keeps the separator's space but draws nothing (INVISIBLE rather than
        // GONE), so every row keeps the same height.
        if (position == 0) {
            line.setVisibility(View.INVISIBLE);
        } else {
            line.setVisibility(View.VISIBLE);
        }

        // Only registers the row for the adapter's child-click callback; what a tap does is left
        // to the owner.
        helper.addOnClickListener(R.id.re_item);

        String tag = item.getTag();
        //判断标签状态是否存在
        if (tag != null){
            if (!tag.equals("")){
                helper.setVisible(R.id.tv_new_enter,true);
                helper.setText(R.id.tv_new_enter,tag);
            }else {
                helper.setVisible(R.id.tv_new_enter,false);
            }

        }else {
            helper.setVisible(R.id.tv_new_enter,false);
        }

    }
}
