package com.project.netmodule.callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求回调，在主线程调用。url 是调用方传入的原路径。
 */
public interface ResponseCallback {

    /** 返回 code == 200 */
    void onRequestSuccess(String url, JSONObject result) throws JSONException;

    /** 其它 code；网络出错时 result 为 {"code":-1,"data":{"msg":错误信息}} */
    void onRequestFailure(String url, JSONObject result, String errorMsg) throws JSONException;
}
