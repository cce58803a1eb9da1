/*
 * Small view helpers: one hides the soft keyboard for the window that holds a view, the other
 * enables or disables a whole view tree.
 */
package com.quavilor.android.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Enables or disables the view and, for a group, everything inside it.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        // Disabling a group leaves its children enabled, so the walk recurses depth-first into
        // every child.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setViewEnabled(group.getChildAt(i), enabled);
            }
        }
    }
}
