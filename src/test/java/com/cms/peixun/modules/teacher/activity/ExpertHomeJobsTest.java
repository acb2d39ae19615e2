/*
 * Drives the teacher home of the account the rule is created with, under Robolectric and against
 * the rule's server. Before each test, the organisation main screen's fourth tab is opened and the
 * test waits for the teacher-home icon, then opens the home. Each test then walks one area: the
 * counts and grids, the disciples and their applications, the followed masters, or the
 * commissions. Screens are reached by clicking and taking the activity that was started, and lists
 * are awaited by polling. After each action the server's stored rows are read back directly, and
 * every test ends with Screens.unanswered on the server.
 */
package com.cms.peixun.modules.teacher.activity;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.his.activity.CommissionManagerActivity;
import com.cms.peixun.activity.his.activity.CommissionManagerSearchActivity;
import com.cms.peixun.activity.his.activity.CommissionManagerSetActivity;
import com.cms.peixun.activity.his.activity.MyDiscipleListActivity;
import com.cms.peixun.activity.his.activity.MyTeacherListActivity;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.adapter.mine.Module;
import com.cms.peixun.modules.hislegacy.activity.ApprenticeDirectoriesListActivity;
import com.cms.peixun.modules.hislegacy.activity.StudentApplyActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cms.peixun.Screens.count;
import static com.cms.peixun.Screens.next;
import static com.cms.peixun.Screens.rowShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The expert 13800000002 (李强) in 江南医疗, from the 我的 tab's teacher-home icon. The home's
 * counts, public classes, trainings, lectures and module grid. The disciples, two
 * applications agreed and refused, a disciple removed, the directory. The masters he
 * follows, one left. The commissions paid, searched, and the commission set.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpertHomeJobsTest {
    /**
     * A new rule is made for each test with the account to log in as; its server field holds the
     * rows that the assertions read and, in some tests, edit.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    /**
     * All three fields are set again by openTeacherHome before each test. main stays alive so that
     * later steps can return to its tab.
     */
    Application app;
    MainActivity main;
    TeacherHomeActivity home;

    @Before
    public void openTeacherHome() throws Exception {
        app = RuntimeEnvironment.getApplication();
        main = Screens.main(app, MainActivity.class, 1002, true);
        View mine = Screens.tab(main, 3);
        // The click must wait until the icon is VISIBLE, and the assertion requires that within
        // the 10000 limit; a click before that is not relied on to start anything.
        assertTrue(ProgramHost.runUntil(() -> mine.findViewById(R.id.iv_go_teacher_activity).getVisibility() == View.VISIBLE, 10000));
        mine.findViewById(R.id.iv_go_teacher_activity).performClick();
        home = next(main, TeacherHomeActivity.class);
    }

    /**
     * The pull-to-refresh widget wraps a ListView, so callers get the inner refreshable view whose
     * adapter holds the rows and any header rows.
     */
    static ListView rows(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
    }

    static boolean says(int id, Activity screen, String text) {
        // contentEquals compares characters with the CharSequence the TextView holds, so styled
        // text still matches. A view of another type fails at the cast.
        return text.contentEquals(((TextView) screen.findViewById(id)).getText());
    }

    /** OK in the confirmation dialog (DialogAlertDialog) the screen shows. */
    static void confirm(FragmentActivity screen) throws InterruptedException {
        Screens.dialog(screen).findViewById(R.id.okBtn).performClick();
    }

    /** Taps a view of the row of a list showing text. */
    static void tapIn(ListView list, String text, int id) {
        // A negative position means no row shows the text. The assertion then fails with the text
        // as its message, before any index is used.
        int i = Screens.position(list, text);
        assertTrue(text, i >= 0);
        // The row view is built from the adapter with no convertView, not taken from the screen,
        // so the row can be clicked even when it is not laid out on screen.
        list.getAdapter().getView(i, null, list).findViewById(id).performClick();
    }

    @Test
    public void homeShowsCountsClassesTrainingsLectures() throws Exception {
        // Each count is one string with a newline between the number and the label, so the whole
        // text must match. For example, "4\n我的弟子" means four disciples.
        assertTrue(ProgramHost.runUntil(() -> says(R.id.tv_StudentCount, home, "4\n我的弟子") && says(R.id.tv_TeacherCount, home, "2\n我的拜师")
                && says(R.id.tv_FollowMeCount, home, "2\n我的粉丝"), 10000));
        GridView classes = home.findViewById(R.id.gv_publicclass), trainings = home.findViewById(R.id.gv_mytraining), lectures = home.findViewById(R.id.gv_mylecture);
        // All three grids must reach two items before any content is checked. The lecture must
        // then be at position 0, while the other two grids only need to contain their item
        // somewhere.
        assertTrue(ProgramHost.runUntil(() -> classes.getCount() == 2 && trainings.getCount() == 2 && lectures.getCount() == 2, 10000));
        assertTrue(Screens.position(classes, "静脉输液安全公开课") >= 0 && Screens.position(trainings, "无菌操作技术要点") >= 0);
        assertEquals(0, Screens.position(lectures, "静脉留置针维护"));
        GridView tiles = home.findViewById(R.id.gv_functions);
        // The module grid is read without waiting, so its ten tiles are present once the home is
        // set up. Index 9 is 课库市场, and commissionsSearchedAndSet taps index 8.
        assertEquals(10, tiles.getCount());
        assertEquals("课库市场", ((Module) tiles.getAdapter().getItem(9)).name);
        Screens.unanswered(standIn.server);
    }

    @Test
    public void disciplesApplicationsAndDirectory() throws Exception {
        // The disciples count is awaited before the tap, so the click lands on a loaded home.
        assertTrue(ProgramHost.runUntil(() -> says(R.id.tv_StudentCount, home, "4\n我的弟子"), 10000));
        home.findViewById(R.id.tv_StudentCount).performClick();
        // The disciples screen is kept as a controller, built from the intent the home started, so
        // that the test itself can pause, resume and finally destroy it.
        ActivityController<MyDiscipleListActivity> disciples = Robolectric.buildActivity(MyDiscipleListActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        ListView list = rows(disciples.get());
        assertTrue(ProgramHost.runUntil(() -> count(list) == 4 && says(R.id.tv_new_apprentice_num, disciples.get(), "新弟子申请(2)"), 10000));
        disciples.get().findViewById(R.id.tv_new_apprentice_num).performClick();
        StudentApplyActivity apply = next(disciples.get(), StudentApplyActivity.class);
        ListView applications = rows(apply);
        assertTrue(ProgramHost.runUntil(() -> count(applications) == 2, 10000));
        assertTrue(rowShows(applications, 0, "申请理由：希望在无菌操作上得到指导。"));

        // Agreeing and refusing each go through the confirmation dialog. After each one the
        // application leaves the list, so the count goes from 2 to 1 to 0.
        tapIn(applications, "马丽", R.id.tv_agree);
        confirm(apply);
        assertTrue(ProgramHost.runUntil(() -> count(applications) == 1, 10000));
        tapIn(applications, "高远", R.id.tv_disagree);
        confirm(apply);
        assertTrue(ProgramHost.runUntil(() -> count(applications) == 0, 10000));
        // The server keys these rows by ApprenticeId: the agreed application is stored with Status
        // 1 and the refused one with Status 2.
        assertEquals(1, standIn.server.row("circlestudent", "ApprenticeId", 3102).getIntValue("Status"));
        assertEquals(2, standIn.server.row("circlestudent", "ApprenticeId", 3103).getIntValue("Status"));

        // Pausing and resuming makes the screen reload. The agreed applicant is now a disciple, so
        // there are five rows, and the pending count reads 0.
        disciples.pause().resume();
        assertTrue(ProgramHost.runUntil(() -> count(list) == 5 && Screens.position(list, "马丽") >= 0
                && says(R.id.tv_new_apprentice_num, disciples.get(), "新弟子申请(0)"), 10000));
        tapIn(list, "陈洁", R.id.iv_del);
        confirm(disciples.get());
        assertTrue(ProgramHost.runUntil(() -> count(list) == 4 && Screens.position(list, "陈洁") < 0, 10000));
        // The toast is read right after the row disappears, so it is the one from the removal.
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // The removal is checked on its key fields: no circlestudent row may still join root 1002,
        // teacher 2 and user 4.
        assertTrue(standIn.server.rows("circlestudent").stream().noneMatch(c -> c.getIntValue("RootId") == 1002
                && c.getIntValue("TeacherUserId") == 2 && c.getIntValue("UserId") == 4));
        // The disciples screen is torn down before the test goes back to main's tab.
        disciples.pause().stop().destroy();

        // Screens.tab is asked for tab 3 again, not the view kept from setup, and the group entry
        // on it opens the directory.
        Screens.tab(main, 3).findViewById(R.id.tv_modules_groupcustom).performClick();
        ApprenticeDirectoriesListActivity directory = next(main, ApprenticeDirectoriesListActivity.class);
        ListView contacts = directory.findViewById(R.id.lv_contacts);
        // The directory shows four contacts, and the applicant accepted above must be among them.
        assertTrue(ProgramHost.runUntil(() -> contacts.getCount() == 4 && Screens.position(contacts, "马丽") >= 0, 10000));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void mastersFollowedOneLeft() throws Exception {
        assertTrue(ProgramHost.runUntil(() -> says(R.id.tv_TeacherCount, home, "2\n我的拜师"), 10000));
        home.findViewById(R.id.tv_TeacherCount).performClick();
        MyTeacherListActivity masters = next(home, MyTeacherListActivity.class);
        ListView list = rows(masters);
        assertTrue(ProgramHost.runUntil(() -> count(list) == 2 && Screens.position(list, "周静") >= 0 && Screens.position(list, "吴昊") >= 0, 10000));
        tapIn(list, "吴昊", R.id.iv_del);
        confirm(masters);
        assertTrue(ProgramHost.runUntil(() -> count(list) == 1 && Screens.position(list, "吴昊") < 0, 10000));
        assertTrue(standIn.server.rows("circlestudent").stream().noneMatch(c -> c.getIntValue("TeacherUserId") == 2902 && c.getIntValue("UserId") == 2));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void commissionsSearchedAndSet() throws Exception {
        // Index 8 of the module grid opens the commission manager. The list starts empty, which
        // shows as tv_noresult becoming visible.
        GridView tiles = home.findViewById(R.id.gv_functions);
        tiles.performItemClick(null, 8, 0);
        CommissionManagerActivity commissions = next(home, CommissionManagerActivity.class);
        ListView list = rows(commissions);
        assertTrue(ProgramHost.runUntil(() -> commissions.findViewById(R.id.tv_noresult).getVisibility() == View.VISIBLE, 10000));

        commissions.findViewById(R.id.iv_super_search).performClick();
        // The search screen is started for a result, so the test builds it from that intent and
        // hands its result code and intent back to the commission screen itself.
        ShadowActivity.IntentForResult asked = shadowOf(commissions).getNextStartedActivityForResult();
        CommissionManagerSearchActivity search = Robolectric.buildActivity(CommissionManagerSearchActivity.class, asked.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("唐");
        search.findViewById(R.id.btn_search).performClick();
        shadowOf(commissions).receiveResult(asked.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Searching for the keyword leaves one commission row, whose recommended person,
        // recommender and amount of 50.00 must all show.
        assertTrue(ProgramHost.runUntil(() -> count(list) == 1 && rowShows(list, 0, "被推荐人：唐雨") && rowShows(list, 0, "推荐人：陈洁")
                && rowShows(list, 0, "佣金：50.00元"), 10000));

        commissions.findViewById(R.id.iv_set).performClick();
        CommissionManagerSetActivity set = next(commissions, CommissionManagerSetActivity.class);
        EditText money = set.findViewById(R.id.et_money);
        // The set screen first loads the stored commission as 0.00, and this must appear before
        // the field is edited.
        assertTrue(ProgramHost.runUntil(() -> "0.00".contentEquals(money.getText()), 10000));
        money.setText("");
        // An empty amount is refused with a toast, and nothing reaches the server.
        set.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入正确的佣金", ShadowToast.getTextOfLatestToast());
        money.setText("20");
        set.findViewById(R.id.btn_ok).performClick();
        // After 20 is saved, success is shown in an AlertDialog, not a toast, so the latest
        // dialog's window is searched for the text.
        assertTrue(ProgramHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ProgramHost.shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "设置成功"), 10000));
        // The amount is stored in the teacher row as the integer 2000 for the 20 entered; the test
        // requires that value for root 1002 and user 2.
        assertTrue(standIn.server.rows("teacher").stream().anyMatch(t -> t.getIntValue("UserId") == 2 && t.getIntValue("RootId") == 1002
                && t.getIntValue("Commission") == 2000));
        Screens.unanswered(standIn.server);
    }
}
