/*
 * Base list adapter backed by a JSONArray. Subclasses supply getView, and setRecords swaps in a
 * whole new array and asks the list to redraw. The array is kept by reference, so later changes to
 * it appear at the next refresh.
 */
package com.calvivio.cainiaodaikuan.ui.base;

import android.app.Activity;
import android.content.Context;
import android.widget.BaseAdapter;

import org.json.JSONArray;

/**
 * 以JSONArray为数据的列表适配器基类，子类实现getView。
 */
public abstract class BaseJsonAdapter extends BaseAdapter {
    protected Activity activity;
    protected Context context;
    protected JSONArray jsonArray;

    public BaseJsonAdapter(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    /**
     * 替换数据并刷新列表
     */
    public void setRecords(JSONArray records) {
        this.jsonArray = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Until the first setRecords call the list shows no rows.
        return jsonArray == null ? 0 : jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return jsonArray.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
