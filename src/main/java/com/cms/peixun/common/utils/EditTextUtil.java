package com.cms.peixun.common.utils;

import android.text.Editable;
import android.widget.EditText;

/**
 * Input rules for number fields.
 */
public class EditTextUtil {

    /**
     * Keeps an amount field to at most integerDigits digits before the point and two after it;
     * a leading point becomes "0.". Meant to run on every text change.
     */
    public static void keepTwoDecimals(EditText editText, int integerDigits) {
        Editable editable = editText.getText();
        String text = editable.toString();
        String fixed = text;
        if (fixed.startsWith(".")) {
            fixed = "0" + fixed;
        }
        int dot = fixed.indexOf('.');
        String intPart = dot >= 0 ? fixed.substring(0, dot) : fixed;
        String decimals = dot >= 0 ? fixed.substring(dot) : "";
        if (decimals.length() > 3) {
            decimals = decimals.substring(0, 3);
        }
        if (intPart.length() > integerDigits) {
            intPart = intPart.substring(0, integerDigits);
        }
        fixed = intPart + decimals;
        if (!fixed.equals(text)) {
            editText.setText(fixed);
            editText.setSelection(fixed.length());
        }
    }
}
