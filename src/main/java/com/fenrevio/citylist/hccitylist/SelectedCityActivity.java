/*
 * City search screen. Each text change runs filter, which rebuilds results from CityDataManager's
 * cities and refreshes the adapter built on that same list. Tapping a row returns the tapped name
 * under the extra "city" with RESULT_OK and closes the screen. Both the adapter and the click
 * handler read results, so it should only change inside filter, followed by notifyDataSetChanged.
 */
package com.fenrevio.citylist.hccitylist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrevio.citylist.R;
import com.fenrevio.citylist.hccitylist.data.CityDataManager;

import java.util.ArrayList;

/**
 * 城市搜索: 输入时按城市名过滤, 点击城市后以 RESULT_OK 和 "city" 返回.
 */
public class SelectedCityActivity extends Activity {

    private ArrayList<String> results = new ArrayList<>();
    private ArrayAdapter<String> resultAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citylist_search);
        // The cities have to be loaded before the first filter call below reads them.
        CityDataManager.getInstance().initCities();

        ListView resultListView = (ListView) findViewById(R.id.lv_search_result);
        resultListView.setEmptyView(findViewById(R.id.tv_search_empty));
        resultAdapter = new ArrayAdapter<>(this, R.layout.citylist_item_city, results);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes results directly because the list has no header rows.
                intent.putExtra("city", results.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        EditText searchText = (EditText) findViewById(R.id.et_city_search);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Surrounding spaces are trimmed, so a query of only spaces lists every city.
                filter(s.toString().trim());
            }
        });
        // An empty query lists every city at start, because any name contains the empty string.
        filter("");
    }

    /**
     * 列出名字含 query 的城市; query 为空时列出全部. 分组字母不列出.
     */
    private void filter(String query) {
        results.clear();
        for (String city : CityDataManager.getInstance().getCities()) {
            // One-character entries are the group letters of the full list, so they are left out
            // of search results.
            if (city.length() != 1 && city.contains(query)) {
                results.add(city);
            }
        }
        resultAdapter.notifyDataSetChanged();
    }
}
