/*
 * Keeps one shared holder for an activity, a detail JSON object, a loading dialog and a
 * ServiceApi, filled by init. Its two network callbacks have empty bodies, so any response routed
 * here is dropped.
 */
package com.calvivio.cainiaodaikuan.ui.activity.productdetail;

import android.app.Activity;

import com.project.netmodule.callback.ResponseCallback;
import com.calvivio.cainiaodaikuan.net.ServiceApi;
import com.calvivio.cainiaodaikuan.ui.dialog.LoadingDialog;

import org.json.JSONObject;

public class ProductDetailManager implements ResponseCallback{
    /**
     * Created lazily by getInstance and kept for the life of the process, together with whatever
     * init last stored.
     */
    private static ProductDetailManager instance = null;
    private Activity activity;
    private JSONObject detailJson;
    protected ServiceApi netClient;
    private LoadingDialog loadingDialog;

    private ProductDetailManager(){

    }
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ProductDetailManager getInstance() {
        if (null == instance) {
            instance = new ProductDetailManager();
        }
        return instance;
    }
    /**
     * Replaces all four references on each call.
     */
    public void init(Activity activity, JSONObject jsonObject, LoadingDialog dialog, ServiceApi api){
        this.activity = activity;
        this.detailJson = jsonObject;
        this.loadingDialog = dialog;
        this.netClient = api;

    }


    /**
     * Both callbacks ignore their arguments.
     */
    @Override
    public void onRequestSuccess(String method, JSONObject json) {

    }

    @Override
    public void onRequestFailure(String method, JSONObject json, String errorDesc) {

    }
}
