/*
 * Runs one disciple application end to end under Robolectric, in two halves. First the student
 * signed in by the rule picks a teacher on the organisation main screen's first tab and confirms
 * the dialog that follows. The student is refused with an empty reason, then submits one, and the
 * test reads the row the rule's server stored and checks that tapping the same teacher now opens a
 * user page. Then it signs in as the teacher and follows the home page to the applications list,
 * where the new reason shows. The rule's server is the state both halves share.
 */
package com.cms.peixun.modules.hislegacy.activity;

import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.activity.his.activity.MyDiscipleListActivity;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.modules.teacher.activity.TeacherHomeActivity;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.cms.peixun.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student 13703100002 (黄磊) of 江南医疗 taps the teacher 李强 on the home tab, is told he
 * is not in his circle, and applies to be his disciple (拜师): an empty reason refused, then sent;
 * the application waits for the teacher, who sees it, and the teacher's row now opens his page.
 */
@RunWith(RobolectricTestRunner.class)
public class FromMasterActivityTest {
    /**
     * The rule is built with the applicant's account; its server field holds the rows the test
     * reads back.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13703100002");

    /** The button of the DialogAlertDialog the screen shows. */
    static void press(FragmentActivity screen, int button) throws InterruptedException {
        // Finds the button by id inside the dialog Screens.dialog returns for that screen and
        // clicks it; the caller passes R.id.okBtn to accept.
        Screens.dialog(screen).findViewById(button).performClick();
    }

    @Test
    public void appliesToBeADisciple() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Screens.main(app, MainActivity.class, 1002, true);
        Screens.tab(main, 0);
        ListView teachers = main.findViewById(R.id.gv_teacherList);
        // The teacher list fills asynchronously, so the test polls for up to 10000 ms for a row
        // with that name before tapping, and assertTrue fails the test if it never shows.
        assertTrue(ProgramHost.runUntil(() -> Screens.position(teachers, "李强") >= 0, 10000));
        Screens.tap(teachers, "李强");
        // Accepting this dialog is what starts the application screen that next() picks up.
        press(main, R.id.okBtn);
        FromMasterActivity apply = next(main, FromMasterActivity.class);
        // The name field arrives filled with the signed-in student's name.
        assertEquals("黄磊", ((EditText) apply.findViewById(R.id.et_name)).getText().toString());

        // Submitting with no reason only toasts; nothing is sent at this point.
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入理由", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_reason)).setText("想跟李老师学习静脉输液护理。");
        apply.findViewById(R.id.btn_submit).performClick();
        // OK in the confirmation finishes the screen, which is checked next.
        press(apply, R.id.okBtn);
        assertTrue(apply.isFinishing());
        // findFirst().get() throws if no row has UserId 3102, so a missing row fails here before
        // the field checks.
        JSONObject stored = standIn.server.rows("circlestudent").stream().filter(c -> c.getIntValue("UserId") == 3102).findFirst().get();
        assertEquals(0, stored.getIntValue("Status"));
        assertEquals(2, stored.getIntValue("TeacherUserId"));
        assertEquals("想跟李老师学习静脉输液护理。", stored.getString("Reason"));

        Screens.tap(teachers, "李强");
        // No dialog comes this time, and the start is awaited because it follows an asynchronous
        // check.
        assertTrue(ProgramHost.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        next(main, UserDetailActivity.class);

        // 李强 sees it among his new disciples' applications, after the two there were.
        ProgramHost.signIn("13800000002");
        // A fresh main screen is built after signIn so that it loads the teacher's session, not
        // the student's.
        MainActivity his = Screens.main(app, MainActivity.class, 1002, true);
        android.view.View mine = Screens.tab(his, 3);
        assertTrue(ProgramHost.runUntil(() -> mine.findViewById(R.id.iv_go_teacher_activity).isShown(), 10000));
        mine.findViewById(R.id.iv_go_teacher_activity).performClick();
        android.widget.TextView count = next(his, TeacherHomeActivity.class).findViewById(R.id.tv_StudentCount);
        assertTrue(ProgramHost.runUntil(() -> count.getText().toString().endsWith("我的弟子"), 10000));
        count.performClick();
        MyDiscipleListActivity disciples = next((android.app.Activity) count.getContext(), MyDiscipleListActivity.class);
        android.widget.TextView news = disciples.findViewById(R.id.tv_new_apprentice_num);
        // The count reads 3 only once the new application is added to those already there.
        assertTrue(ProgramHost.runUntil(() -> "新弟子申请(3)".contentEquals(news.getText()), 10000));
        news.performClick();
        ListView applications = ((PullToRefreshListView) next(disciples, StudentApplyActivity.class).findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> Screens.position(applications, "申请理由：想跟李老师学习静脉输液护理。") >= 0, 10000));
        Screens.unanswered(standIn.server);
    }
}
