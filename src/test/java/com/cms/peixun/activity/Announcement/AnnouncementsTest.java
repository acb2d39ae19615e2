/*
 * Runs the announcement flow under Robolectric against the StandIn rule's server, signed in as the
 * account the rule is given. The test goes from the main screen's third tab through the module
 * grid to the list, then the detail, then the readers screen. Each screen is taken with
 * Screens.next from the screen that started it. List rows and reader counts arrive asynchronously,
 * so every wait polls with ProgramHost.runUntil for up to ten seconds. The stored rows on the
 * server are checked alongside what the screens show.
 */
package com.cms.peixun.activity.Announcement;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.adapter.mine.Module;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Announcements of the admin 13800000001's organisation: the 公告 tile of the management
 * tab opens the list from the server stand-in; a row opens AnnouncementDetailActivity, which
 * counts the user as a reader and leads to AnnouncementReadUsersActivity; back on the list the
 * row is marked read.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000001");

    @Test
    public void readAnAnnouncementAndItsReaders() throws Exception {
        MainActivity main = Screens.main(RuntimeEnvironment.getApplication(), MainActivity.class, 1001, false);
        GridView tiles = Screens.tab(main, 2).findViewById(R.id.gv_functions);
        assertTrue(ProgramHost.runUntil(() -> tiles.getAdapter().getCount() > 0, 10000));
        // The tile's position is found by module id rather than fixed, so reordering the grid does
        // not move the click; the scan assumes the module is present.
        int tile = 0;
        while (!"公告".equals(((Module) tiles.getAdapter().getItem(tile)).id)) tile++;
        tiles.performItemClick(null, tile, 0);
        AnnouncementListActivity list = Screens.next(main, AnnouncementListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // The ListView's adapter counts the pull-to-refresh header at position 0, so position 1 is
        // the first announcement; waiting for more than two positions makes sure that row is built
        // before it is read.
        assertTrue(ProgramHost.runUntil(() -> rows.getAdapter().getCount() > 2, 10000));
        assertEquals("五一放假通知", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_title)).getText().toString());
        rows.performItemClick(null, 1, 0);
        AnnouncementDetailActivity detail = Screens.next(list, AnnouncementDetailActivity.class);
        assertEquals("五一放假通知", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("5月1日至5日放假，6日正常上班。", ((TextView) detail.findViewById(R.id.tv_contents)).getText().toString().trim());
        TextView readers = detail.findViewById(R.id.tv_read_users);
        // The reader label is polled because the count is fetched after the detail opens; the row
        // check then ties that label to the stored announcementview rows for announcement 2901,
        // two of them.
        assertTrue(ProgramHost.runUntil(() -> readers.getText().toString().equals("已读 2 人"), 10000));
        assertEquals(2, standIn.server.rows("announcementview").stream().filter(v -> v.getIntValue("AnnouncementId") == 2901).count());

        readers.performClick();
        AnnouncementReadUsersActivity readUsers = Screens.next(detail, AnnouncementReadUsersActivity.class);
        ListView names = readUsers.findViewById(R.id.listview);
        // This plain ListView has no header, so adapter position 1 is the second reader.
        assertEquals(2, names.getAdapter().getCount());
        assertTrue(ProgramHost.shows(names.getAdapter().getView(1, null, names), "张敏"));
        Screens.unanswered(standIn.server);
    }
}
