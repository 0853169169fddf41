/*
 * Fills one inflated page view with data for a real page index.
 */
package com.galrarel;

import android.view.View;

public interface ItemInitListener {

    void initItem(View v, int position);

}
