/*
 * Drives the organisation main screen through Robolectric: each test signs an account in, opens
 * the home tab and checks what the screen loads from the server that the rule exposes as
 * standIn.server. The areas covered are the dashboard counts, the course grid and full course list
 * with type tabs and a discount filter, the teacher grid with its join prompt and masters list, a
 * teacher's page (also after recreation), the fans and follows lists, and the micro-course tile.
 * Loads are asynchronous, so checks poll with runUntil for up to ten seconds rather than asserting
 * at once. The field main is set by home and read afterwards, so home must run first in each test,
 * and every test ends with Screens.unanswered on the server.
 */
package com.cms.peixun.activity.organization;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.activity.his.activity.FollowMeUserListActivity;
import com.cms.peixun.activity.his.activity.FollowUserListActivity;
import com.cms.peixun.modules.hislegacy.activity.FromMasterActivity;
import com.cms.peixun.modules.teacher.activity.TeacherHomeActivity;
import com.cms.activity.person.TeacherInfoActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cms.peixun.ProgramHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home of the training organisation 江南医疗 for the teacher 13800000002 (李强), behind the
 * organisation chooser: its dashboard, course grid and full list, teachers with the
 * apprenticeship check, a teacher's page, fans and follows and the
 * micro-course tile.
 */
@RunWith(RobolectricTestRunner.class)
public class OrgHomeJobsTest {
    /**
     * Five of the seven tests pass this same account to home; teacherPage and
     * aTurnedTeacherPageKeepsItsTeacher sign in a different one.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until home runs; lookups of started activities, of the view pager and of tab 3 all go
     * through it.
     */
    private MainActivity main;

    /** The home tab, the account signed in. */
    private View home(String account) throws Exception {
        // Sign-in happens before the screen is built, so the screen is created with that account
        // already signed in.
        ProgramHost.signIn(account);
        main = Screens.main(app, MainActivity.class, 1002, true);
        // Index 0 of the main pager is the home tab; dashboard later expects the own teacher card
        // to move the pager to index 3.
        return Screens.tab(main, 0);
    }

    /**
     * A missing adapter counts as zero rows, so runUntil conditions can poll before the screen
     * attaches its adapter instead of throwing.
     */
    private static int count(AdapterView<?> view) {
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount();
    }

    private static void selectTab(TabLayout tabs, String text) throws InterruptedException {
        // More than one tab means the type tabs have arrived. Every tab whose text matches is then
        // selected, so with duplicate texts the last match ends up selected.
        assertTrue(runUntil(() -> tabs.getTabCount() > 1, 10000));
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (text.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
    }

    /** The dialog the screen shows once it shows, asking to join a teacher's circle. */
    private static Dialog joinPrompt(String teacher) throws InterruptedException {
        // The prompt appears only after an asynchronous check, so this polls for a showing dialog;
        // the message text then ties it to the given teacher's name.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ProgramHost.shows(ask.getWindow().getDecorView(), "您还没有加入" + teacher + "的师门，这些功能还不能使用呢！"));
        return ask;
    }

    /** The organiser, the classes with their plan and student counts, and the own
     *  teacher card, which switches to the Mine tab. */
    @Test
    public void dashboard() throws Exception {
        View home = home("13800000002");
        // The first class's counts appear once the organisation data has loaded, so the organiser
        // lines on the next line can be checked without waiting.
        assertTrue(runUntil(() -> ProgramHost.shows(home, "培训计划数：1 | 学员人数：1"), 10000));
        assertTrue(ProgramHost.shows(home, "江南医疗集团") && ProgramHost.shows(home, "主办单位：江南医疗继续教育部"));
        // The second class loads on its own and differs from the first only in its student count
        // (2 rather than 1), so it needs its own wait.
        assertTrue(runUntil(() -> ProgramHost.shows(home, "技能提升行动") && ProgramHost.shows(home, "培训计划数：1 | 学员人数：2"), 10000));
        assertTrue(ProgramHost.shows(home.findViewById(R.id.rl_class2), "新护士内训一班"));
        assertTrue(ProgramHost.shows(home.findViewById(R.id.rl_class2), "招生中"));
        AdapterView<?> teachers = home.findViewById(R.id.gv_teacherList);
        // The teacher grid fills later than the dashboard text; four cards are expected before
        // tapping.
        assertTrue(runUntil(() -> count(teachers) == 4, 10000));
        assertTrue(Screens.tap(teachers, "李强"));
        // Tapping the signed-in teacher's own card starts no activity. It moves the main pager to
        // item 3, the Mine tab.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        Screens.unanswered(standIn.server);
    }

    /** The course grid and the full list, narrowed by a type tab and to the courses
     *  that take a discount. */
    @Test
    public void courses() throws Exception {
        View home = home("13800000002");
        AdapterView<?> grid = home.findViewById(R.id.gv_courseList);
        // Before any type tab is chosen, the grid holds all four courses.
        assertTrue(runUntil(() -> count(grid) == 4, 10000));
        assertTrue(Screens.position(grid, "静脉输液护理规范") >= 0 && Screens.position(grid, "护患沟通技巧") >= 0);
        selectTab(home.findViewById(R.id.tabLayoutKe), "安全生产");
        // The chosen type has no courses, so the home grid must drop to zero rows.
        assertTrue(runUntil(() -> count(grid) == 0, 10000));

        home.findViewById(R.id.item_ke).performClick();
        // The more item starts the full list. Its intent is taken from main and built with setup,
        // because Robolectric records started activities without running them.
        ActivityController<OrganizationTrainingListActivity> shown = Robolectric.buildActivity(OrganizationTrainingListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        OrganizationTrainingListActivity list = shown.get();
        AdapterView<?> all = list.findViewById(R.id.gv_courseList);
        assertTrue(runUntil(() -> count(all) == 4, 10000));
        TabLayout types = list.findViewById(R.id.tabLayout);
        assertTrue(runUntil(() -> types.getTabCount() > 1, 10000));
        int tabs = types.getTabCount();
        // Pausing and resuming mimics a return from a course page. The tab count must not change,
        // which shows that resuming does not add the type tabs a second time.
        shown.pause().resume(); // back from a course: the type tabs are not added again
        ProgramHost.settle();
        assertEquals(tabs, types.getTabCount());
        // Row 0 is built straight from the adapter to check the full list's own order, which
        // differs from the home grid.
        assertEquals("无菌操作技术要点", ((TextView) all.getAdapter().getView(0, null, all).findViewById(R.id.tv_title)).getText().toString());
        selectTab(list.findViewById(R.id.tabLayout), "安全生产");
        // An empty type both clears the rows and shows the no-result view.
        assertTrue(runUntil(() -> count(all) == 0 && list.findViewById(R.id.tv_course_noresult).getVisibility() == View.VISIBLE, 10000));
        selectTab(list.findViewById(R.id.tabLayout), "护理技能");
        assertTrue(runUntil(() -> count(all) == 4, 10000));
        list.findViewById(R.id.iv_menu).performClick();
        ((View) Screens.find(Screens.sheet(app), "仅显示可打折课程").getParent()).performClick();
        // Only one of the four courses takes a discount, so the filtered list holds exactly that
        // one, at position 0.
        assertTrue(runUntil(() -> count(all) == 1 && Screens.position(all, "护患沟通技巧") == 0, 10000));
        list.finish();
        Screens.unanswered(standIn.server);
    }

    /** A teacher without an apprenticeship offers 拜师入门; the list of my masters holds
     *  only the teachers whose circle I am in, and opening one goes straight to their page. */
    @Test
    public void teachersAndApprenticeship() throws Exception {
        View home = home("13800000002");
        AdapterView<?> teachers = home.findViewById(R.id.gv_teacherList);
        assertTrue(runUntil(() -> count(teachers) == 4, 10000));
        // This teacher's circle does not include the signed-in account, so the tap raises the join
        // prompt instead of opening a page.
        assertTrue(Screens.tap(teachers, "孙丽"));
        joinPrompt("孙丽").findViewById(R.id.okBtn).performClick();
        Intent join = shadowOf(main).getNextStartedActivity();
        assertEquals(FromMasterActivity.class.getName(), join.getComponent().getClassName());
        // Confirming the prompt starts the apprenticeship screen, carrying the teacher's user id
        // (2701) as teacherUserId.
        assertEquals(2701, join.getIntExtra("teacherUserId", 0));

        ViewGroup tabs = home.findViewById(R.id.tabLayoutTeacher);
        // The teacher tabs are scanned as plain child views by their text; clicking the matching
        // child starts the masters list.
        for (int i = 0; i < tabs.getChildCount(); i++) if (ProgramHost.shows(tabs.getChildAt(i), "我的拜师")) tabs.getChildAt(i).performClick();
        OrganizationTeacherListActivity mine = Screens.next(main, OrganizationTeacherListActivity.class);
        AdapterView<?> masters = mine.findViewById(R.id.lv_teacherList);
        // Only the two teachers whose circles the account has joined are listed, not all four from
        // the grid.
        assertTrue(runUntil(() -> count(masters) == 2 && Screens.position(masters, "周静") >= 0 && Screens.position(masters, "吴昊") >= 0, 10000));
        assertTrue(Screens.tap(masters, "吴昊"));
        Intent page = shadowOf(mine).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), page.getComponent().getClassName());
        // For a joined teacher there is no prompt: the tap opens UserDetailActivity at once with
        // userId 2902.
        assertEquals(2902, page.getIntExtra("userId", 0));
        mine.finish();
        Screens.unanswered(standIn.server);
    }

    /** A student in 李强's circle opens his page from the home's teachers: his fans,
     *  disciples and field, his courses, the circle's exchange, and his details page. */
    @Test
    public void teacherPage() throws Exception {
        // The student account is signed in here; its circle membership lets it open the teacher's
        // page without the join prompt.
        View home = home("13800000001");
        AdapterView<?> teachers = home.findViewById(R.id.gv_teacherList);
        // Screens.tap sits inside runUntil, so the tap is retried until the grid has the teacher's
        // row.
        assertTrue(runUntil(() -> Screens.tap(teachers, "李强"), 10000));
        // peekNextStartedActivity waits without taking the intent, so Screens.next can still take
        // it on the next line.
        assertTrue(runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        UserDetailActivity page = Screens.next(main, UserDetailActivity.class);
        Screens.sees(page, "李强的师门");
        Screens.sees(page, "2粉丝");
        assertTrue(ProgramHost.shows(page.getWindow().getDecorView(), "4弟子"));
        assertTrue(ProgramHost.shows(page.getWindow().getDecorView(), "擅长领域: 护理"));
        assertTrue(ProgramHost.shows(page.getWindow().getDecorView(), "师徒交流"));
        Screens.sees(page, "静脉输液护理规范");
        Screens.sees(page, "无菌操作技术要点");
        // The training and public course grids fill after the page text, so both are polled by
        // position before the details button is used.
        assertTrue(runUntil(() -> Screens.position(page.findViewById(R.id.gv_user_detail_teacher_fragment_course_train), "无菌操作技术要点") >= 0
                && Screens.position(page.findViewById(R.id.gv_user_detail_teacher_fragment_course_public), "护理带教公开课") >= 0, 10000));
        page.findViewById(R.id.btn_user_detail_teacher_fragment_detail).performClick();
        TeacherInfoActivity details = Screens.next(page, TeacherInfoActivity.class);
        Screens.sees(details, "负责新护士岗前带教。");
        details.finish();
        page.finish();
        Screens.unanswered(standIn.server);
    }

    /** 李强's page turned (made anew from its saved state) still shows his page, once. */
    @Test
    public void aTurnedTeacherPageKeepsItsTeacher() throws Exception {
        View home = home("13800000001");
        AdapterView<?> teachers = home.findViewById(R.id.gv_teacherList);
        assertTrue(runUntil(() -> Screens.tap(teachers, "李强"), 10000));
        assertTrue(runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        // Built through an ActivityController rather than Screens.next, so the test can call
        // recreate on the same activity.
        ActivityController<UserDetailActivity> opened = Robolectric.buildActivity(UserDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Screens.sees(opened.get(), "静脉输液护理规范");
        // recreate destroys the page and rebuilds it from its saved state, as a rotation would.
        UserDetailActivity page = opened.recreate().get();
        ViewGroup body = page.findViewById(R.id.ll_user_detail_fragment);
        // Exactly one child in the body means the restored teacher fragment was not added again
        // next to a new one, while it still shows the right teacher.
        assertTrue(runUntil(() -> body.getChildCount() == 1 && ProgramHost.shows(body, "李强的师门") && ProgramHost.shows(body, "静脉输液护理规范"), 10000));
        page.finish();
        Screens.unanswered(standIn.server);
    }

    /** My fans from the home's 我的关注, one followed back and then unfollowed on their
     *  page; the users I follow from my expert home, one unfollowed there. */
    @Test
    public void fansAndFollows() throws Exception {
        View home = home("13800000002");
        ViewGroup tabs = home.findViewById(R.id.tabLayoutTeacher);
        // As in teachersAndApprenticeship, the teacher tabs are scanned by text. Clicking the
        // follow tab here opens the list of users following the account.
        for (int i = 0; i < tabs.getChildCount(); i++) if (ProgramHost.shows(tabs.getChildAt(i), "我的关注")) tabs.getChildAt(i).performClick();
        FollowMeUserListActivity fans = Screens.next(main, FollowMeUserListActivity.class);
        PullToRefreshListView fanList = fans.findViewById(R.id.pullToRefreshListView);
        // Two fans, listed in this order, are expected before any row is used.
        assertTrue(runUntil(() -> Screens.count(fanList.getRefreshableView()) == 2, 10000));
        assertTrue(Screens.rowShows(fanList.getRefreshableView(), 0, "孙丽") && Screens.rowShows(fanList.getRefreshableView(), 1, "陈洁"));
        // Following back the first fan from its row. The toast, the row's mutual-follow label and
        // a new server follow row from user 2 to 2701 all confirm it.
        row(fanList, 0).findViewById(R.id.tv_FollowText).performClick();
        assertTrue(runUntil(() -> "已关注成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Screens.rowShows(fanList.getRefreshableView(), 0, "互相关注"));
        assertNotNull(followRow(2, 2701));

        assertTrue(Screens.tap(fanList.getRefreshableView(), "孙丽"));
        UserDetailActivity page = Screens.next(fans, UserDetailActivity.class);
        // The fan's page opens already followed, so its follow button reads as an unfollow.
        Screens.sees(page, "取消关注");
        page.findViewById(R.id.btn_user_detail_teacher_fragment_follow).performClick();
        assertTrue(runUntil(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(ProgramHost.shows(page.findViewById(R.id.btn_user_detail_teacher_fragment_follow), "+ 关注"));
        // Unfollowing on the page removes the server row that the list's follow-back created.
        assertNull(followRow(2, 2701));
        page.finish();
        fans.finish();

        // Tab 3 of main is the Mine tab, which holds the link to the account's expert home.
        Screens.tab(main, 3).findViewById(R.id.iv_go_teacher_activity).performClick();
        TeacherHomeActivity teacherHome = Screens.next(main, TeacherHomeActivity.class);
        teacherHome.findViewById(R.id.tv_FollowCount).performClick();
        FollowUserListActivity follows = Screens.next(teacherHome, FollowUserListActivity.class);
        PullToRefreshListView list = follows.findViewById(R.id.pullToRefreshListView);
        assertTrue(runUntil(() -> Screens.count(list.getRefreshableView()) == 2, 10000));
        assertTrue(Screens.rowShows(list.getRefreshableView(), 0, "吴昊") && Screens.rowShows(list.getRefreshableView(), 1, "周静"));
        assertTrue(Screens.rowShows(list.getRefreshableView(), 0, "已关注"));
        // Unfollowing from the follows list asks for confirmation in a dialog first. The test
        // waits for its OK button, then presses it.
        row(list, 0).findViewById(R.id.tv_FollowText).performClick();
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.okBtn) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        assertTrue(runUntil(() -> "取消关注成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Screens.rowShows(list.getRefreshableView(), 0, "关注"));
        // After confirmation the follow from user 2 to 2902 is gone on the server, and row 0
        // offers to follow again.
        assertNull(followRow(2, 2902));
        follows.finish();
        teacherHome.finish();
        Screens.unanswered(standIn.server);
    }

    /** The row at position (without the header row) of a pulled list. */
    private static View row(PullToRefreshListView list, int position) {
        android.widget.ListView rows = list.getRefreshableView();
        // When headers exist, ListView.getAdapter returns an adapter that counts header rows
        // first, so the index is shifted. For example, with one header row, position 0 is built
        // from adapter index 1.
        return rows.getAdapter().getView(position + rows.getHeaderViewsCount(), null, rows);
    }

    private JSONObject followRow(int userId, int followUserId) {
        // Takes the first follow row matching both ids, or null when there is none, so tests can
        // assert both creation and removal.
        return standIn.server.rows("follow").stream().filter(f -> f.getIntValue("UserId") == userId
                && f.getIntValue("FollowUserId") == followUserId).findFirst().orElse(null);
    }

    /** 江南医疗 has micro-courses, so the home shows their tile, which launches the
     *  mini program through WeChat, missing here. */
    @Test
    public void microCourseTile() throws Exception {
        View home = home("13800000002");
        View tile = home.findViewById(R.id.iv_weike);
        // The tile is hidden until the organisation data reports micro-courses, so the test waits
        // for it to become visible.
        assertTrue(runUntil(() -> tile.getVisibility() == View.VISIBLE, 10000));
        tile.performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        // With the required app absent, the click only shows a toast and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        Screens.unanswered(standIn.server);
    }
}
