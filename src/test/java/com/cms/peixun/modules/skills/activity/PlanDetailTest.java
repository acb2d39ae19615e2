package com.cms.peixun.modules.skills.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.modules.skills.activity.PlanCourseDetailActivity;
import com.cms.peixun.modules.skills.fragment.CourseExamSettingFragment;
import com.cms.peixun.modules.skills.plan.activity.PlanDetailActivity;
import com.cms.peixun.modules.training.activity.TrainingAVDetailActivity;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A plan's page for the student 13800000003 behind the organisation chooser, from the skill
 * tab's class to the plan: its head teacher, students, the student's progress and its courses, to
 * a course's page.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanDetailTest {
    @Rule
    public final SkillTab tab = new SkillTab("13800000003");

    @Test
    public void aPlanShowsItsPeopleMyProgressAndItsCourses() throws Exception {
        PlanListActivity classPage = tab.classPage("数控技能提升班");
        ListView plans = classPage.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(plans, "[PX000001]数控车工技能提升计划"), 10000));
        tab.server().row("learn", "CatalogId", 12).put("Finished", true);

        ActivityController<PlanDetailActivity> screen = Robolectric.buildActivity(PlanDetailActivity.class,
                SkillTab.tap(classPage, plans, "[PX000001]数控车工技能提升计划")).setup();
        PlanDetailActivity plan = screen.get();
        View page = plan.getWindow().getDecorView();
        ListView courses = plan.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(courses, "班组长管理提升（音频）"), 10000));
        assertTrue(ProgramHost.shows(courses, "数控车床操作入门"));
        assertTrue(ProgramHost.shows(page, "数控车工技能提升计划"));
        assertTrue(ProgramHost.shows(page, "班主任：张敏"));
        assertTrue(ProgramHost.shows(page, "学员：李强等2人"));
        assertTrue(ProgramHost.shows(page, "我当前的50.0%"));
        assertEquals("[1,3]", tab.server().row("plan", "PlanId", 1).getJSONArray("CourseIds").toJSONString());

        Intent course = SkillTab.tap(plan, courses, "数控车床操作入门");
        assertEquals(PlanCourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(1, course.getIntExtra("CourseId", 0));
        assertEquals(1, course.getIntExtra("planId", 0));
        PlanCourseDetailActivity coursePage = Robolectric.buildActivity(PlanCourseDetailActivity.class, course).setup().get();
        View shown = coursePage.getWindow().getDecorView();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(shown, "课程目录"), 10000));
        TabLayout tabs = coursePage.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) if ("课程目录".equals(tabs.getTabAt(i).getText().toString())) tabs.getTabAt(i).select();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(shown, "第2节 对刀与试切"), 10000));
        assertTrue(ProgramHost.shows(shown, "第1节 认识数控车床"));
        assertTrue(ProgramHost.shows(shown, "数控车床操作入门"));

        // The plan's courses taken off meanwhile: back on the plan, none is listed any more.
        tab.server().row("plan", "PlanId", 1).put("CourseIds", new JSONArray());
        screen.pause().resume();
        assertTrue(ProgramHost.runUntil(() -> Screens.count(courses) == 0, 10000));
    }

    /** The plan course's page for the head teacher 13800000001: its tabs (content, lecturer,
     *  catalogue, courseware) and its assessment settings (face roll-calls, course exam, class
     *  hours), each as the stand-in serves them. */
    @Test
    public void aPlanCourseShowsItsTabsAndAssessmentSettings() throws Exception {
        tab.signIn("13800000001");
        PlanDetailActivity plan = tab.plan("[PX002610]数控车工理论考核计划");
        ListView courses = plan.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(courses, "数控车床操作入门"), 10000));
        PlanCourseDetailActivity course = Robolectric.buildActivity(PlanCourseDetailActivity.class,
                SkillTab.tap(plan, courses, "数控车床操作入门")).setup().get();
        Screens.sees(course, "从机床结构讲起，到对刀与试切，带新员工独立完成第一件零件。");
        Screens.sees(course, "人脸识别点名次数");
        String[][] tabs = {{"主讲人简介", "二十年车间管理经验，主讲精益生产与数控操作。"}, {"课程目录", "第2节 对刀与试切"},
                {"课件", "数控车床操作手册.pdf"}, {"课程考试设置", "查看题库 (3)"}, {"计划课时设置", "计划课时"}};
        for (String[] shown : tabs) {
            for (int id : new int[]{R.id.tabLayout, R.id.tabLayout_course_assess}) {
                TabLayout row = course.findViewById(id);
                for (int i = 0; i < row.getTabCount(); i++) if (shown[0].contentEquals(row.getTabAt(i).getText())) row.getTabAt(i).select();
            }
            Screens.sees(course, shown[1]);
        }
        Screens.unanswered(tab.server());
    }

    /** The head teacher 13800000001 opens 数控车床操作入门 from the plan [PX002610]数控车工理论考核计划. */
    private ActivityController<PlanCourseDetailActivity> firstCourseOfTheLatheExamPlan() throws Exception {
        tab.signIn("13800000001");
        PlanDetailActivity plan = tab.plan("[PX002610]数控车工理论考核计划");
        ListView courses = plan.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(courses, "数控车床操作入门"), 10000));
        ActivityController<PlanCourseDetailActivity> screen = Robolectric.buildActivity(PlanCourseDetailActivity.class,
                SkillTab.tap(plan, courses, "数控车床操作入门")).setup();
        return screen;
    }

    /** The same course's page resumed again after a section was renamed on the server: its exam
     *  settings list each section once, under its new title. */
    @Test
    public void aPlanCourseResumedAgainShowsItsAssessmentSettingsAnew() throws Exception {
        ActivityController<PlanCourseDetailActivity> screen = firstCourseOfTheLatheExamPlan();
        Fragment[] exam = {null};
        assertTrue(ProgramHost.runUntil(() -> (exam[0] = screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CourseExamSettingFragment).findFirst().orElse(null)) != null, 10000));
        ListView sections = exam[0].getView().findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> Screens.position(sections, "对刀与试切") >= 0, 10000));

        tab.server().row("catalog", "CatalogId", 12).put("Title", "对刀、试切与测量");
        screen.pause().resume();
        assertTrue(ProgramHost.runUntil(() -> Screens.position(sections, "对刀、试切与测量") >= 0, 10000));
        assertEquals(2, Screens.count(sections));
    }

    /** The same course's page turned with its exam settings shown: the exam settings shown
     *  again after the turn take the head teacher to the course's 问答 statistics. */
    @Test
    public void aPlanCourseTurnedWithItsExamSettingsShownStillOpensTheirStatistics() throws Exception {
        ActivityController<PlanCourseDetailActivity> screen = firstCourseOfTheLatheExamPlan();
        Screens.sees(screen.get(), "人脸识别点名次数");
        ((TabLayout) screen.get().findViewById(R.id.tabLayout_course_assess)).getTabAt(1).select();
        Screens.sees(screen.get(), "查看题库 (3)");

        screen.recreate();
        Screens.sees(screen.get(), "人脸识别点名次数");
        ((TabLayout) screen.get().findViewById(R.id.tabLayout_course_assess)).getTabAt(1).select();
        Screens.sees(screen.get(), "查看题库 (3)");
        int shown = 0;
        for (Fragment exam : screen.get().getSupportFragmentManager().getFragments()) {
            if (exam instanceof CourseExamSettingFragment && exam.getView().findViewById(R.id.tv_bindwendaTap).isShown()) {
                shown++;
                exam.getView().findViewById(R.id.tv_bindwendaTap).performClick();
                assertEquals(2610, shadowOf(screen.get()).getNextStartedActivity().getIntExtra("planId", 0));
            }
        }
        assertEquals(1, shown);
    }

    /** The same course's question bank asked for once the session ran out on the server (a reply
     *  without questions), and again on a page closed before the reply came: the page goes on. */
    @Test
    public void aPlanCourseQuestionBankAnsweredWithoutQuestionsOrAfterItsPageClosedShowsNothing() throws Exception {
        ActivityController<PlanCourseDetailActivity> screen = firstCourseOfTheLatheExamPlan();
        Screens.sees(screen.get(), "人脸识别点名次数");
        ((TabLayout) screen.get().findViewById(R.id.tabLayout_course_assess)).getTabAt(1).select();
        Screens.sees(screen.get(), "查看题库 (3)");
        View bank = null;
        for (Fragment exam : screen.get().getSupportFragmentManager().getFragments())
            if (exam instanceof CourseExamSettingFragment && exam.getView().findViewById(R.id.tv_bindShowTiTap).isShown())
                bank = exam.getView().findViewById(R.id.tv_bindShowTiTap);
        List<JSONObject> sessions = tab.server().rows("session");
        for (JSONObject s : sessions) s.put("Token", "-" + s.getString("Token"));
        bank.performClick();
        assertNull(ProgramHost.settle());
        for (JSONObject s : sessions) s.put("Token", s.getString("Token").substring(1));
        bank.performClick();
        screen.pause().stop().destroy();
        assertNull(ProgramHost.settle());
    }

    /** The student's course 数控车床操作入门 of his plan [PX000001]数控车工技能提升计划, loaded. */
    private ActivityController<PlanCourseDetailActivity> theStudentsLatheCourse() throws Exception {
        PlanDetailActivity plan = tab.plan("[PX000001]数控车工技能提升计划");
        ListView courses = plan.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(courses, "数控车床操作入门"), 10000));
        ActivityController<PlanCourseDetailActivity> screen = Robolectric.buildActivity(PlanCourseDetailActivity.class,
                SkillTab.tap(plan, courses, "数控车床操作入门")).setup();
        Screens.sees(screen.get(), "学习课程");
        return screen;
    }

    /** The course taken off the student's plan meanwhile (no plan learning of his any more): its
     *  exam statistics still open, without a row of his plan learning. */
    @Test
    public void aCourseTakenOffThePlanStillOpensItsExamStatistics() throws Exception {
        ActivityController<PlanCourseDetailActivity> screen = theStudentsLatheCourse();
        tab.server().row("plan", "PlanId", 1).put("CourseIds", new JSONArray());
        screen.pause().resume();
        assertNull(ProgramHost.settle());
        screen.get().findViewById(R.id.tv_options_exam_statistics).performClick();
        Intent statistics = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(EssaytestDetailActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals("[]", statistics.getStringExtra("list"));
    }

    /** The course left without sections meanwhile (none learnt, no catalogue): 学习课程 still opens
     *  the course's player, at no section. */
    @Test
    public void aCourseLeftWithoutSectionsStillOpensItsPlayer() throws Exception {
        ActivityController<PlanCourseDetailActivity> screen = theStudentsLatheCourse();
        for (JSONObject section : tab.server().rows("catalog")) if (section.getIntValue("CourseId") == 1) section.put("CourseId", 0);
        screen.pause().resume();
        assertNull(ProgramHost.settle());
        View enter = screen.get().findViewById(R.id.btn_bindEnterCourseTap);
        assertTrue(enter.isShown());
        enter.performClick();
        Intent player = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(TrainingAVDetailActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(0, player.getIntExtra("catalogId", -1));
    }
}
