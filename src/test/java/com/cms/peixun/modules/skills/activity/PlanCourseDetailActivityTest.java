package com.cms.peixun.modules.skills.activity;

import android.content.Intent;
import android.widget.TextView;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The plan course page of the student 13702400001 for the live course 数控编程直播课 of his plan
 * 数控编程提升计划.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanCourseDetailActivityTest {
    @Rule
    public final SkillTab tab = new SkillTab("13702400001");

    /** The live course set to start in two days and an hour: its page counts the time down and
     *  keeps the way in closed; once the page is closed, the countdown ticks no more. */
    @Test
    public void aLiveCourseStartingLaterCountsDownWhileItsPageIsOpen() throws Exception {
        long start = System.currentTimeMillis() + (2 * 24 + 1) * 3600000L;
        tab.server().row("course", "CourseId", 2401).put("StartTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(start)));
        ProgramHost.enter(tab.app, 1001, false);
        ActivityController<PlanCourseDetailActivity> screen = Robolectric.buildActivity(PlanCourseDetailActivity.class,
                new Intent(tab.app, PlanCourseDetailActivity.class).putExtra("CourseId", 2401).putExtra("planId", 2401).putExtra("plantype", 3)).setup();
        PlanCourseDetailActivity course = screen.get();
        TextView day = course.findViewById(R.id.tv_center_timer_day);
        TextView sec = course.findViewById(R.id.tv_center_timer_sec);
        assertTrue(ProgramHost.runUntil(() -> course.findViewById(R.id.layout_center_timer).isShown() && "02".contentEquals(day.getText()), 10000));
        assertFalse(course.findViewById(R.id.btn_bindleadCourse).isClickable());

        screen.pause().stop().destroy();
        sec.setText("");
        ProgramHost.runUntil(() -> sec.getText().length() > 0, 2500);
        assertEquals("", sec.getText().toString());
    }
}
