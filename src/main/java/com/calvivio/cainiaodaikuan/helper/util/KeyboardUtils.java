/*
 * Hides the soft keyboard using the window token of a given view.
 */
package com.calvivio.cainiaodaikuan.helper.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * 收起view所在窗口的软键盘
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window so that its token identifies the window showing
        // the keyboard.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
