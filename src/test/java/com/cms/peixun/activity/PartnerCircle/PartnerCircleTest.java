/*
 * Walks the partner circle screens with the rule's account signed in. The organisation main screen
 * is opened on its fourth tab, the circle list is built directly, and a tapped row starts the own
 * circle's detail. write plays the reply editor started for a result and hands its result back,
 * page selects a detail tab and returns that page fragment's view, and rows unwraps a
 * pull-to-refresh list. Each posted reply is checked on screen and against the row the rule's
 * server stored. The detail is then rebuilt and recreated, and both of its pages are checked to
 * reload.
 */
package com.cms.peixun.activity.PartnerCircle;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.BaseReplyEditorActivity;
import com.cms.peixun.activity.organization.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.cms.peixun.Screens.count;
import static com.cms.peixun.Screens.rowShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The partner circles (合伙人圈; a dead entry, opened from an intent) of the teacher
 * 13800000002 in 江南医疗: the own circle first, then 周静's; the own circle's replies, a reply
 * posted, 陈洁's quoted, and the partners with what they bought.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerCircleTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");

    /**
     * Unwraps the PullToRefreshListView found in root to its inner ListView, so callers can pass
     * either an activity's decor view or a fragment's view.
     */
    static ListView rows(View root, int id) {
        return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
    }

    @Test
    public void ownCircleRepliedToAndItsPartners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Screens.main(app, MainActivity.class, 1002, true);
        Screens.tab(main, 3);
        // The list is built with no intent, so it relies only on the session set up by
        // Screens.main above.
        PartnerCircleListActivity list = Robolectric.buildActivity(PartnerCircleListActivity.class).setup().get();
        ListView circles = rows(list.getWindow().getDecorView(), R.id.lv_partner_circle_list);
        // Two rows are expected, the own circle at index 0 and the other at index 1, as the next
        // line checks.
        assertTrue(ProgramHost.runUntil(() -> count(circles) == 2, 10000));
        assertTrue(rowShows(circles, 0, "李强的合作伙伴圈") && rowShows(circles, 1, "周静的合作伙伴圈"));
        // The position passed counts the list's header row, so position 1 opens the first data
        // row, the own circle, as the title checked next shows.
        circles.performItemClick(null, 1, 0);
        PartnerCircleDetailActivity circle = Screens.next(list, PartnerCircleDetailActivity.class);
        Screens.sees(circle, "李强 ● 带教老师");

        // page(circle, 0) selects the replies tab before its fragment's view is read.
        ListView replies = rows(page(circle, 0), R.id.lv_student_circle_detail_reply_list);
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 2, 10000));
        // The add button starts the reply editor for a result, and write plays that editor.
        page(circle, 0).findViewById(R.id.btn_student_circle_detail_reply_add).performClick();
        write(circle, "六月的推广海报已放在附件区。");
        // The new reply is awaited at row 0, so the list shows the newest reply first as it grows
        // from 2 to 3 rows.
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 3 && rowShows(replies, 0, "六月的推广海报已放在附件区。"), 10000));
        JSONObject stored = standIn.server.row("reply", "Contents", "六月的推广海报已放在附件区。");
        // The reply has to be stored under this circle's thread, not only shown.
        assertEquals("PartnerCircle:1002:2", stored.getString("Thread"));

        // 陈洁's 第2条 quoted: the quote shows at once, without pulling the list down.
        replies.getAdapter().getView(1 + replies.getHeaderViewsCount(), null, replies).performClick();
        // The menu is the content of the latest popup window the application shows.
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_popup_menu_lv);
        // Screens.position finds the menu row holding the quote label, and its tv_1 view takes the
        // click.
        menu.getAdapter().getView(Screens.position(menu, "引用(第2条)"), null, menu).findViewById(R.id.tv_1).performClick();
        write(circle, "海报已转发到科室群。");
        // The quote marker is checked on the new row itself, without a refresh.
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 4 && rowShows(replies, 0, "海报已转发到科室群。") && rowShows(replies, 0, "引用第(2)条"), 10000));
        // RefIds must hold the quoted reply's id as text, so the quote reaches the server.
        assertEquals("3002", standIn.server.row("reply", "Contents", "海报已转发到科室群。").getString("RefIds"));

        // Selecting the second tab gives the partners list.
        ListView partners = rows(page(circle, 1), R.id.lv_student_circle_detail_my_student_list);
        assertTrue(ProgramHost.runUntil(() -> count(partners) == 2, 10000));
        // Row 0 must carry both the partner's name and the amount formatted with two decimals.
        assertTrue(rowShows(partners, 0, "陈洁") && rowShows(partners, 0, "购买总金额: ￥ 198.00"));

        // after a rotation the fragment manager makes both pages of the own circle again
        ActivityController<PartnerCircleDetailActivity> made = Robolectric.buildActivity(PartnerCircleDetailActivity.class,
                circle.getIntent()).setup();
        // recreate() destroys and rebuilds the activity as a rotation would, so the fragments
        // checked below are the ones the fragment manager restored.
        made.recreate();
        // Index 0 of the fragment manager's list is the replies page and index 1 the partners
        // page.
        PartnerCircleDetailReplyFragment repliesPage = (PartnerCircleDetailReplyFragment) made.get().getSupportFragmentManager().getFragments().get(0);
        ListView repliesAgain = rows(repliesPage.getView(), R.id.lv_student_circle_detail_reply_list);
        // Four rows after recreate shows the reloaded list keeps both replies posted above.
        assertTrue(ProgramHost.runUntil(() -> count(repliesAgain) == 4 && rowShows(repliesAgain, 0, "海报已转发到科室群。"), 10000));
        PartnerCircleDetailPartnerFragment partnersPage = (PartnerCircleDetailPartnerFragment) made.get().getSupportFragmentManager().getFragments().get(1);
        ListView partnersAgain = rows(partnersPage.getView(), R.id.lv_student_circle_detail_my_student_list);
        assertTrue(ProgramHost.runUntil(() -> count(partnersAgain) == 2 && rowShows(partnersAgain, 0, "陈洁"), 10000));
        // Called last with the rule's server, after every wait in the test has ended.
        Screens.unanswered(standIn.server);
    }

    /** Writes text in the reply editor the circle started last for a result and hands it back. */
    private static void write(PartnerCircleDetailActivity circle, String text) {
        // The editor comes from the last intent started for a result, so write must follow the
        // click that started it.
        ShadowActivity.IntentForResult started = shadowOf(circle).getNextStartedActivityForResult();
        BaseReplyEditorActivity editor = Robolectric.buildActivity(BaseReplyEditorActivity.class, started.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_base_reply_editor_content)).setText(text);
        // Submitting sets the editor's result, which the next line passes to the circle with
        // RESULT_OK, because the two are separately built activities.
        editor.findViewById(R.id.btn_base_reply_editor_submit).performClick();
        shadowOf(circle).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** The page of the detail's tab, tapped. */
    private static View page(PartnerCircleDetailActivity circle, int index) {
        ((TabLayout) circle.findViewById(R.id.tl_partner_circle_detail_tab)).getTabAt(index).select();
        // The returned view belongs to the fragment the pager adapter gives for index, after the
        // tab select has moved the pager.
        ViewPager pages = circle.findViewById(R.id.vp_partner_circle_detail_tab_body);
        return ((FragmentPagerAdapter) pages.getAdapter()).getItem(index).getView();
    }
}
