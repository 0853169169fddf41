/*
 * Forwards each scroll-position change of this ScrollView to one optional listener, which a later
 * setScrollViewListener call replaces.
 */
package com.calvivio.cainiaodaikuan.view.scrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView会实时监听到滑动的距离
 */

public class ObservableScrollView extends ScrollView {
    
    /**
     * Stays null until a listener is set, and setting null stops the callbacks.
     */
    private ScrollViewListener scrollViewListener = null;
    
    public ObservableScrollView (Context context) {
        super(context);
    }
    
    public ObservableScrollView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public ObservableScrollView (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onScrollChanged (int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // The parent has already handled the scroll when the listener receives the new and old
        // offsets.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
    
    public void setScrollViewListener (ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
    
    public interface ScrollViewListener {
        void onScrollChanged (ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
