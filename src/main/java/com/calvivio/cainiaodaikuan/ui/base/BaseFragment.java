/*
 * Gives fragments a shared setup. onCreate creates a ServiceApi with the fragment as its response
 * callback. onCreateView builds the view once by calling prepareData, inflating getLayoutId, then
 * initData, initViews and initListeners. Later onCreateView calls reuse the cached rootView.
 */
package com.calvivio.cainiaodaikuan.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.project.netmodule.callback.ResponseCallback;
import com.calvivio.cainiaodaikuan.net.ServiceApi;

import org.json.JSONObject;

/**
 * 所有Fragment的基类，统一一些操作
 *
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, ResponseCallback {

	public Activity activity;
	public Context context;
	/** 网络请求客户端 */
	protected ServiceApi netClient;
	protected ViewGroup rootView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onRequestSuccess(String url, JSONObject responseData) {
	}

    @Override
    public void onRequestFailure(String url, JSONObject responseData, String errorMsg) {
    }

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("Fragment", "create");
		super.onCreate(savedInstanceState);
		// activity and context are captured once here and are not refreshed anywhere in this
		// class.
		activity = getActivity();
		this.context = this.activity;
		netClient = new ServiceApi(this, activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		Log.e("Fragment", "onCreateView");
		// The layout is built and the hooks run only on the first call. Here initData runs before
		// initViews, the reverse of the order in LoanOptionsFragment.
		if (rootView == null) {
			prepareData();
			rootView = (ViewGroup) inflater.inflate(getLayoutId(), null);
			initData();
			initViews();
			initListeners();
		}
		//因为共用同一个View，所以中间需要移除，否则会报即已经有了parent
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// For example, when the fragment's view is destroyed and created again, rootView is still
		// a child of the old container, so it is removed before being returned.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * 准备数据，在加载布局之前调用
	 */
	protected abstract void prepareData();

	/**
	 * 初始化UI元素
	 */
	protected abstract void initViews();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 添加监听器
	 */
	protected abstract void initListeners();

	/**
	 * 返回ContentViewID
	 */
	protected abstract int getLayoutId();

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * 重新加载数据，子类可重写
	 */
	public void reload() {

	}

}
