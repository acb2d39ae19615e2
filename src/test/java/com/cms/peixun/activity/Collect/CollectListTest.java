/*
 * Drives the collection list for the login "chenjie" in organisation 1002, from the first load to
 * one item being removed. The screen first loads three collected items, and the tab at index 3
 * narrows them to the course. Tapping the course row shows a toast, and the cancel button in that
 * row opens a confirm dialog; pressing OK removes the row from the list and from the server's
 * enshrine table. Every check waits on the same standIn server that the rule starts.
 */
package com.cms.peixun.activity.Collect;

import android.app.Application;
import android.view.View;
import android.widget.ListView;

import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cms.peixun.Screens.count;
import static com.cms.peixun.Screens.rowShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * My collection (收藏; a dead entry, opened from an intent) of 陈洁 in 江南医疗: a meeting, a
 * course and a work-circle article; the course tab, the course opened and no longer collected.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectListTest {
    /**
     * The rule's server field is the table store that the final lookup and Screens.unanswered
     * read.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("chenjie");

    @Test
    public void collectedItemsOpenedAndOneDropped() throws Exception {
        // Screens.begin returns the Application; it runs before enter and before the activity is
        // built, since both use it.
        Application app = Screens.begin(RuntimeEnvironment.getApplication());
        ProgramHost.enter(app, 1002, true);
        CollectListActivity screen = Robolectric.buildActivity(CollectListActivity.class).setup().get();
        // The pull-to-refresh widget wraps a ListView, and rows are read from that inner list.
        ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.lv_collect_list)).getRefreshableView();
        // Rows arrive asynchronously, so the count is polled; 3 is the meeting, the course and the
        // article, in that order.
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 3, 10000));
        assertTrue(rowShows(rows, 0, "静脉治疗专科交流会") && rowShows(rows, 1, "无菌操作技术要点")
                && rowShows(rows, 2, "定位、固定、进针角度，缺一不可。"));

        ((TabLayout) screen.findViewById(R.id.tb_collect_list_mode)).getTabAt(3).select();
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 1 && rowShows(rows, 0, "无菌操作技术要点"), 10000));
        // Adapter positions include header views, so the first data row sits at
        // getHeaderViewsCount(); with one header that is position 1.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        row.performClick();
        assertEquals("收藏打开课程", ShadowToast.getTextOfLatestToast());

        // The cancel button inside the same built row view raises the AlertDialog that
        // getLatestAlertDialog returns.
        row.findViewById(R.id.btn_collect_item_cancel).performClick();
        View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertTrue(ProgramHost.shows(dialog, "是否要取消该收藏？"));
        // Only the OK button sends the removal; the list then reloads to zero rows.
        dialog.findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 0, 10000));
        // Row 3001 has been deleted from the enshrine table.
        assertNull(standIn.server.row("enshrine", "EnshrineId", 3001));
        Screens.unanswered(standIn.server);
    }
}
