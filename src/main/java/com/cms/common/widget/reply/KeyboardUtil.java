package com.cms.common.widget.reply;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Keyboard helpers of the reply bars: the app's KeyboardUtil (hideKeyboard) plus showing the
 * keyboard for an input field.
 */
public class KeyboardUtil extends com.cms.peixun.common.utils.KeyboardUtil {

    /**
     * Focuses the field and asks for the soft keyboard.
     */
    public static void showKeyboard(EditText editText) {
        if (editText == null) {
            return;
        }
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
