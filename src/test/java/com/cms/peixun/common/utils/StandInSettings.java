package com.cms.peixun.common.utils;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import platform.Server;

/**
 * Points the app's own settings (SharedPreferences "share_data", through SharedPreferencesUtils)
 * at a server stand-in for one test, and lets go of them after it: SharedPreferencesUtils keeps a
 * single instance over the Application of the test that made it, which a later test would
 * otherwise read.
 */
public final class StandInSettings {
    private StandInSettings() {
    }

    public static SharedPreferencesUtils pointAt(Server server) {
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveParam("HOST", "127.0.0.1");
        prefs.saveParam("HTTP_PORT", String.valueOf(server.port()));
        return prefs;
    }

    public static void forget() throws Exception {
        Field instance = SharedPreferencesUtils.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
