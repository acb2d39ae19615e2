package com.cms.peixun.activity.his.activity;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.modules.teacher.activity.TeacherHomeActivity;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;

import org.junit.Before;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The expert 13800000002 (李强) of 江南医疗 in the course-library market, from his teacher home's
 * 课库市场 tile. A course taken off the shelf (an empty reason refused) and one put back, a
 * course's sales. The open course demands, one's offered courses (one opened: the library
 * course's own course) and the talk about it, a reply written in the reply editor and 第2条 quoted.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseMarketJobsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    /**
     * Set by openMarket before every test and used by each test as its starting screen.
     */
    MarketListActivity market;

    /**
     * The market is reached the way a user reaches it rather than from an intent: main screen, tab
     * 3, the teacher-home icon once it is VISIBLE, then item 9 of the home's function grid. A wait
     * that passes its 10000 limit fails the setup through assertTrue.
     */
    @Before
    public void openMarket() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Screens.main(app, MainActivity.class, 1002, true);
        View mine = Screens.tab(main, 3);
        assertTrue(ProgramHost.runUntil(() -> mine.findViewById(R.id.iv_go_teacher_activity).getVisibility() == View.VISIBLE, 10000));
        mine.findViewById(R.id.iv_go_teacher_activity).performClick();
        TeacherHomeActivity home = next(main, TeacherHomeActivity.class);
        TextView name = home.findViewById(R.id.tv_realname);
        assertTrue(ProgramHost.runUntil(() -> "李强".contentEquals(name.getText()), 10000)); // the market's tile needs the profile
        ((GridView) home.findViewById(R.id.gv_functions)).performItemClick(null, 9, 0);
        market = next(home, MarketListActivity.class);
    }

    /**
     * contentEquals compares any CharSequence, so the label matches whether the TextView holds a
     * String or styled text.
     */
    static boolean says(Activity screen, int id, String text) {
        return text.contentEquals(((TextView) screen.findViewById(id)).getText());
    }

    static void tapIn(ListView list, String text, int id) {
        int i = Screens.position(list, text);
        assertTrue(text, i >= 0);
        // The row is built afresh from the adapter instead of taken from the list's children, so
        // rows not laid out on screen still work; the click reaches whatever listener getView
        // attached to that child.
        list.getAdapter().getView(i, null, list).findViewById(id).performClick();
    }

    @Test
    public void shelfAndSales() throws Exception {
        ListView courses = market.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> courses.getCount() == 2 && says(market, R.id.btn_carriage_up, "上架课程(2)")
                && says(market, R.id.btn_carriage_down, "下架课程(2)"), 10000));
        tapIn(courses, "静脉输液护理规范", R.id.tv_carriage);
        View off = Screens.dialog(market);
        // Confirming with the reason empty is refused with a toast, so the same dialog view can
        // then be filled and confirmed again.
        off.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入下架理由", ShadowToast.getTextOfLatestToast());
        ((EditText) off.findViewById(R.id.et_reason)).setText("课件改版");
        off.findViewById(R.id.btn_ok).performClick();
        // Taking one course off moves it between the lists: the shelf list drops from 2 rows to 1
        // and the off-shelf label goes from 下架课程(2) to 下架课程(3), with the reason stored on library
        // course 3101.
        assertTrue(ProgramHost.runUntil(() -> courses.getCount() == 1 && says(market, R.id.btn_carriage_down, "下架课程(3)"), 10000));
        assertEquals("课件改版", standIn.server.row("librarycourse", "LibraryCourseId", 3101).getString("UnderReason"));

        market.findViewById(R.id.btn_carriage_down).performClick();
        assertTrue(ProgramHost.runUntil(() -> courses.getCount() == 3, 10000));
        tapIn(courses, "精益生产现场改善", R.id.tv_carriage);
        Screens.dialog(market).findViewById(R.id.okBtn).performClick();
        // Putting a course back needs only the okBtn confirmation: the off-shelf list falls from 3
        // rows to 2 and the shelf label returns from 1 to 上架课程(2).
        assertTrue(ProgramHost.runUntil(() -> courses.getCount() == 2 && says(market, R.id.btn_carriage_up, "上架课程(2)"), 10000));
        assertFalse(standIn.server.row("librarycourse", "LibraryCourseId", 3103).getBooleanValue("IsUnderCarriage"));

        // Amounts are in cents: SaleMoney 10000 is 100.00, split as 6000 teacher, 2000 commission,
        // 1000 technical and 1000 company, which add back to 10000.
        JSONObject sale = new JSONObject();
        sale.put("LibraryCourseId", 3102);
        sale.put("BuyUserId", 3);
        sale.put("SalesUserId", 3201);
        sale.put("SaleMoney", 10000);
        sale.put("TeacherMoney", 6000);
        sale.put("CommissionMoney", 2000);
        sale.put("TechnicalMoney", 1000);
        sale.put("CompanyMoney", 1000);
        sale.put("CreateTime", "2024-06-01 10:00:00");
        // Inserted before the shelf button is pressed, so the reload it triggers counts the buyer
        // and shows /1人购买 on the course's row.
        standIn.server.insert("librarysale", "SaleId", sale);
        market.findViewById(R.id.btn_carriage_up).performClick();
        assertTrue(ProgramHost.runUntil(() -> courses.getCount() == 2 && Screens.position(courses, "/1人购买") >= 0, 10000));
        tapIn(courses, "无菌操作技术要点", R.id.tv_detail);
        ClassDetailActivity sales = next(market, ClassDetailActivity.class);
        ListView rows = sales.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> rows.getCount() == 1, 10000));
        // The net income is TeacherMoney 6000 cents shown as 60.00, and the state line totals
        // SaleMoney 10000 as 100.00.
        assertTrue(Screens.rowShows(rows, 0, "购买人：王芳(2024-06-01 10:00:00)") && Screens.rowShows(rows, 0, "我的净收入：60.00元"));
        assertTrue(((TextView) sales.findViewById(R.id.tv_state)).getText().toString().contains("线上销售金额100.00"));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void reopenedOnTheShelf() throws Exception {
        // Left on 下架课程, the market opens again on the shelf, its courses offered for 下架
        market.findViewById(R.id.btn_carriage_down).performClick();
        // settle lets the switch to the off-shelf list finish before finish(); the new screen is
        // built from the same intent, so only what the first screen left behind could make it open
        // elsewhere.
        ProgramHost.settle();
        market.finish();
        MarketListActivity again = Robolectric.buildActivity(MarketListActivity.class, market.getIntent()).setup().get();
        ListView courses = again.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> count(courses) == 2, 10000));
        // Both lists hold two courses in the seed, so the first row's 下架 action, not the count,
        // tells which list opened.
        assertTrue(Screens.rowShows(courses, 0, "下架"));
    }

    @Test
    public void demandsAndTheirTalk() throws Exception {
        assertTrue(ProgramHost.runUntil(() -> says(market, R.id.tv_demandnum, "课程需求(2)"), 10000));
        market.findViewById(R.id.tv_demandnum).performClick();
        RequirementsActivity demands = next(market, RequirementsActivity.class);
        ListView list = ((PullToRefreshListView) demands.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> count(list) == 2 && Screens.rowShows(list, 0, "江南医疗集团"), 10000));
        assertTrue(Screens.tap(list, "护理质量管理课程需求"));
        RequirementDetailActivity detail = next(demands, RequirementDetailActivity.class);
        GridView offered = detail.findViewById(R.id.gv_courseList);
        assertTrue(ProgramHost.runUntil(() -> offered.getCount() == 2, 10000));
        offered.performItemClick(null, 0, 0); // library course 3101, on the market for course 4
        TrainingDetailNewActivity course = next(detail, TrainingDetailNewActivity.class);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(course.getWindow().getDecorView(), "静脉输液护理规范"), 10000));
        course.finish();

        detail.findViewById(R.id.btn_communication).performClick();
        assertTrue(ProgramHost.runUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000));
        CommunicationActivity talk = next(detail, CommunicationActivity.class);
        ListView replies = ((PullToRefreshListView) talk.findViewById(R.id.listview)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 2, 10000));
        // The add button starts the reply editor for a result; the editor is built from that
        // intent and its result intent is handed back with receiveResult.
        talk.findViewById(R.id.iv_adv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(talk).getNextStartedActivityForResult();
        ReplyActivity editor = Robolectric.buildActivity(ReplyActivity.class, asked.intent).setup().get();
        editor.findViewById(R.id.tv_ok).performClick();
        // An empty reply is refused with a toast before any result is set.
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.et_input)).setText("大纲已整理好，共六讲。");
        editor.findViewById(R.id.tv_ok).performClick();
        shadowOf(talk).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 3 && Screens.rowShows(replies, 0, "李强"), 10000));
        JSONObject stored = standIn.server.row("reply", "Contents", "大纲已整理好，共六讲。");
        // The reply is stored under a thread key joining coursedemand and library course id 3101.
        assertEquals("coursedemand:3101", stored.getString("Thread"));
        // 引用 of 第2条: its "引用第(2)条" lists 第2条 once
        tapIn(replies, "请先发一份课程大纲。", R.id.ll_view);
        Screens.sheet(RuntimeEnvironment.getApplication()).getChildAt(0).findViewById(R.id.ll_complex_item).performClick();
        Screens.write(talk, "大纲见附件。");
        assertTrue(ProgramHost.runUntil(() -> count(replies) == 4 && Screens.rowShows(replies, 0, "引用第(2)条"), 10000));
        // The new reply's row is rebuilt from the adapter at its position, and its quote area must
        // hold a single child showing the quoted text.
        ViewGroup quoted = Screens.quotes(replies.getAdapter().getView(Screens.position(replies, "大纲见附件。"), null, replies));
        assertTrue(quoted.getChildCount() == 1 && ProgramHost.shows(quoted, "请先发一份课程大纲。"));
        Screens.unanswered(standIn.server);
    }
}
