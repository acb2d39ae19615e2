package com.cms.peixun.activity;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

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

    /** An organisation that trains in a class of its own (焊工技能提升班) lists that class's plans. */
    @Test
    public void theInternalClassPlansAreListed() throws Exception {
        JSONObject company = new JSONObject();
        company.put("RootId", 1001);
        company.put("ParentRootId", "0");
        company.put("CompanyName", "华东智能制造有限公司");
        company.put("StudyDepartId", 2601);
        standIn.server.insert("internalcompany", null, company);
        ProgramHost.enter(RuntimeEnvironment.getApplication(), 1001, false);
        HomeEnterpriseActivity home = Robolectric.buildActivity(HomeEnterpriseActivity.class).setup().get();
        ListView plans = home.findViewById(R.id.listview_planlist);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(plans, "[PX002602]焊工技能提升计划"), 5000));
        assertEquals(1, plans.getAdapter().getCount());
    }
}
