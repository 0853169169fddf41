package com.calvivio.cainiaodaikuan.ui.activity.webactivity;

import kr.co.namee.permissiongen.PermissionGranted;

/**
 * "环球黑卡"的产品页：与WebviewActivity相同（同样的extras: webUrl, webTitle, id, loanLimit, loanTerm,
 * jsCode, bannerJson），单独一个页面以便区分。
 */
public class WebviewHuanQiuActivity extends WebviewActivity {

    /** PermissionGen looks only at the methods this class declares */
    @PermissionGranted(requestCode = 100)
    @Override
    public void onImagePermissionsGranted() {
        super.onImagePermissionsGranted();
    }
}
