package com.calvivio.cainiaodaikuan.ui.activity.webactivity;

/**
 * "环球黑卡"的产品页：与WebviewActivity相同（同样的extras: webUrl, webTitle, id, loanLimit, loanTerm,
 * jsCode, bannerJson），单独一个页面以便区分。
 */
public class WebviewHuanQiuActivity extends WebviewActivity {
}
