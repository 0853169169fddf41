/*
 * Holds the server base URL and the relative endpoint paths that ServiceApi joins into request
 * URLs.
 */
package com.calvivio.cainiaodaikuan.net;

/**
 * 接口地址。baseUrl 取系统属性 cainiao.baseUrl，默认指向本机的替身服务器（stubs/server）。
 */
public class ApiConfig {

    public static final int DEFAULT_PORT = 18080;

    /** 以 "/" 结尾 */
    public static final String baseUrl = System.getProperty("cainiao.baseUrl", "http://127.0.0.1:" + DEFAULT_PORT + "/");

    /** 用户信息 */
    public static final String USER_INFO = "user/getUserInfo";
    /** 系统消息列表 */
    public static final String SYS_NOTICE_LIST = "user/getSystemNotices";
    /** 一条消息下的活动列表 */
    public static final String noticeLoanPath = "user/getNoticeRecords";
    /** 贷款产品列表 */
    public static final String PRODUCT_LIST = "user/getLoanPlatforms";
    /** 贷款产品列表刷新 */
    public static final String PRODUCT_REFRESH = "user/refreshLoanPlatforms";
    /** 产品详情 */
    public static final String PRODUCT_DETAIL = "user/getLoanPlatformDetail";
    /** banner 产品详情 */
    public static final String BANNER_PRODUCT_DETAIL = "user/getBannerLoanPlatformDetail";
    /** 我的借款订单 */
    public static final String orderListPath = "user/getOrderList";
}
