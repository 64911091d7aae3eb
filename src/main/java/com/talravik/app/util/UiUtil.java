/*
 * Helpers for the on-screen keyboard: one configures a text field's input type and selection, the
 * other hides the keyboard for a view's window.
 */
package com.talravik.app.util;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UiUtil {
    public static void disableSoftInputFromAppearing(EditText editText) {
        // From Honeycomb on, the field keeps a text input type and becomes selectable; older
        // releases get TYPE_NULL raw input and stay focusable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            editText.setTextIsSelectable(true);
        } else {
            editText.setRawInputType(InputType.TYPE_NULL);
            editText.setFocusable(true);
        }
    }

    public static void hideSoftInputKeyboard(Context context, View view){
        // A null view is ignored; otherwise hiding uses that view's window token.
        if(view != null) {
            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
