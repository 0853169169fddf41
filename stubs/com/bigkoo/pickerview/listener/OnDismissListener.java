/*
 * Stand-in for listener.OnDismissListener of Android-PickerView 3.x (com.bigkoo.pickerview.listener),
 * a library no registry serves here. Written from the app's callers.
 */
package com.bigkoo.pickerview.listener;

public interface OnDismissListener {
    /**
     * Called when the picker closes, by confirm, cancel or back; o is the picker.
     */
    void onDismiss(Object o);
}
