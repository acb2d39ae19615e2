/*
 * Covers one plan's statistics screens for the head teacher account, and for students after
 * switching sign-in. Each test opens the plan page through the rule and moves to further screens
 * with `tap` or `Screens.next`. Lists are read only after `list` has waited for rows. One test
 * re-runs the plan exam with PlanExamTest's helpers and then checks the changed score in the
 * student statistics, the score filter and the per-course logs. Another test replaces the server's
 * class-hour reply with an error through a loopback wrapper.
 */
package com.cms.peixun.modules.skills.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.common.widget.fragmentdialog.question.DialogQuestionList;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.modules.skills.plan.activity.AnswerStatisticsActivity;
import com.cms.peixun.modules.skills.plan.activity.ClassHourStatisticsActivity;
import com.cms.peixun.modules.skills.plan.activity.FaceDetailActivity;
import com.cms.peixun.modules.skills.plan.activity.PlanDetailActivity;
import com.cms.peixun.modules.skills.plan.activity.StatisticsDetailActivity;
import com.cms.peixun.modules.skills.plan.activity.StudentStatisticsActivity;
import com.cms.peixun.modules.skills.plan.activity.StudentStatisticsSearchAdvActivity;
import com.cms.peixun.modules.skills.plan.activity.TestSetActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.junit.runners.model.Statement;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The plan 数控车工理论考核计划 of the class 数控技能提升班 (students 李强 and 王芳,
 * each with a plan exam and a section exam handed in), from its row on the class page behind the
 * organisation chooser: its exam settings and question set, the course exam scores and class
 * hours by student for its head teacher 13800000001 and the score for the student 13800000003,
 * and the plan's statistics by student, filtered by score, with the face, sign and supervision
 * logs, after 李强 answered the plan's exam again: it weights its single questions 0.6, its
 * true-or-false one 0.4.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanStatisticsTest {
    /**
     * Every test opens this plan, found by its row text on the class page.
     */
    static final String PLAN = "[PX002610]数控车工理论考核计划";

    @Rule
    public final SkillTab tab = new SkillTab("13800000001");

    /**
     * The list inside a pull-to-refresh wrapper is unwrapped, and the helper waits until it shows
     * at least one row, so callers never read an empty list that is still loading.
     */
    static ListView list(Activity screen, int id) throws InterruptedException {
        ListView list = ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> Screens.count(list) > 0, 10000));
        return list;
    }

    /** Taps the view of a screen once it is there and shown; the screen the tap started. */
    static <T extends Activity> T tap(Activity from, int id, Class<T> next) throws InterruptedException {
        // The view may not exist yet or may still be hidden while data loads, so the tap waits for
        // both conditions.
        assertTrue(ProgramHost.runUntil(() -> from.findViewById(id) != null && from.findViewById(id).getVisibility() == View.VISIBLE, 10000));
        from.findViewById(id).performClick();
        return Screens.next(from, next);
    }

    @Test
    public void thePlanExamSettingsShowItsQuestionsAndTheScoresByStudent() throws Exception {
        PlanDetailActivity plan = tab.plan(PLAN);
        TestSetActivity settings = tap(plan, R.id.tv_check_setting, TestSetActivity.class);
        // The settings show a pass mark of 60.0, two single-choice questions, and weights of 60.0
        // and 40.0.
        Screens.sees(settings, "培训计划考试达标值：60.0");
        assertEquals("2", ((TextView) settings.findViewById(R.id.tv_setsnumber)).getText().toString());
        assertEquals("60.0", ((TextView) settings.findViewById(R.id.tv_setsweight)).getText().toString());
        assertEquals("40.0", ((TextView) settings.findViewById(R.id.tv_setjweight)).getText().toString());
        Screens.sees(settings, "查看题库(3)");

        settings.findViewById(R.id.tv_question_bank).performClick();
        // The question bank opens as a dialog fragment whose view appears later, so the test waits
        // for a `DialogQuestionList` with a non-null view.
        assertTrue(ProgramHost.runUntil(() -> settings.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof DialogQuestionList && f.getView() != null), 10000));
        View bank = settings.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof DialogQuestionList).findFirst().get().getView();
        assertTrue(ProgramHost.shows(bank, "本课程题库总数为：3"));
        ListView questions = bank.findViewById(R.id.listview);
        assertTrue(Screens.position(questions, "【单选】对刀时，刀尖应对准工件的哪个位置？") >= 0);
        assertTrue(Screens.position(questions, "【判断】试切后应先测量工件尺寸，再修正刀补。") >= 0);
        // The bank dialog is closed before the next settings button is tapped.
        bank.findViewById(R.id.okBtn).performClick();

        EssaytestActivity scores = tap(settings, R.id.tv_question_statistics, EssaytestActivity.class);
        ListView students = list(scores, R.id.listview);
        // Both students of the class are listed; one row's view is built through the adapter so
        // its score text can be read.
        assertEquals(2, Screens.count(students));
        assertTrue(ProgramHost.shows(students.getAdapter().getView(Screens.position(students, "王芳"), null, students), "60.00分"));
        assertTrue(Screens.tap(students, "王芳"));
        EssaytestDetailActivity detail = Screens.next(scores, EssaytestDetailActivity.class);
        Screens.sees(detail, "考试统计详情");
        Screens.sees(detail, "课程考试分数：60.00");
        // The score on screen agrees with the stored log row 2613.
        assertEquals(60.0, tab.server().row("questionlog", "LogId", 2613).getDoubleValue("AnswerScore"), 0.001);
        Screens.unanswered(tab.server());
    }

    @Test
    public void theHeadTeacherSeesCourseExamScoresAndClassHoursByStudent() throws Exception {
        PlanDetailActivity plan = tab.plan(PLAN);
        ListView courses = plan.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(courses, "数控车床操作入门"), 10000));
        PlanCourseDetailActivity course = Robolectric.buildActivity(PlanCourseDetailActivity.class,
                SkillTab.tap(plan, courses, "数控车床操作入门")).setup().get();

        // The course's question-exam entry opens the same statistics screen class that the
        // class-hours entry opens further on.
        EssaytestActivity exams = tap(course, R.id.tv_bindwendaTap, EssaytestActivity.class);
        Screens.sees(exams, "数控车床操作入门问答题考核统计");
        ListView students = list(exams, R.id.listview);
        assertTrue(ProgramHost.shows(students.getAdapter().getView(Screens.position(students, "李强"), null, students), "100.00"));
        assertTrue(Screens.tap(students, "王芳"));
        EssaytestDetailActivity sections = Screens.next(exams, EssaytestDetailActivity.class);
        Screens.sees(sections, "对刀与试切");
        // One section's score for the tapped student is expected at 33.33.
        Screens.sees(sections, "小节得分：33.33");

        EssaytestActivity hours = tap(course, R.id.tv_bindxueshiTap, EssaytestActivity.class);
        Screens.sees(hours, "数控车床操作入门课时考核统计");
        assertTrue(Screens.tap(list(hours, R.id.listview), "王芳"));
        EssaytestDetailActivity learnt = Screens.next(hours, EssaytestDetailActivity.class);
        Screens.sees(learnt, "认识数控车床");
        // The class-hours detail shows 0.56 effective hours for 25 minutes of study.
        Screens.sees(learnt, "有效课时：0.56");
        Screens.sees(learnt, "学习时长：00:25:00");
        Screens.unanswered(tab.server());
    }

    /** The class hours of a course whose server answers with an error and no count: the
     *  screen shows its no-result text. */
    @Test
    public void anErrorReplyToTheClassHoursShowsNoResult() throws Throwable {
        // The class-hours screen is opened directly with its extras, because the error reply
        // replaces the normal path's data.
        Intent hours = new Intent(tab.app, EssaytestActivity.class).putExtra("type", 2).putExtra("planId", 2610)
                .putExtra("courseId", 1).putExtra("coursename", "数控车床操作入门");
        // The loopback answers class-hour statistics requests with a code of -1 and a message; the
        // rule is applied by hand to a `Statement`, so `Description.EMPTY` stands in for a test
        // description.
        new ProgramHost.Loopback(request -> request.contains("/user/classhour/statistics?") ? "{\"code\":-1,\"msg\":\"计划不存在\"}" : null)
                .apply(new Statement() {
                    @Override
                    public void evaluate() throws Throwable {
                        EssaytestActivity screen = Robolectric.buildActivity(EssaytestActivity.class, hours).setup().get();
                        // After settling, the test expects no value back from `settle`, and the
                        // screen then shows its no-result view.
                        assertNull(ProgramHost.settle());
                        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_noreuslt).getVisibility());
                    }
                }, Description.EMPTY).evaluate();
    }

    @Test
    public void theStudentSeesHisCourseExamScore() throws Exception {
        // Switching to the student account makes the course page show the student's own exam
        // statistics entry.
        tab.signIn("13800000003");
        PlanDetailActivity plan = tab.plan(PLAN);
        ListView courses = plan.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(courses, "数控车床操作入门"), 10000));
        PlanCourseDetailActivity course = Robolectric.buildActivity(PlanCourseDetailActivity.class,
                SkillTab.tap(plan, courses, "数控车床操作入门")).setup().get();
        Screens.sees(course, "课程目录");
        EssaytestDetailActivity mine = tap(course, R.id.tv_options_exam_statistics, EssaytestDetailActivity.class);
        Screens.sees(mine, "小节得分：33.33");
        // The student's course exam score equals the one section score of 33.33.
        Screens.sees(mine, "课程考试分数：33.33");
        Screens.unanswered(tab.server());
    }

    @Test
    public void thePlanStatisticsOfAStudentShowHerCoursesAndLogs() throws Exception {
        // 李强 answers the plan's exam again, the first single question wrongly: 0 + 40 + 30.
        tab.signIn("13800000002");
        // The other student of the class re-takes the plan exam, so the statistics below change
        // for that student.
        PlanDetailActivity his = tab.plan(PLAN);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(his.findViewById(R.id.rl_has_answer), "重新答题"), 10000));
        his.findViewById(R.id.tv_reanswer).performClick();
        QuestionActivity paper = PlanExamTest.paper(his, "数控车工理论考核计划");
        // Each single-choice question is worth 30, with 60 in all; the true-or-false question
        // carries the remaining 40.
        Screens.sees(paper, "每题30.00分，满分60.00分");
        // The score text must end with 70.00, the total from the wrong and right answers noted
        // above.
        assertTrue(PlanExamTest.handIn(tab, paper).endsWith(" 70.00分"));
        // The test signs back in as the head teacher to read the statistics.
        tab.signIn("13800000001");
        PlanDetailActivity plan = tab.plan(PLAN);
        StudentStatisticsActivity all = tap(plan, R.id.btn_statistics, StudentStatisticsActivity.class);
        ListView students = list(all, R.id.pullToRefreshListView);
        assertEquals(2, Screens.count(students));
        // The re-taken exam shows 70.00 for one student, and the other student keeps 60.00.
        assertTrue(ProgramHost.shows(students.getAdapter().getView(Screens.position(students, "李强"), null, students), "培训计划得分: 70.00"));
        assertTrue(ProgramHost.shows(students.getAdapter().getView(Screens.position(students, "王芳"), null, students), "培训计划得分: 60.00"));
        all.findViewById(R.id.tv_search_adv).performClick();
        // Advanced search is started for a result; the search screen is built from that intent,
        // and its result is then handed back to the list screen by hand.
        ShadowActivity.IntentForResult asked = shadowOf(all).getNextStartedActivityForResult();
        StudentStatisticsSearchAdvActivity search = Robolectric.buildActivity(StudentStatisticsSearchAdvActivity.class, asked.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_PlanExam)).setText("60");
        search.findViewById(R.id.btn_ok).performClick();
        shadowOf(all).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // With the filter value 60, the 70.00 row is dropped and only the 60.00 row remains.
        assertTrue(ProgramHost.runUntil(() -> Screens.count(students) == 1 && Screens.rowShows(students, 0, "王芳"), 10000));
        // The filter then shows as a removable label on the list screen.
        Screens.sees(all, "培训计划得分60  ×");
        assertTrue(Screens.tap(students, "王芳"));

        StatisticsDetailActivity mine = Screens.next(all, StatisticsDetailActivity.class);
        Screens.sees(mine, "培训计划课程总数：2");
        ListView courses = list(mine, R.id.listview);
        // The first course's row view is built through the adapter, and its class-hour, sign-in
        // and supervision entries are tapped on that view.
        View first = courses.getAdapter().getView(Screens.position(courses, "1、数控车床操作入门"), null, courses);
        first.findViewById(R.id.rl_classtime_statistics).performClick();
        ClassHourStatisticsActivity hours = Screens.next(mine, ClassHourStatisticsActivity.class);
        // The attendance rate is the effective hours over the planned hours: 0.56 / 1.45 ≈ 38.62%.
        Screens.sees(hours, "计划课时:1.45 到课率:38.62% 有效课时:0.56");
        Screens.sees(hours, "学习时长：00:25:00");

        // The sign-in log and the supervision log both open the face-log screen, each with its own
        // heading.
        first.findViewById(R.id.rl_isopensign).performClick();
        FaceDetailActivity signs = Screens.next(mine, FaceDetailActivity.class);
        Screens.sees(signs, "签到签退凭证");
        Screens.sees(signs, "第1次（签到点名成功）");
        first.findViewById(R.id.rl_needtrainingaudits).performClick();
        FaceDetailActivity patrols = Screens.next(mine, FaceDetailActivity.class);
        Screens.sees(patrols, "监管点名凭证");
        Screens.sees(patrols, "第0节、班组长的角色");

        // The left button opens the course's face logs, which show one of two courses.
        FaceDetailActivity faces = tap(mine, R.id.btn_left, FaceDetailActivity.class);
        Screens.sees(faces, "1、数控车床操作入门    (1/2)");
        Screens.sees(faces, "第2次 (延误点名)");
        // The right button opens the plan exam statistics for the selected student, who scored
        // 60.00.
        AnswerStatisticsActivity exam = tap(mine, R.id.btn_right, AnswerStatisticsActivity.class);
        Screens.sees(exam, "培训计划考试得分：60.00");
        ListView questions = list(exam, R.id.listview);
        // The first row after any header holds the question-type breakdown.
        View single = questions.getAdapter().getView(questions.getHeaderViewsCount(), null, questions);
        assertEquals("2", ((TextView) single.findViewById(R.id.tv_setsinglequestionnumber)).getText().toString());
        assertEquals("60.00", ((TextView) single.findViewById(R.id.tv_singlequestion_score)).getText().toString());
        // The breakdown reads two single-choice questions scoring 60.00 and 0 for the
        // true-or-false question.
        assertEquals("0", ((TextView) single.findViewById(R.id.tv_judgequestion_score)).getText().toString());
        // This row check confirms the data the test depends on: supervision record 2611 belongs to
        // user 3.
        assertEquals(3, tab.server().row("planpatrol", "PatrolId", 2611).getIntValue("UserId"));
        Screens.unanswered(tab.server());
    }
}
