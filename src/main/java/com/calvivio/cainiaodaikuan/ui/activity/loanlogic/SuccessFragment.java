/*
 * Final step of the loan flow. It loads the order image from the URL held by the hosting
 * LoanActivity and closes that activity when the finish button is tapped.
 */
package com.calvivio.cainiaodaikuan.ui.activity.loanlogic;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.ui.base.LoanOptionsFragment;

/**
 * @描述 申请成功：显示订单图片（LoanActivity.imageUrl），完成后关闭申请页
 */
public class SuccessFragment extends LoanOptionsFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fg_loan_step_success;
    }

    @Override
    protected void initViews() {
        // LoanActivity sets imageUrl from the new order before it switches to this page.
        ImageView orderImage = (ImageView) rootView.findViewById(R.id.img_step_success);
        // The cast requires this fragment to be hosted by a LoanActivity. img_empty shows until
        // Glide has loaded the image into the view.
        Glide.with(context).load(((LoanActivity) activity).imageUrl)
                .placeholder(R.mipmap.img_empty)
                .into(orderImage);
    }

    @Override
    protected void initListeners() {
        rootView.findViewById(R.id.tv_step_finish).setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_step_finish) {
            // Finishing the host activity closes the whole application flow, not only this page.
            activity.finish();
        }
    }
}
