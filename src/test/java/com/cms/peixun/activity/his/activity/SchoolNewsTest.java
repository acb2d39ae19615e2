package com.cms.peixun.activity.his.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.cms.activity.unitnews.NewsDetailActivity;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.adapter.mine.Module;
import com.cms.peixun.modules.teacher.activity.TeacherHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The teacher 13800000002's school news (师门动态), from the 师门动态 tile of the teacher
 * home: their two news items (not another teacher's), one opened and read once more.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");

    @Test
    public void newsListedAndOneRead() throws Exception {
        MainActivity main = Screens.main(RuntimeEnvironment.getApplication(), MainActivity.class, 1002, true);
        View mine = Screens.tab(main, 3);
        assertTrue(ProgramHost.runUntil(() -> mine.findViewById(R.id.iv_go_teacher_activity).getVisibility() == View.VISIBLE, 10000));
        mine.findViewById(R.id.iv_go_teacher_activity).performClick();
        TeacherHomeActivity home = Screens.next(main, TeacherHomeActivity.class);
        Screens.sees(home, "李强");
        // the tile reads the teacher's details, which their own answer brings
        assertTrue(ProgramHost.runUntil(() -> org.robolectric.util.ReflectionHelpers.getField(home, "baseUserInfoModel") != null, 10000));
        GridView tiles = home.findViewById(R.id.gv_functions);
        // The tile is found by stepping through the adapter until an item's Module id is "8", not
        // by a fixed position.
        int tile = 0;
        while (!"8".equals(((Module) tiles.getAdapter().getItem(tile)).id)) tile++;
        tiles.performItemClick(null, tile, 0);

        SchoolNewsActivity news = Screens.next(home, SchoolNewsActivity.class);
        GridView items = news.findViewById(R.id.gv);
        assertTrue(ProgramHost.runUntil(() -> items.getAdapter().getCount() == 2, 10000));
        // A news item belonging to another teacher in the seed must not appear: position -1 means
        // no row holds its title.
        assertEquals(-1, Screens.position(items, "周静老师门下新学员见面会"));
        assertTrue(Screens.tap(items, "静脉穿刺考核通知"));
        NewsDetailActivity detail = Screens.next(news, NewsDetailActivity.class);
        Screens.sees(detail, "静脉穿刺考核通知");
        assertEquals("考核定在五月二十日，请提前练习。", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString().trim());
        // Opening the item counts a read on the server; news 3002's LookNum must stand at 6
        // afterwards.
        assertEquals(6, standIn.server.row("spacenews", "NewsId", 3002).getIntValue("LookNum"));
        Screens.unanswered(standIn.server);
    }
}
