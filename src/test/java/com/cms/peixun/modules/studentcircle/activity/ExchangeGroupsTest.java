package com.cms.peixun.modules.studentcircle.activity;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.organization.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import static com.cms.peixun.Screens.count;
import static com.cms.peixun.Screens.next;
import static com.cms.peixun.Screens.rowShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The same-class exchange groups (同班交流) of the student chenjie, from the 我的 tab of the
 * organisation main screen: the groups, one opened with its replies, a reply through the reply
 * editor (an empty one refused), resent (重发), the resent entry quoted and taken back (撤销重发,
 * sent with its ReplyId), a keyword search from the go dialog, the member page, the replies found
 * by date and by a member, and with more replies than a page, a floor jump (跳转) and a pull-up;
 * at the end of the list a pull-up and a pull-down, and pull-ups past a keyword's last match.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeGroupsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("chenjie");

    static ListView replies(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
    }

    /** Picks today in the date dialog the screen shows. */
    static void today(FragmentActivity screen, int row) {
        screen.findViewById(row).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(screen.getSupportFragmentManager().getFragments().size() - 1);
        dialog.getDialog().findViewById(R.id.okBtn).performClick();
    }

    /** The groups, opened from the 我的 tab, once both have come. */
    static ListActivity groupList() throws Exception {
        MainActivity main = Screens.main(RuntimeEnvironment.getApplication(), MainActivity.class, 1002, true);
        View mine = Screens.tab(main, 3);
        assertTrue(ProgramHost.runUntil(() -> mine.findViewById(R.id.item_same_class_group) != null, 10000));
        mine.findViewById(R.id.item_same_class_group).performClick();
        ListActivity list = next(main, ListActivity.class);
        ListView groups = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> count(groups) == 2, 10000));
        return list;
    }

    /** A group's page turned (made anew from its saved state) keeps one reply list. */
    @Test
    public void aTurnedGroupPageKeepsOneReplyList() throws Exception {
        ListActivity list = groupList();
        ListView groups = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        groups.performItemClick(null, 1, 0);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(list).getNextStartedActivity())
                .setup().recreate().get();
        ViewGroup lists = detail.findViewById(R.id.rl_container);
        assertTrue(ProgramHost.runUntil(() -> count(replies(detail)) == 2, 10000));
        assertEquals(1, lists.getChildCount());
    }

    @Test
    public void groupsRepliesMembersAndSearches() throws Exception {
        ListActivity list = groupList();
        ListView groups = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(ProgramHost.shows(groups.getAdapter().getView(1, null, groups), "新护士内训一班学习交流"));
        groups.performItemClick(null, 1, 0);
        DetailActivity detail = next(list, DetailActivity.class);
        ListView rows = replies(detail);
        TextView title = detail.findViewById(R.id.tv_class_title);
        // the header and the replies come in two answers, in either order
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 2 && "新护士内训一班学习交流".contentEquals(title.getText()), 10000));

        detail.findViewById(R.id.iv_adv).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        ReplyActivity editor = Robolectric.buildActivity(ReplyActivity.class, started.intent).setup().get();
        editor.findViewById(R.id.tv_ok).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.et_input)).setText("无菌操作的视频我看完了。");
        editor.findViewById(R.id.tv_ok).performClick();
        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 3, 10000));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ProgramHost.shows(rows.getAdapter().getView(1, null, rows), "无菌操作的视频我看完了。"));
        assertEquals("Exchange:2", standIn.server.row("reply", "Contents", "无菌操作的视频我看完了。").getString("Thread"));
        Screens.confirm(detail, rows.getAdapter().getView(1, null, rows), "重发");
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 4 && rowShows(rows, 0, "重发第3条"), 10000));
        JSONObject resent = standIn.server.row("reply", "ResendNo", 3);
        assertTrue(resent.getIntValue("GlobalNo") == 4 && "Exchange:2".equals(resent.getString("Thread")));
        // a quote of the entry is one of 第3条, and keeps its label once the entry is taken back
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.ll_view).performClick();
        RecyclerView menu = Screens.sheet(RuntimeEnvironment.getApplication());
        assertTrue(ProgramHost.shows(menu.getChildAt(0), "引用(第3)条"));
        menu.getChildAt(0).findViewById(R.id.ll_complex_item).performClick();
        Screens.write(detail, "同感，视频很清楚。");
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 5 && rowShows(rows, 0, "引用第(3)条"), 10000));
        ViewGroup quoted = Screens.quotes(rows.getAdapter().getView(1, null, rows));
        assertTrue(quoted.getChildCount() == 1 && ProgramHost.shows(quoted, "无菌操作的视频我看完了。"));
        Screens.confirm(detail, rows.getAdapter().getView(2, null, rows), "撤销重发");
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 4 && rowShows(rows, 1, "无菌操作的视频我看完了。") && !rowShows(rows, 1, "重发第3条"), 10000));
        assertFalse(standIn.server.rows("reply").contains(resent));
        assertTrue(rowShows(rows, 0, "同感，视频很清楚。") && rowShows(rows, 0, "引用第(3)条"));
        // a keyword searched in the go dialog, once the list holds 第1条, lists the replies holding it
        detail.findViewById(R.id.tv_go).performClick();
        View go = Screens.dialog(detail);
        ((EditText) go.findViewById(R.id.et_search_keyword)).setText("无菌操作");
        go.findViewById(R.id.tv_search_keyword).performClick();
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 2 && rowShows(rows, 0, "无菌操作的视频我看完了。") && rowShows(rows, 1, "笔记整理得很好，下周讲无菌操作。"), 10000));

        detail.findViewById(R.id.tv_more).performClick();
        UserIndexActivity members = next(detail, UserIndexActivity.class);
        GridView people = members.findViewById(R.id.gv_users);
        assertTrue(ProgramHost.runUntil(() -> people.getAdapter().getCount() == 2, 10000));

        members.findViewById(R.id.rl_search).performClick();
        SearchDetailActivity search = next(members, SearchDetailActivity.class);
        ListView found = replies(search);
        // the screen first loads all replies behind its quick panel; a search picked before that
        // answer came would get it added to its own
        assertTrue(ProgramHost.runUntil(() -> count(found) == 4, 10000));
        search.findViewById(R.id.tv_search_date).performClick();
        ShadowActivity.IntentForResult dates = shadowOf(search).getNextStartedActivityForResult();
        SearchDateActivity picker = Robolectric.buildActivity(SearchDateActivity.class, dates.intent).setup().get();
        today(picker, R.id.rl_start_time);
        today(picker, R.id.rl_end_time);
        picker.findViewById(R.id.btn_search).performClick();
        shadowOf(search).receiveResult(dates.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertTrue(ProgramHost.runUntil(() -> count(found) == 2, 10000));
        assertTrue(rowShows(found, 1, "无菌操作的视频我看完了。"));

        // by user: the picker offers the group's other members only
        search.findViewById(R.id.tv_reset).performClick();
        search.findViewById(R.id.tv_search_user).performClick();
        ShadowActivity.IntentForResult picking = shadowOf(search).getNextStartedActivityForResult();
        SelectUserActivity picker2 = Robolectric.buildActivity(SelectUserActivity.class, picking.intent).setup().get();
        ListView people2 = ((com.cms.base.widget.pulltorefresh.PullToRefreshListView) picker2.findViewById(R.id.person_listView)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> Screens.position(people2, "李强") >= 0, 10000));
        assertTrue(Screens.position(people2, "张敏") < 0 && Screens.position(people2, "周静") < 0);
        Screens.tap(people2, "李强");
        picker2.findViewById(R.id.btn_ok).performClick();
        shadowOf(search).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(picker2).getResultIntent());
        assertTrue(ProgramHost.runUntil(() -> count(found) == 1 && rowShows(found, 0, "笔记整理得很好，下周讲无菌操作。"), 10000));

        // with more replies than two pages (20 each), reloaded by a pull-down (the list held the
        // keyword's replies), 跳转 to a floor not loaded lists the page from it, and a pull-up at
        // the end of the list adds the older ones below
        for (int no = 6; no <= 45; no++) {
            JSONObject more = standIn.server.row("reply", "ReplyId", 2903).clone();
            more.put("GlobalNo", no);
            more.put("Contents", "补充第" + no + "条");
            standIn.server.insert("reply", "ReplyId", more);
        }
        PullToRefreshListView pull = detail.findViewById(R.id.listview);
        ProgramHost.drag(pull, 100, 100, 100, 400);
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 20 && rowShows(rows, 0, "补充第45条") && !pull.isRefreshing() && pull.getScrollY() == 0, 10000));
        detail.findViewById(R.id.tv_go).performClick();
        go = Screens.dialog(detail);
        ((EditText) go.findViewById(R.id.et_go_num)).setText("24");
        go.findViewById(R.id.tv_go_num).performClick();
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 20 && rowShows(rows, 0, "补充第24条"), 10000));
        rows.setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ProgramHost.drag(pull, 100, 400, 100, 100);
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 23 && rowShows(rows, 22, "第一周的课堂笔记已上传，请大家补充。"), 10000));
        // once all are loaded, a pull-up sends nothing and ends, and a pull-down then lists a reply added since
        rows.setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        ProgramHost.drag(pull, 100, 400, 100, 100);
        assertTrue(ProgramHost.runUntil(() -> !pull.isRefreshing() && pull.getScrollY() == 0, 10000));
        JSONObject added = standIn.server.row("reply", "ReplyId", 2903).clone();
        added.put("GlobalNo", 46);
        added.put("Contents", "补充第46条");
        standIn.server.insert("reply", "ReplyId", added);
        rows.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ProgramHost.drag(pull, 100, 100, 100, 400);
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 20 && rowShows(rows, 0, "补充第46条") && !pull.isRefreshing(), 10000));
        // a keyword's replies end at the empty page past the last match: further pull-ups add nothing
        detail.findViewById(R.id.tv_go).performClick();
        go = Screens.dialog(detail);
        ((EditText) go.findViewById(R.id.et_search_keyword)).setText("补充第4");
        go.findViewById(R.id.tv_search_keyword).performClick();
        assertTrue(ProgramHost.runUntil(() -> count(rows) == 7 && rowShows(rows, 6, "补充第40条"), 10000));
        for (int pulls = 0; pulls < 2; pulls++) {
            rows.setSelection(rows.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            ProgramHost.drag(pull, 100, 400, 100, 100);
            assertTrue(ProgramHost.runUntil(() -> !pull.isRefreshing() && pull.getScrollY() == 0, 10000));
        }
        assertEquals(7, count(rows));
        Screens.unanswered(standIn.server);
    }
}
