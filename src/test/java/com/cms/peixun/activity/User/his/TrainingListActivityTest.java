/*
 * Follows the path from the organisation main screen's first tab, through a teacher's detail page
 * and its training "more" button, to TrainingListActivity, then checks the course texts and a
 * pull-down refresh. Each step waits with runUntil because the grid cell, the started intent and
 * the button appear only after server answers. Both screens are finished before Screens.unanswered
 * checks the rule's server.
 */
package com.cms.peixun.activity.User.his;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentActivity;

import com.cms.base.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.activity.organization.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A teacher's training list, from the teacher's page as the organisation home's teacher
 * grid opens it for 13800000001 (in 李强's circle): the "more" of its training courses lists the
 * teacher's courses in the organisation, by category.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingListActivityTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000001");

    @Test
    public void aTeachersTrainingCourses() throws Exception {
        MainActivity main = Screens.main(RuntimeEnvironment.getApplication(), MainActivity.class, 1002, true);
        AdapterView<?> teachers = Screens.tab(main, 0).findViewById(R.id.gv_teacherList);
        // Screens.tap is retried inside runUntil, since the grid may not yet hold the teacher's
        // cell.
        assertTrue(ProgramHost.runUntil(() -> Screens.tap(teachers, "李强"), 10000));
        // Peeking leaves the started intent in place for Screens.next to take on the next line.
        assertTrue(ProgramHost.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        FragmentActivity teacher = Screens.next(main, UserDetailActivity.class);
        assertTrue(ProgramHost.runUntil(() -> teacher.findViewById(R.id.btn_user_detail_teacher_fragment_course_train_more) != null, 10000));
        teacher.findViewById(R.id.btn_user_detail_teacher_fragment_course_train_more).performClick();
        FragmentActivity list = Screens.next(teacher, TrainingListActivity.class);
        // Lets the list's requests be answered before its texts are read.
        ProgramHost.settle();
        View screen = list.getWindow().getDecorView();
        assertTrue(ProgramHost.shows(screen, "培训课程"));
        assertTrue(ProgramHost.shows(screen, "护理技能"));
        assertTrue(ProgramHost.shows(screen, "静脉输液护理规范"));
        assertTrue(ProgramHost.shows(screen, "无菌操作技术要点"));
        // A pull-down reloads the first page in place of the courses shown, not after them
        AdapterView<?> courses = list.findViewById(R.id.gv);
        // The count before the pull is kept for the comparison after the refresh.
        int shown = courses.getAdapter().getCount();
        PullToRefreshScrollView pull = list.findViewById(R.id.pullToRefreshScrollView);
        // A downward drag of 300, from y 100 to y 400 with x fixed at 100, is the pull-down
        // gesture.
        ProgramHost.drag(pull, 100, 100, 100, 400);
        // Waiting for the refresh to end and then settling lets the reloaded page reach the
        // adapter.
        assertTrue(ProgramHost.runUntil(() -> !pull.isRefreshing(), 10000));
        ProgramHost.settle();
        // An equal count shows the reloaded page replaced the courses; appending it would have
        // doubled them.
        assertEquals(shown, courses.getAdapter().getCount());
        list.finish();
        teacher.finish();
        Screens.unanswered(standIn.server);
    }
}
