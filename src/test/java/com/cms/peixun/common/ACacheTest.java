package com.cms.peixun.common;

import android.app.Application;

import com.cms.peixun.tasks.NetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The disk cache as the app uses it: NetManager keeps the session cookie in it for an hour and
 * finds it there until then, or until clear (log-out) removes it. ACache's package is
 * instrumented so that the test can move the clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.cms.peixun.common")
public class ACacheTest {

    private String authority(NetManager netManager) {
        final String[] got = {null};
        netManager.getAuthority(new NetManager.OnGetAuthorityListener() {
            @Override
            public void onGetAuthority(String mosoa) {
                got[0] = mosoa;
            }

            @Override
            public void onErr(String error) {
            }
        });
        return got[0];
    }

    @Test
    public void sessionCookieIsFoundForAnHour() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("share_data", 0).edit().putString("HOST", "127.0.0.1").commit();
        NetManager netManager = new NetManager(app);
        netManager.saveCookie("mosoa=abc");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        assertEquals("abc", authority(netManager));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        // Expired: NetManager would log in again, which without a stored user name does nothing.
        assertNull(authority(netManager));

        netManager.saveCookie("mosoa=def");
        ACache.get(app).clear();
        assertNull(authority(netManager));
    }
}
