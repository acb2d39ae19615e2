package com.cms.common.io;

import android.os.Build;

/**
 * Platform version checks for the image cache.
 */
public class Utils {

    private Utils() {
    }

    /** Android 3.0 (API 11) or later. */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /** Android 3.1 (API 12) or later. */
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /** Android 4.4 (API 19) or later. */
    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
