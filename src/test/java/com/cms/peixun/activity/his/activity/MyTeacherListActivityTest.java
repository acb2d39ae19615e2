/*
 * Checks the teacher list's pull-to-refresh from both ends as a student user: each drag must start
 * a refresh, and each refresh must end with the list back at scroll 0. The first test reloads one
 * teacher on pull-down and pull-up; the second grows the seed to eleven so pulling up past the
 * first page adds a row once and then adds none.
 */
package com.cms.peixun.activity.his.activity;

import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A list screen on the pull-to-refresh view of com.cms.base.widget.pulltorefresh, whose listener
 * takes that package's type: pulled down and then up, it reloads the student's teachers, and each
 * load ends the refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MyTeacherListActivityTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000003");

    @Test
    public void pullingDownAndUpReloadsTheTeachers() throws Exception {
        MyTeacherListActivity screen = Robolectric.buildActivity(MyTeacherListActivity.class).setup().get();
        PullToRefreshListView list = screen.findViewById(R.id.pullToRefreshListView);
        assertTrue(ProgramHost.runUntil(() -> screen.teacherAdapter.getCount() == 1, 10000));

        // Each pair is the start and end y in pixels at x 100: 100 to 400 pulls down, 400 to 100
        // pulls up; the fixed mdpi 360x640dp screen keeps both inside the list.
        for (float[] pull : new float[][]{{100, 400}, {400, 100}}) {
            ProgramHost.drag(list, 100, pull[0], 100, pull[1]);
            assertTrue(list.isRefreshing());
            assertTrue(ProgramHost.runUntil(() -> !list.isRefreshing() && list.getScrollY() == 0, 10000));
            assertEquals(1, screen.teacherAdapter.getCount());
            assertEquals("李强", screen.teacherAdapter.getItem(0).username);
        }
    }

    @Test
    public void pullingUpAfterTheLastPageAddsNoRows() throws Exception {
        JSONObject teacher = standIn.server.row("teacher", "RootId", 1001);
        // Clones are inserted so each new row is its own object; with the existing row that makes
        // eleven, of which the first load shows ten.
        for (int i = 0; i < 10; i++) standIn.server.insert("teacher", null, (JSONObject) teacher.clone());
        MyTeacherListActivity screen = Robolectric.buildActivity(MyTeacherListActivity.class).setup().get();
        PullToRefreshListView list = screen.findViewById(R.id.pullToRefreshListView);
        assertTrue(ProgramHost.runUntil(() -> screen.teacherAdapter.getCount() == 10, 10000));

        for (int pull = 0; pull < 2; pull++) {
            // Scrolling to the end lets the upward drag act as a pull at the bottom; the condition
            // never holds, so the call just lets up to 200 pass before dragging.
            list.getRefreshableView().setSelection(screen.teacherAdapter.getCount());
            ProgramHost.runUntil(() -> false, 200);
            ProgramHost.drag(list, 100, 400, 100, 100);
            assertTrue(list.isRefreshing());
            assertTrue(ProgramHost.runUntil(() -> !list.isRefreshing(), 10000));
            ProgramHost.settle();
            assertEquals(11, screen.teacherAdapter.getCount());
        }
    }
}
