/*
 * Shows a city picker (a list with a header of eight shortcut cities, a letter index strip and a
 * read-only search box) and returns the chosen city name to the caller as the "city" extra with
 * RESULT_OK. onCreate loads the list from CityDataManager and adds the header view as list
 * position 0. It wires the TouchView so that a touched index selects the matching list position
 * from sectionPositions and shows the matching letter from sectionLetters in a centred overlay.
 * Tapping a header city, tapping a list entry, or getting a result back from SelectedCityActivity
 * each ends in finishWithCity.
 */
package com.fenrevio.citylist.hccitylist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevio.citylist.R;
import com.fenrevio.citylist.hccitylist.adapter.CityAdapter;
import com.fenrevio.citylist.hccitylist.data.CityDataManager;
import com.fenrevio.citylist.hccitylist.view.TouchView;

import java.util.ArrayList;

@SuppressLint("WrongConstant")
public class ChooseCityActivity extends Activity implements View.OnClickListener {
    private ListView cityListView;
    private CityAdapter cityAdapter;
    /**
     * Parallel to sectionLetters index for index, 23 entries each: the value at an index is the
     * ListView position, with the header counted as 0, that the index strip jumps to for that
     * letter.
     */
    private int[] sectionPositions = {0, 1, 12, 33, 50, 65, 69, 77, 89, 125, 148, 156, 185, 192, 205, 214, 229, 232, 263, 281,
            297, 321, 347};
    private String[] sectionLetters = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L", "M", "N", "P", "Q", "R",
            "S", "T", "W", "X", "Y", "Z"};
    private View headerView;
    private ArrayList<String> cities;

    /**
     * Inflates the header row and routes taps on its eight city views to onClick, which maps each
     * view id to a fixed city name.
     */
    private View createHeaderView() {
        View v = View.inflate(this, R.layout.headlayout, null);
        v.findViewById(R.id.tv_beijing).setOnClickListener(this);
        v.findViewById(R.id.tv_shanghai).setOnClickListener(this);
        v.findViewById(R.id.tv_guangzhou).setOnClickListener(this);
        v.findViewById(R.id.tv_shenzhen).setOnClickListener(this);
        v.findViewById(R.id.tv_chengdu).setOnClickListener(this);
        v.findViewById(R.id.tv_hangzhou).setOnClickListener(this);
        v.findViewById(R.id.tv_wuhan).setOnClickListener(this);
        v.findViewById(R.id.tv_suzhou).setOnClickListener(this);
        return v;
    }

    /**
     * Hands the city back under the key "city" with RESULT_OK and closes this screen. The value is
     * null when onClick sees a view id it does not match.
     */
    private void finishWithCity(String city) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("city", city);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 911) {
                finishWithCity(data.getExtras().getString("city"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        String city = null;
        if (v.getId() == R.id.tv_beijing) {
            city = "北京";
        } else if (v.getId() == R.id.tv_shanghai) {
            city = "上海";
        } else if (v.getId() == R.id.tv_guangzhou) {
            city = "广州";
        } else if (v.getId() == R.id.tv_shenzhen) {
            city = "深圳";
        } else if (v.getId() == R.id.tv_chengdu) {
            city = "成都";
        } else if (v.getId() == R.id.tv_hangzhou) {
            city = "杭州";
        } else if (v.getId() == R.id.tv_wuhan) {
            city = "武汉";
        } else if (v.getId() == R.id.tv_suzhou) {
            city = "苏州";
        } else if (v.getId() == R.id.input_search_query) {
            Intent intent = new Intent(this, SelectedCityActivity.class);
            startActivityForResult(intent, 911);
            return;
        }
        finishWithCity(city);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosecity);
        CityDataManager.getInstance().initCities();
        EditText searchText = ((EditText) findViewById(R.id.input_search_query));
        // 点击搜索框打开搜索页面
        searchText.setFocusable(false);
        searchText.setOnClickListener(this);

        // 常用城市
        cityListView = (ListView) findViewById(R.id.lv_city);
        // Kept in a field so onItemClick can look up entries by the same indexes the adapter was
        // given.
        cities = CityDataManager.getInstance().getCities();
        headerView = createHeaderView();
        // Adding the header before setAdapter makes it list position 0, which is why onItemClick
        // subtracts one.
        cityListView.addHeaderView(headerView);
        cityAdapter = new CityAdapter(this, cities);
        cityListView.setAdapter(cityAdapter);

        ((TouchView) findViewById(R.id.touchview)).setOnSelectedPositionListener(new TouchView.OnSelectedPositionListener() {
            @Override
            public void onPositionSelected(int position) {
                Log.e("positionAA", " position  " + position);
                // Example: an index of 30 is clamped to 22, selecting position 347 and showing
                // "Z". An index of -1 becomes 0 and shows "#".
                if (position > sectionPositions.length - 1) { // 防止越界
                    position = sectionPositions.length - 1;
                }
                if (position < 0) {
                    position = 0;
                }

                cityListView.setSelection(sectionPositions[position]);
                // Reads the field assigned near the end of onCreate, after this listener is
                // registered.
                centerLetterView.setText(sectionLetters[position]);
            }

            @Override
            public void onTouchEnd() {
                // The centre letter overlay is visible only between touch start and touch end on
                // the index strip.
                centerLetterView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTouchStart() {
                centerLetterView.setVisibility(View.VISIBLE);
            }
        });

        // set on click listener events.
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, and list position p maps to cities index p - 1.
                // Entries only one character long are ignored and do not close the screen.
                if (position != 0) {
                    String city = cities.get(position - 1);
                    if (city.length() != 1)
                        finishWithCity(city);
                }
            }

        });
        centerLetterView = (TextView) findViewById(R.id.tv_center);
        centerLetterView.setBackgroundResource(R.drawable.shape_grayconner_whitefill_3conner);
    }

    private TextView centerLetterView;
}
