/*
 * Stand-in for the Baidu map SDK's SDKInitializer (the SDK is native and not served here): keeps
 * the application context and the coordinate type. As with the SDK, initialize must come first.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;
    private static CoordType sCoordType = CoordType.BD09LL;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void setCoordType(CoordType coordType) {
        if (sContext == null) throw new IllegalStateException("SDKInitializer.initialize must be called first");
        sCoordType = coordType;
    }
}
