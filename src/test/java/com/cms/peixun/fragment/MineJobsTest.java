/*
 * Builds each main screen with Screens.main, opens its Mine tab by position, and reads the
 * function grid, lists and profile text once their rows arrive from standIn.server. tiles turns
 * the grid into its labels, so a whole grid is compared as one Arrays.toString line. Each test
 * ends with a tap that either starts an activity, checked through the next started intent, or
 * shows a toast. The server is then handed to Screens.unanswered.
 */
package com.cms.peixun.fragment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.Announcement.AnnouncementListActivity;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.modules.studentcircle.activity.DetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cms.peixun.ProgramHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Mine page of each main screen for the teacher 13800000002 (李强), behind the organisation
 * chooser, and the micro-course tile its grid holds where the organisation has them.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Each tile is built afresh through the adapter's getView with no view to reuse, and its
     * tv_name is read, which gives the labels in adapter order. An empty adapter gives an empty
     * array.
     */
    private static String[] tiles(AdapterView<?> grid) {
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++)
            names[i] = ((android.widget.TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name)).getText().toString();
        return names;
    }

    /** In 华东智造 (管理中心): the profile, the expert's help, the grid without
     *  micro-courses, and the forecast of live courses to come; a tile opens its module. */
    @Test
    public void enterpriseMine() throws Exception {
        MainActivity main = Screens.main(app, MainActivity.class, 1001, false);
        View mine = Screens.tab(main, 2);
        AdapterView<?> grid = mine.findViewById(R.id.gv_functions);
        // The tile count is awaited first, because tiles reads whatever the adapter holds at that
        // moment.
        assertTrue(runUntil(() -> grid.getAdapter().getCount() == 5, 10000));
        // Arrays.toString joins the labels with a comma and a space inside brackets, so both order
        // and spacing must match.
        assertEquals("[技能提升, 企业内训, 练习, 考试, 公告]", java.util.Arrays.toString(tiles(grid)));
        ListView forecast = mine.findViewById(R.id.listview);
        assertTrue(runUntil(() -> Screens.count(forecast) == 2, 10000));
        // The forecast lists the two live courses in this order, and the first row also shows its
        // teacher.
        assertTrue(Screens.rowShows(forecast, 0, "设备安全月直播讲座") && Screens.rowShows(forecast, 1, "设备故障排查直播（音频）"));
        assertTrue(Screens.rowShows(forecast, 0, "何伟"));
        assertTrue(ProgramHost.shows(mine, "培训预告"));
        assertTrue(ProgramHost.shows(mine, "李强") && ProgramHost.shows(mine, "专业领域：制造业") && ProgramHost.shows(mine, "服务方向：精益生产"));
        // tv_help is visible for this user, and its click opens a dialog reporting the expert
        // review status.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_help).getVisibility());
        mine.findViewById(R.id.tv_help).performClick();
        assertTrue(ProgramHost.shows(Screens.dialog(main), "您的专家身份审核已通过！"));

        assertTrue(Screens.tap(grid, "公告"));
        assertEquals(AnnouncementListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Screens.unanswered(standIn.server);
    }

    /** In 江南医疗 (我的): the teacher's courses and class exchanges, and the grid
     *  with 企业微课, which launches the mini program through WeChat, missing here. */
    @Test
    public void organisationMine() throws Exception {
        // A different MainActivity class, built with 1002 and true, whose Mine page sits at tab 3.
        com.cms.peixun.activity.organization.MainActivity main = Screens.main(app, com.cms.peixun.activity.organization.MainActivity.class, 1002, true);
        View mine = Screens.tab(main, 3);
        AdapterView<?> grid = mine.findViewById(R.id.gv_functions);
        // There are six tiles here, with 企业微课 placed between 企业内训 and 练习.
        assertTrue(runUntil(() -> grid.getAdapter().getCount() == 6, 10000));
        assertEquals("[技能提升, 企业内训, 企业微课, 练习, 考试, 公告]", java.util.Arrays.toString(tiles(grid)));
        ListView courses = mine.findViewById(R.id.lv_course);
        assertTrue(runUntil(() -> Screens.rowShows(courses, 0, "无菌操作技术要点") && Screens.rowShows(courses, 1, "静脉输液护理规范"), 10000));
        ListView exchanges = mine.findViewById(R.id.lv_class_groupList);
        assertTrue(runUntil(() -> Screens.rowShows(exchanges, 0, "新护士内训一班学习交流") && Screens.rowShows(exchanges, 1, "李强老师师门交流群"), 10000));
        assertTrue(ProgramHost.shows(mine, "李强"));

        assertTrue(Screens.tap(exchanges, "李强老师师门交流群"));
        Intent exchange = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), exchange.getComponent().getClassName());
        // The exchange id travels as a long. getLongExtra reads it, whereas getIntExtra would give
        // back its default.
        assertEquals(1L, exchange.getLongExtra("exchangeId", 0));

        assertTrue(Screens.tap(grid, "企业微课"));
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // Besides the toast, no activity is started when WeChat cannot be reached.
        assertNull(shadowOf(main).getNextStartedActivity());
        Screens.unanswered(standIn.server);
    }
}
