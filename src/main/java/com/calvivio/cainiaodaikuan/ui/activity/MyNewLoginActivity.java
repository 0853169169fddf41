/*
 * Hosts the login screen: a two-page ViewPager with the quick-login fragment at index 0 and the
 * password-login fragment at index 1, plus two tab labels kept in step with it. Tapping a tab
 * scrolls the pager. Each page change recolours the tabs and tells both fragments which index is
 * showing; onPause passes -1 and onRestart passes the current index again. Leaving through the
 * back key or the top-left button clears the user session and finishes MainActivity and
 * TestPYActivity through their static instances. The activity publishes itself in its own static
 * instance from onCreate until onDestroy.
 */
package com.calvivio.cainiaodaikuan.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.calvivio.cainiaodaikuan.R;
import com.calvivio.cainiaodaikuan.config.UserSession;
import com.calvivio.cainiaodaikuan.ui.base.BaseActivity;
import com.calvivio.cainiaodaikuan.ui.login.FastLoginFragment;
import com.calvivio.cainiaodaikuan.ui.login.PasswordLoginFragment;

import java.util.ArrayList;

/**
 * 登录, 不进入首页则退出
 *
 */
public class MyNewLoginActivity extends BaseActivity {

    /**
     * Non-null only while a login screen exists; it is set in onCreate and cleared in onDestroy.
     */
    public static MyNewLoginActivity instance;

    private TextView fastLoginTab, passwordLoginTab;
    public ViewPager viewPager;
    private FastLoginFragment fastLoginFragment;
    private PasswordLoginFragment passwordLoginFragment;

    private ArrayList<Fragment> fragments;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_new_login;
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initViews() {
        titleView.setText("登录");
        rightTextView.setText("注册");

        fastLoginTab = (TextView) findViewById(R.id.select_login_faset);
        passwordLoginTab = (TextView) findViewById(R.id.select_login_password);
        viewPager = (ViewPager) findViewById(R.id.vp_login_pager);

        fastLoginTab.setOnClickListener(this);
        passwordLoginTab.setOnClickListener(this);

        fastLoginFragment = new FastLoginFragment();
        passwordLoginFragment = new PasswordLoginFragment();

        // The order of this list fixes the page indices used by the tab clicks, the colour switch
        // and the adapter.
        fragments = new ArrayList<Fragment>();
        fragments.add(fastLoginFragment);
        fragments.add(passwordLoginFragment);

        viewPager.setAdapter(new LoginPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    fastLoginTab.setTextColor(getResources().getColor(R.color.theme_color));
                    passwordLoginTab.setTextColor(getResources().getColor(R.color.color_333333));
                } else {
                    fastLoginTab.setTextColor(getResources().getColor(R.color.color_333333));
                    passwordLoginTab.setTextColor(getResources().getColor(R.color.theme_color));
                }

                // Both fragments receive the same index, so each can tell whether its own page is
                // the visible one.
                fastLoginFragment.trackLoginDuration(position);
                passwordLoginFragment.trackPageTime(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initListeners() {
        // Every start lands on the quick-login page.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initExtras() {
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen; the session is then cleared and the
        // other two screens closed as well.
        super.onBackPressed();
        // 清除用户相关信息
        UserSession.getInstance().clear();

        if (MainActivity.instance != null)
            MainActivity.instance.finish();

        if (TestPYActivity.instance != null)
            TestPYActivity.instance.finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Performs the same clean-up as the back key, then finishes explicitly because no
            // default handling runs here.
            case R.id.img_public_left:

                // 清除用户相关信息
                UserSession.getInstance().clear();

                if (MainActivity.instance != null)
                    MainActivity.instance.finish();

                if (TestPYActivity.instance != null)
                    TestPYActivity.instance.finish();

                finish();
                break;
            case R.id.select_login_faset:
                viewPager.setCurrentItem(0, true);
                break;
            case R.id.select_login_password:
                viewPager.setCurrentItem(1, true);
                break;
            // Registration opens on top of the login screen, which stays in the back stack.
            case R.id.tv_public_right:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on initViews having created the fragments during super.onCreate; index 0 matches
        // the page that initListeners selects.
        fastLoginFragment.trackLoginDuration(0);
        instance = this;
    }


    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // -1 matches neither page index, so both fragments see that no page is showing while
        // paused.
        fastLoginFragment.trackLoginDuration(-1);
        passwordLoginFragment.trackPageTime(-1);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return, the page that was showing before the pause is reported again.
        fastLoginFragment.trackLoginDuration(viewPager.getCurrentItem());
        passwordLoginFragment.trackPageTime(viewPager.getCurrentItem());
    }


    public class LoginPagerAdapter extends FragmentPagerAdapter {

        public LoginPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages come straight from the fragments list, so the page count is always that list's
            // size.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
