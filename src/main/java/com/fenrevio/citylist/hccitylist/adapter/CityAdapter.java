/*
 * Adapter for the full city list, in which one-character entries are section letters and longer
 * ones are city names. Both kinds use the same row layout. Letter rows are restyled when they are
 * first inflated. The two view types stop the list from recycling a letter row for a city or the
 * reverse.
 */
package com.fenrevio.citylist.hccitylist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrevio.citylist.R;

import java.util.ArrayList;

/**
 * 城市列表: 一个字符的项是分组字母, 显示为分组行; 其余为城市.
 */
public class CityAdapter extends BaseAdapter {

    private static final int TYPE_CITY = 0;
    private static final int TYPE_LETTER = 1;

    private Context context;
    private ArrayList<String> cities;

    public CityAdapter(Context context, ArrayList<String> cities) {
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on length alone: "A" becomes a letter row, and any entry of two or more
        // characters becomes a city row.
        return cities.get(position).length() == 1 ? TYPE_LETTER : TYPE_CITY;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) View.inflate(context, R.layout.citylist_item_city, null);
            // Rows are recycled within their own type, so the letter look is set once here.
            if (getItemViewType(position) == TYPE_LETTER) {
                // This is 6 dp in pixels, for example 12 px at density 2. Clearing the minimum
                // height lets this padding and the text set the letter row's height.
                int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
                textView.setMinHeight(0);
                textView.setPadding(textView.getPaddingLeft(), padding, textView.getPaddingRight(), padding);
                textView.setBackgroundResource(R.color.citylist_section);
                textView.setTextColor(context.getResources().getColor(R.color.citylist_letter));
            }
        }
        // The text is set on every call because a recycled row still holds the previous item's
        // text.
        textView.setText(cities.get(position));
        return textView;
    }
}
