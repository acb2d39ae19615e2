/*
 * Walks a teacher's own lecture through the app's screens, with every request answered from
 * standIn.server, whose rows the test reads and edits in place as plain JSONObjects. The first
 * test goes from the main tab to the course list and the lecture detail. It then works the reply
 * thread (write, resend, edit, undo resend, delete, quote), enters the live room after granting
 * live minutes, and reopens the lecture during its broadcast, including a recreate. The second
 * test opens the detail directly and checks that paging replies stops on an empty page. Most waits
 * go through ProgramHost.runUntil with a 10000 ms limit, and each result is asserted true.
 */
package com.cms.peixun.modules.course.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cms.activity.ReplyActivity;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.modules.living.LivingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher 李强 (13800000002) of 江南医疗 and his lectures, from the 我的 tab's
 * 展示课程: the list, the lecture 静脉留置针维护 (starting in ten minutes, as the test sets it)
 * with its discussion and a reply written in the reply editor, resent (重发) as the thread's
 * newest entry, edited (the entry shows the new text) and that entry taken back (撤销重发), then
 * deleted from its own menu (编辑 and 删除 offered to its author), 第1条 quoted, and its live room
 * entered, and during its broadcast shown as live.
 */
@RunWith(RobolectricTestRunner.class)
public class LectureScreensTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");

    /**
     * Formats now plus the given minutes in the default time zone. Negative values give a past
     * time, for example in(-10) is ten minutes ago, and minutes * 60000L is computed as a long so
     * large spans do not overflow int.
     */
    private static String in(int minutes) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + minutes * 60000L));
    }

    @Test
    public void aTeacherRepliesOnHisLectureAndEntersItsLiveRoom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        Screens.begin(app);
        ProgramHost.enter(app, 1002, true);
        main.setup();
        View mine = Screens.tab(main.get(), 3);
        // The tab fills in after setup, so the test waits for the course entry to exist before
        // clicking it.
        assertTrue(ProgramHost.runUntil(() -> mine.findViewById(R.id.tv_bindModuleItemTap_kecheng) != null, 10000));
        mine.findViewById(R.id.tv_bindModuleItemTap_kecheng).performClick();
        CourseListActivity list = Screens.next(main.get(), CourseListActivity.class);
        GridView lectures = list.findViewById(R.id.gv_mylecture);
        // Exactly two lectures are listed, and "无菌技术操作示范" is at index 1, so the lecture tapped
        // next is the other one.
        assertTrue(ProgramHost.runUntil(() -> lectures.getAdapter().getCount() == 2, 10000));
        assertEquals(1, Screens.position(lectures, "无菌技术操作示范"));

        // row() returns the live row for lecture 2460, so these puts change what the detail screen
        // loads. The start is 10 minutes ahead and the end 130 minutes ahead, a two-hour window,
        // and the same object is edited again later to move the start into the past.
        JSONObject lecture = standIn.server.row("lecture", "LectureId", 2460);
        lecture.put("StartTime", in(10));
        lecture.put("EndTime", in(130));
        assertTrue(Screens.tap(lectures, "静脉留置针维护"));
        CourseDetailActivity detail = Screens.next(list, CourseDetailActivity.class);
        Screens.sees(detail, "直播编号 2460");
        Screens.sees(detail, "留置针的冲管、封管与更换。");

        // rl_right of the tab view switches to the reply list, whose fragment is read right after.
        detail.findViewById(R.id.tabview).findViewById(R.id.rl_right).performClick();
        ListView replies = detail.replyListFragment.getView().findViewById(R.id.listview);
        // Two replies exist before writing, and the question sits at index 1. Index 0 is where the
        // newest entry lands, as the later checks show.
        assertTrue(ProgramHost.runUntil(() -> replies.getAdapter().getCount() == 2, 10000));
        assertTrue(ProgramHost.shows(replies.getAdapter().getView(1, null, replies), "请问需要提前准备哪些器材？"));
        detail.findViewById(R.id.reply_bar).findViewById(R.id.iv_adv).performClick();
        // The reply editor is only recorded as started for result, so the test builds
        // ReplyActivity from that intent, types, confirms, and hands the editor's result intent
        // back to the detail with the original request.
        ShadowActivity.IntentForResult write = shadowOf(detail).getNextStartedActivityForResult();
        ReplyActivity editor = Robolectric.buildActivity(ReplyActivity.class, write.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_input)).setText("开课前请先复习冲管手法");
        editor.findViewById(R.id.tv_ok).performClick();
        shadowOf(detail).receiveResult(write.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The new reply must take row 0, with its text and its author's name, and the count grows
        // from 2 to 3.
        assertTrue(ProgramHost.runUntil(() -> replies.getAdapter().getCount() == 3
                && ProgramHost.shows(replies.getAdapter().getView(0, null, replies), "开课前请先复习冲管手法")
                && ProgramHost.shows(replies.getAdapter().getView(0, null, replies), "李强"), 10000));
        // The stored row ties the reply to thread "Lecture:2460" and user 2, and it is kept as a
        // reference so its IsDel flag can be polled later.
        JSONObject kept = standIn.server.row("reply", "Contents", "开课前请先复习冲管手法");
        assertEquals("Lecture:2460", kept.getString("Thread"));
        assertEquals(2, kept.getIntValue("UserId"));
        Screens.confirm(detail, replies.getAdapter().getView(0, null, replies), "重发");
        // A resend adds a fourth entry at row 0 that names the entry it resends, 第3条, and carries
        // its own number, 第4条. The server row records this as ResendNo 3 and GlobalNo 4.
        assertTrue(ProgramHost.runUntil(() -> replies.getAdapter().getCount() == 4
                && ProgramHost.shows(replies.getAdapter().getView(0, null, replies), "重发第3条")
                && ProgramHost.shows(replies.getAdapter().getView(0, null, replies), "第4条"), 10000));
        JSONObject resent = standIn.server.row("reply", "ResendNo", 3);
        assertEquals("Lecture:2460", resent.getString("Thread"));
        assertEquals(4, resent.getIntValue("GlobalNo"));
        assertEquals("开课前请先复习冲管手法", resent.getString("Contents"));
        // 编辑 of the reply reaches the entry that resends it
        replies.getAdapter().getView(1, null, replies).findViewById(R.id.ll_view).performClick();
        // Child 2 of the bottom sheet is the edit item. The count stays 4 after writing, and the
        // new text appears on row 0, the resending entry.
        Screens.sheet(app).getChildAt(2).findViewById(R.id.ll_complex_item).performClick();
        Screens.write(detail, "开课前请先复习冲管和封管手法");
        assertTrue(ProgramHost.runUntil(() -> replies.getAdapter().getCount() == 4
                && ProgramHost.shows(replies.getAdapter().getView(0, null, replies), "开课前请先复习冲管和封管手法"), 10000));
        Screens.confirm(detail, replies.getAdapter().getView(0, null, replies), "撤销重发");
        // Undoing the resend drops the count back to 3 and leaves 第3条 on top.
        assertTrue(ProgramHost.runUntil(() -> replies.getAdapter().getCount() == 3
                && ProgramHost.shows(replies.getAdapter().getView(0, null, replies), "第3条"), 10000));
        // The resend row must be gone from the reply table, while the original reply is still not
        // marked deleted.
        assertTrue(!standIn.server.rows("reply").contains(resent) && !kept.getBooleanValue("IsDel"));
        replies.getAdapter().getView(0, null, replies).findViewById(R.id.ll_view).performClick();
        RecyclerView menu = Screens.sheet(app);
        assertTrue(ProgramHost.shows(menu, "编辑"));
        // The original reply's own menu offers 编辑, and 删除 is child 3. Deleting needs the extra
        // confirm dialog's OK.
        assertTrue(ProgramHost.shows(menu.getChildAt(3), "删除"));
        menu.getChildAt(3).findViewById(R.id.ll_complex_item).performClick();
        Screens.dialog(detail).findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> kept.getBooleanValue("IsDel"), 10000));
        // 引用 of 第1条: its "引用第(1)条" lists 第1条 once
        assertTrue(ProgramHost.runUntil(() -> Screens.rowShows(replies, 0, "该回复已被删除") && Screens.position(replies, "第1条") == 2, 10000));
        replies.getAdapter().getView(2, null, replies).findViewById(R.id.ll_view).performClick();
        // Child 0 of that row's sheet is the quote item. The quoting reply becomes row 0 with
        // count 4, and its quote block must hold exactly one child.
        Screens.sheet(app).getChildAt(0).findViewById(R.id.ll_complex_item).performClick();
        Screens.write(detail, "器材清单已发到群里");
        assertTrue(ProgramHost.runUntil(() -> replies.getAdapter().getCount() == 4
                && ProgramHost.shows(replies.getAdapter().getView(0, null, replies), "引用第(1)条"), 10000));
        ViewGroup quoted = Screens.quotes(replies.getAdapter().getView(0, null, replies));
        assertTrue(quoted.getChildCount() == 1 && ProgramHost.shows(quoted, "请问需要提前准备哪些器材？"));

        // Gives user 2 sixty live minutes before pressing 开始直播, so that starting the broadcast
        // reaches the live room.
        JSONObject minutes = new JSONObject();
        minutes.put("UserId", 2);
        minutes.put("Minutes", 60);
        standIn.server.insert("trtcminutes", null, minutes);
        TextView start = detail.findViewById(R.id.tv_bindleadCourse);
        assertEquals("开始直播", start.getText().toString());
        start.performClick();
        // The detail only records the start, so the live room is built from that recorded intent.
        ActivityController<LivingActivity> room = Robolectric.buildActivity(LivingActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        TextView live = room.get().findViewById(R.id.btn_changeLiveState);
        assertTrue(ProgramHost.runUntil(() -> live.getVisibility() == View.VISIBLE, 10000));
        // The online row for user 2 must carry room id 2460, the same number as the lecture.
        assertEquals(2460, standIn.server.row("trtconline", "UserId", 2).getIntValue("RoomId"));
        room.pause().stop().destroy();

        // ten minutes into the broadcast the lecture shows 直播 and its button still starts it
        lecture.put("StartTime", in(-10));
        // With the start 10 minutes past and the end still about two hours ahead, the lecture is
        // inside its broadcast window. The list screen is still alive, so tapping it again opens a
        // fresh detail.
        assertTrue(Screens.tap(lectures, "静脉留置针维护"));
        CourseDetailActivity during = Screens.next(list, CourseDetailActivity.class);
        TextView state = during.findViewById(R.id.tv_living_type);
        assertTrue(ProgramHost.runUntil(() -> state.getVisibility() == View.VISIBLE, 10000));
        assertEquals("直播", state.getText().toString());
        assertTrue(during.findViewById(R.id.tv_bindleadCourse).isClickable());
        // as after a rotation: the screen and its pages are made again by the system
        ActivityController<CourseDetailActivity> again = Robolectric.buildActivity(CourseDetailActivity.class, during.getIntent()).setup();
        // recreate() tears down and rebuilds the activity and its fragments, and the lecture
        // number must still be shown afterwards.
        again.recreate();
        Screens.sees(again.get(), "直播编号 2460");
        main.pause().stop().destroy();
        // Pending work is settled before Screens.unanswered inspects the server, so nothing is
        // still in flight when it does.
        ProgramHost.settle();
        Screens.unanswered(standIn.server);
    }

    @Test
    public void anEmptyNextPageOfRepliesEndsThePaging() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProgramHost.enter(app, 1002, true);
        // the thread's 第1条 is no longer listed, so only an empty page tells its end
        standIn.server.row("reply", "ReplyId", 2460).put("Thread", "Lecture:0");
        // The detail is opened straight from an intent holding lectureId 2460, without the main
        // screen or course list.
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent(app, CourseDetailActivity.class).putExtra("lectureId", 2460)).setup().get();
        assertTrue(ProgramHost.runUntil(() -> detail.replyListFragment != null, 10000));
        detail.findViewById(R.id.tabview).findViewById(R.id.rl_right).performClick();
        ListView replies = detail.replyListFragment.getView().findViewById(R.id.listview);
        // After the row is moved away, a single reply is left in the thread.
        assertTrue(ProgramHost.runUntil(() -> replies.getAdapter().getCount() == 1, 10000));

        // Two pulls are made. After the empty page, a second pull must still leave one row and
        // keep the no-result text hidden.
        for (int pull = 0; pull < 2; pull++) {
            ScrollView scroll = detail.pullToRefreshScrollView.getRefreshableView();
            // Scrolls the content to its end so that the following drag asks for the next page,
            // which the refresh check right after requires.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
            ProgramHost.drag(detail.pullToRefreshScrollView, 100, 140, 100, -260);
            assertTrue(detail.pullToRefreshScrollView.isRefreshing());
            assertTrue(ProgramHost.runUntil(() -> !detail.pullToRefreshScrollView.isRefreshing(), 10000));
            ProgramHost.settle();
            assertEquals(1, replies.getAdapter().getCount());
            assertEquals(View.GONE, detail.replyListFragment.getView().findViewById(R.id.tv_noresult).getVisibility());
        }
    }
}
