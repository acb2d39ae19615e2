/*
 * Adds the exam settings fragment for plan 2610 with the head-teacher flag set, recreates the host
 * activity, and checks that the restored fragment still shows the 问答 button and opens it with that
 * plan id.
 */
package com.cms.peixun.modules.skills.fragment;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.R;
import com.cms.peixun.bean.ke.CouresInfoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course exam settings of a plan's head teacher, recreated by the system (a turn of the
 * device): they keep the plan and the head teacher's 问答 button.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseExamSettingFragmentTest {

    @Test
    public void recreatedSettingsKeepThePlanAndTheHeadTeacher() {
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CourseExamSettingFragment.newInstance(2610, true), "exam").commitNow();
        host.recreate();
        // After the recreation the old instance is gone, and the lookup by tag returns the
        // restored one.
        CourseExamSettingFragment exam = (CourseExamSettingFragment) host.get().getSupportFragmentManager().findFragmentByTag("exam");
        // Empty content fills the view without server data, so the check rests on what the
        // fragment carried over the recreation.
        exam.setContent(new CouresInfoModel(), new ArrayList<>());
        View answers = exam.getView().findViewById(R.id.tv_bindwendaTap);
        assertEquals(View.VISIBLE, answers.getVisibility());
        answers.performClick();
        Intent started = shadowOf(host.get()).getNextStartedActivity();
        // The default of 0 makes a missing planId extra fail the check.
        assertEquals(2610, started.getIntExtra("planId", 0));
    }
}
