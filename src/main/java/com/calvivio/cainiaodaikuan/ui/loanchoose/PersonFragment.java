/*
 * Shows the account tab: a label with the nickname or a masked phone number, an avatar, and rows
 * that open notices, loan history, help, settings or a WeChat dialog. Every click first checks the
 * shared UserSession token, and without one it starts login for a result instead. The label and
 * avatar are redrawn from UserSession in three places: refreshUserInfo from initViews,
 * onActivityResult for each request code, and onResume when the label still shows the login
 * prompt. refreshUserInfo and onActivityResult read the session through the user field set in
 * initData.
 */
package com.calvivio.cainiaodaikuan.ui.loanchoose;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.helper.WeChatDialog;
import com.calvivio.cainiaodaikuan.helper.util.StringUtils;
import com.calvivio.cainiaodaikuan.helper.util.ToastUtils;
import com.calvivio.cainiaodaikuan.ui.activity.LoanHistoryAllActivity;
import com.calvivio.cainiaodaikuan.ui.activity.MyNewLoginActivity;
import com.calvivio.cainiaodaikuan.ui.activity.NormalProblemActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SettingActivity;
import com.calvivio.cainiaodaikuan.ui.activity.SystemNoticeRecyleVActivity;
import com.calvivio.cainiaodaikuan.ui.base.BaseFragment;
import com.calvivio.cainiaodaikuan.view.circleimg.CircularImage;

import org.json.JSONObject;

@SuppressLint("WrongConstant")
public class PersonFragment extends BaseFragment {

    /**
     * Request codes for the screens this tab starts for a result; onActivityResult switches on
     * them.
     */
    private final int requestLogin = 1;
    private final int requestUserInfo = 2;
    private final int requestSetting = 3;

    /**
     * Shows the nickname, the masked mobile number or the "点击登录" prompt; onResume compares its
     * text with that prompt to decide whether to redraw.
     */
    private TextView loginText;

    /**
     * Session object cached in initData from UserSession.getInstance(); it is read for nickname,
     * icon and news count.
     */
    private UserSession user;

    private CircularImage avatarView;

    @Override
    protected int getLayoutId() {
        return R.layout.fg_person_new;
    }

    @Override
    protected void initViews() {
        // All these views share onClick. ll_top and iv_person_fg_top reach the default case, so
        // with a token they do nothing and without one they open login.
        rootView.findViewById(R.id.ll_top).setOnClickListener(this);
        rootView.findViewById(R.id.ll_my_daikuan).setOnClickListener(this);
        rootView.findViewById(R.id.ll_wechat).setOnClickListener(this);
        rootView.findViewById(R.id.ll_normal_attention).setOnClickListener(this);
        rootView.findViewById(R.id.ll_setting).setOnClickListener(this);
        rootView.findViewById(R.id.iv_person_fg_top).setOnClickListener(this);
        rootView.findViewById(R.id.img_notice_round_bg).setOnClickListener(this);
        avatarView = (CircularImage) rootView.findViewById(R.id.empty_img);
        loginText = (TextView) rootView.findViewById(R.id.tv_login);
        // refreshUserInfo reads user.getNickname() when a token exists, so user must already be
        // set by the time this runs.
        refreshUserInfo();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void prepareData() {
    }

    @Override
    protected void initData() {
        user = UserSession.getInstance();
    }

    @Override
    public void onClick(View view) {
        // Stays null for cases that act by themselves (WeChat dialog) or return early (settings),
        // and for unknown ids, so only the listed rows start an activity below.
        Intent intent = null;
        // With no token, every click goes to login with requestLogin. The label and avatar are
        // then refreshed in onActivityResult's requestLogin case.
        if (StringUtils.isEmpty(UserSession.token)){
            startActivityForResult(new Intent(activity, MyNewLoginActivity.class), requestLogin);
            ToastUtils.show(activity, "请先登录");
        } else {
            switch (view.getId()){
                case R.id.img_notice_round_bg: // 消息中心
                    intent = new Intent(activity, SystemNoticeRecyleVActivity.class);
                    break;
                case R.id.ll_my_daikuan: // 我的贷款
                    intent = new Intent(context, LoanHistoryAllActivity.class);
                    break;
                case R.id.ll_normal_attention:
                    intent = new Intent(context, NormalProblemActivity.class);
                    // Records the help_click analytics event against the application context.
                    MobclickAgent.onEvent(activity.getApplicationContext(), "help_click");
                    break;
                case R.id.ll_setting:
                    // Started for a result and returning at once, so onActivityResult's
                    // requestSetting case can reset the label if the token is empty on return.
                    startActivityForResult(new Intent(context, SettingActivity.class), requestSetting);
                    return;
                case R.id.ll_wechat:
                    showWechatDialog();
                    break;
                default:
                    break;
            }
            if (intent!=null)
                activity.startActivity(intent);
        }
    }

    /**
     * With a token, shows the nickname or the masked mobile number plus the session icon; without
     * one, shows the login prompt and the default head. Nothing happens while loginText is still
     * null, that is before initViews has found the views.
     */
    private void refreshUserInfo() {
        if (loginText != null) {
            if (!StringUtils.isEmpty(UserSession.token)){ // 已登录
                String nickName = "";
                if (StringUtils.isEmpty(user.getNickname())){
                    nickName = UserSession.mobileNo;
                } else {
                    nickName = user.getNickname();
                }
                if (StringUtils.isEmpty(user.getNickname())) {
                    // Assumes the number has at least 7 characters. For example, 13812345678
                    // becomes 138****5678: only positions 3 to 6 are masked.
                    nickName = nickName.substring(0, 3) + "****" + nickName.substring(7);
                }
                loginText.setText(nickName);
                // default_head is the placeholder while the session icon loads.
                Glide.with(context).load(UserSession.getInstance().getIcon()).placeholder(R.mipmap.default_head).dontAnimate().into(avatarView);
            }  else {
                loginText.setText("点击登录");
                // The resource id is boxed to Integer so Glide loads it as a drawable resource,
                // not as a string path.
                Glide.with(context).load(Integer.valueOf(R.mipmap.default_head)).placeholder(R.mipmap.default_head).dontAnimate().into(avatarView);
            }

        }
    }

    //弹出
    private void showWechatDialog() {
        WeChatDialog dialog = new WeChatDialog(activity);
        dialog.show();
    }

    //后台请求拿到的的用户信息
    @Override
    public void onRequestSuccess(String apiPath, JSONObject response) {
        // Merges the response's data object into the session from getInstance(), the same call
        // that set user, and user's getters then read that session.
        JSONObject object = response.optJSONObject("data");
        UserSession.getInstance().update(object);
        if (user.getNewsCount() > 0) {
        }

    }

    @Override
    public void onRequestFailure(String apiPath, JSONObject response, String errorMsg) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case requestLogin:
                // onResume redraws only while the label still holds the prompt; refreshUserInfo
                // then redraws the label and avatar in every case.
                onResume();
                refreshUserInfo();
                break;
            case requestUserInfo:
                // With no icon in the session, the avatar already on screen is kept.
                if (!StringUtils.isEmpty(user.getIcon())){
                    Glide.with(context).load(user.getIcon()).placeholder(R.mipmap.default_head).dontAnimate().into(avatarView);
                }
                String nickName = "";
                if (StringUtils.isEmpty(user.getNickname())){
                    nickName = UserSession.mobileNo;
                } else {
                    nickName = user.getNickname();
                }
                if (StringUtils.isEmpty(user.getNickname())) {
                    // Same masking as refreshUserInfo, needing at least seven characters in the
                    // mobile number.
                    nickName = nickName.substring(0, 3) + "****" + nickName.substring(7);
                }
                loginText.setText(nickName);
                break;
            case requestSetting:
                if (loginText != null) {
                    // Only the logged-out case is handled here; with a token the label and avatar
                    // stay as they were.
                    if (StringUtils.isEmpty(UserSession.token)){
                        loginText.setText("点击登录");
                        Glide.with(context).load(Integer.valueOf(R.mipmap.default_head)).placeholder(R.mipmap.default_head).dontAnimate().into(avatarView);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        UserSession userSession = UserSession.getInstance();
        if (!StringUtils.isEmpty(UserSession.token)){
            // Redraws only when the prompt is still shown, so a name already on screen is not
            // reloaded on every resume.
            if (loginText.getText().toString().trim().equals("点击登录")){
                String nickName = "";
                if (StringUtils.isEmpty(userSession.getNickname())){
                    nickName = UserSession.mobileNo;
                } else {
                    nickName = userSession.getNickname();
                }
                if (StringUtils.isEmpty(userSession.getNickname())) {
                    nickName = nickName.substring(0, 3) + "****" + nickName.substring(7);
                }
                loginText.setText(nickName);
                Glide.with(context).load(UserSession.getInstance().getIcon()).placeholder(R.mipmap.default_head).dontAnimate().into(avatarView);
            }
        }
    }
}
