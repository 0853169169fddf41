package com.yalantis.phoenix;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Recycler view layout manager that allows to lock scrolling at any time.
 */
public class RecyclerViewLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    /**
     * Public so other code can freeze the scroll lock in either state.
     */
    public boolean scrollEnabledChangeable = true;

    public RecyclerViewLayoutManager(Context context) {
        super(context);
    }

    /**
     * Once scrollEnabledChangeable is false, calls are ignored and the lock keeps its current
     * state.
     */
    public void setScrollEnabled(boolean flag) {
        if (scrollEnabledChangeable) {
            this.scrollEnabled = flag;
        }
    }

    // Scrolling is only reported while it is enabled
    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }
}
