/*
 * Holds one shared "yyyy-MM-dd HH:mm:ss" formatter and returns new formatters with minute or
 * millisecond precision, all in the default locale.
 */
package com.cms.common;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TaskTimeUtil {
    public static final SimpleDateFormat DATE_FORMAT;

    static {
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * A new instance is returned on each call, so callers of these getters never share formatter
     * state.
     */
    public static SimpleDateFormat getYYYYMMDDHHMMFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    }

    public static SimpleDateFormat getSSSFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    }
}
