package com.cms.peixun.common.utils;

import java.lang.reflect.Field;

/**
 * SharedPreferencesUtils keeps the preferences of the first context it is given. Each Robolectric
 * test has an application of its own, so a test that ran screens forgets them when it ends, and
 * the next test's application is the one read and written.
 */
public final class Preferences {
    private Preferences() {
    }

    public static void forget() throws ReflectiveOperationException {
        Field instance = SharedPreferencesUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
