package com.cms.peixun.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtil {

    private static final String PREFS = "keyboard";
    private static final String KEY_HEIGHT = "keyboard_height";

    /**
     * Hides the soft keyboard shown for this view's window. A null view does nothing.
     */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The keyboard counts as shown when the window's visible part is more than a quarter of the
     * screen shorter than its root view.
     */
    public static boolean isShownKeyboard(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View root = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        root.getWindowVisibleDisplayFrame(rect);
        int rootHeight = root.getRootView().getHeight();
        return isKeyboardHeight(rootHeight, rootHeight - (rect.bottom - rect.top));
    }

    /**
     * Keeps the height the keyboard took, as measured by the caller (root height minus visible
     * height). A difference too small to be a keyboard (status bar only) is not kept.
     */
    public static void saveKeyboardHeight(Context context, int height) {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        if (isKeyboardHeight(screenHeight, height)) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_HEIGHT, height).apply();
        }
    }

    private static boolean isKeyboardHeight(int screenHeight, int height) {
        return screenHeight > 0 && height > screenHeight / 4;
    }
}
