package com.cms.peixun.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cms.peixun.R;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.common.utils.Preferences;
import com.cms.peixun.fragment.FragmentAddressBook;
import com.cms.peixun.fragment.FragmentHome;
import com.cms.peixun.fragment.adapter.FragmentAdapter;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The enterprise main screen's pager (FragmentAdapter): once the user's info has loaded from the
 * server stand-in it holds the five tab pages, and tapping a tab shows that tab's page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPagerTest {
    Server server;

    @Before
    public void start() throws Exception {
        server = Server.start(0);
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveParam("HOST", "127.0.0.1");
        prefs.saveParam("HTTP_PORT", String.valueOf(server.port()));
        prefs.saveParam("USERNAME", "13800000002");
        prefs.saveParam("PASSWORD", "123456");
        prefs.saveParam("LOGIN_USER_ID", 2);
        // The screen's push client binds the Paho service; hand it the service's own binder.
        Application app = RuntimeEnvironment.getApplication();
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqtt.onBind(new Intent(app, MqttService.class)));
    }

    @After
    public void stop() throws Exception {
        server.stop();
        Preferences.forget();
    }

    @Test
    public void tappingATabShowsItsPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        long end = System.currentTimeMillis() + 10000;
        while (pager.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        FragmentAdapter adapter = (FragmentAdapter) pager.getAdapter();
        assertNotNull(adapter);
        assertEquals(5, adapter.getCount());
        assertTrue(adapter.getItem(0) instanceof FragmentHome);

        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.navigationBar);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, pager.getCurrentItem());
        Fragment shown = adapter.getItem(1);
        assertTrue(shown instanceof FragmentAddressBook);
        assertTrue(shown.isAdded());
        assertSame(pager, shown.getView().getParent());
    }
}
