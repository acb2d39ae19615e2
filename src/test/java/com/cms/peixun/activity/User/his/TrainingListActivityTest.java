package com.cms.peixun.activity.User.his;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A teacher's training list (J038), from the teacher's page as the organisation home's teacher
 * list opens it (UserDetailActivity with the teacher's id, name and avatar): the "more" of its
 * training courses lists the teacher's courses in the organisation, by category.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingListActivityTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("chenjie");
    Application app;

    @Before
    public void start() throws Exception {
        app = Screens.begin(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aTeachersTrainingCourses() throws Exception {
        ProgramHost.enter(app, 1002, true);
        Intent page = new Intent(app, UserDetailActivity.class).putExtra("userId", 2).putExtra("realName", "李强").putExtra("avatar", "");
        FragmentActivity teacher = Robolectric.buildActivity(UserDetailActivity.class, page).setup().get();
        assertTrue(ProgramHost.runUntil(() -> teacher.findViewById(R.id.btn_user_detail_teacher_fragment_course_train_more) != null, 10000));
        teacher.findViewById(R.id.btn_user_detail_teacher_fragment_course_train_more).performClick();
        Intent started = shadowOf(teacher).getNextStartedActivity();
        assertEquals(TrainingListActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity list = Robolectric.buildActivity(TrainingListActivity.class, started).setup().get();
        ProgramHost.settle();
        View screen = list.getWindow().getDecorView();
        assertTrue(ProgramHost.shows(screen, "培训课程"));
        assertTrue(ProgramHost.shows(screen, "护理技能"));
        assertTrue(ProgramHost.shows(screen, "静脉输液护理规范"));
        assertTrue(ProgramHost.shows(screen, "无菌操作技术要点"));
    }
}
