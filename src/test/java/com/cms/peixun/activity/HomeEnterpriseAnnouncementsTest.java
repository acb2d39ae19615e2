package com.cms.peixun.activity;

import android.os.Looper;
import android.widget.TextView;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.paradoxie.autoscrolltextview.VerticalTextview;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The organisation's home screen shows the titles of its announcements one after another in the
 * ticker, two seconds each, and stops turning them while the screen is paused. The screen is an
 * orphan: it starts from an intent, with the session the chooser stores, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeEnterpriseAnnouncementsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000001");

    private static String shown(VerticalTextview ticker) {
        return ((TextView) ticker.getCurrentView()).getText().toString();
    }

    @Test
    public void tickerTurnsTheAnnouncementTitles() throws Exception {
        ProgramHost.enter(RuntimeEnvironment.getApplication(), 1001, false);
        ActivityController<HomeEnterpriseActivity> controller = Robolectric.buildActivity(HomeEnterpriseActivity.class).setup();
        VerticalTextview ticker = controller.get().findViewById(R.id.vt_announcements);
        assertTrue(ProgramHost.runUntil(() -> ticker.getCurrentView() != null, 5000));
        assertEquals("五一放假通知", shown(ticker));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("安全月活动安排", shown(ticker));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("五一放假通知", shown(ticker));

        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals("五一放假通知", shown(ticker));
    }
}
