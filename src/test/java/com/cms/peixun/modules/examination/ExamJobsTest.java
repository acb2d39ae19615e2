/*
 * Runs the exam and practice screens under Robolectric against the rule's server and checks both
 * what they show and the rows that server keeps. Most tests start from examinations(): sign in,
 * build the main screen, optionally verify with the face service, tap a tile on tab 2, and return
 * the ExaminationActivity that opens. The static helpers find list rows, switch tabs and locate
 * dialog fragments, and open() chains a row tap to a dialog lookup. answerAll reads each
 * question's title, finds the matching examquestion row in the server, clicks the option its
 * Solution names, and confirms the hand-in. Waits go through ProgramHost.settle or runUntil, and
 * the tests end with Screens.unanswered.
 */
package com.cms.peixun.modules.examination;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.modules.examination.activity.ExamPaperActivity;
import com.cms.peixun.modules.examination.activity.ExamStatisticsActivity;
import com.cms.peixun.modules.examination.activity.ExaminationActivity;
import com.cms.peixun.modules.examination.activity.SeeExamPaperActivity;
import com.cms.peixun.modules.face.activity.AuthSetActivity;
import com.cms.peixun.modules.skills.activity.QuestionActivity;
import com.cms.peixun.modules.training.activity.PlanRollCallTest;
import com.cms.peixun.tasks.NetManager;
import com.cms.peixun.widget.dialogfragment.DialogAlertDialog;
import com.cms.peixun.widget.dialogfragment.DialogExamAnswerBox;
import com.cms.peixun.widget.dialogfragment.DialogRollCall2Exam;
import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exams and practice of the student 13800000003 (the administrator 13800000001 for the results):
 * the 管理中心 tab's 考试 and 练习 tiles, the lists by plan, course, section and topic, a paper
 * drawn and handed in, and the handed-in paper and the exam's results reviewed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamJobsTest {
    /**
     * The rule is given null, so the tests sign in themselves, through examinations() or
     * ProgramHost.signIn.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn(null);
    Application app;

    /**
     * Sets app before each test, since the helpers and several tests use it before any screen
     * exists.
     */
    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /** From the start to the examination screen the tile opens, as the account. */
    private ExaminationActivity examinations(String account, String tile) throws Exception {
        // Delegates with verified false, so the face service is never called on this path.
        return examinations(account, tile, false);
    }

    /** The same, for a user who verified themself with the face service first when verified. */
    private ExaminationActivity examinations(String account, String tile, boolean verified) throws Exception {
        ProgramHost.signIn(account);
        MainActivity main = Screens.main(app, MainActivity.class, 1001, false);
        // Verification runs after the main screen is built and before the tile is tapped, using
        // fixed name and ID values.
        if (verified) verify("李强", "310101197911020011");
        AdapterView<?> tiles = Screens.tab(main, 2).findViewById(R.id.gv_functions);
        // Tiles load after the tab appears, so the wait lasts until the tile's position is found
        // (>= 0) before tapping it.
        assertTrue(ProgramHost.runUntil(() -> Screens.position(tiles, tile) >= 0, 10000));
        assertTrue(Screens.tap(tiles, tile));
        ExaminationActivity list = Screens.next(main, ExaminationActivity.class);
        // Lets the list's first loading finish, so callers can read rows straight away.
        ProgramHost.settle();
        return list;
    }

    /** The signed-in user verifies themself with the face service. */
    private void verify(String realName, String idCard) throws Exception {
        HashMap<String, String> photos = new HashMap<>();
        // The three image fields all get the same data URI; the name and ID number are added
        // beside them.
        for (String name : new String[]{"idImage", "coverImage", "faceImage"}) photos.put(name, "data:image/png;base64,iVBORw0KGgo=");
        photos.put("realName", realName);
        photos.put("idCard", idCard);
        // A one-element array lets the anonymous callback set the flag that the polling lambda
        // then reads.
        final boolean[] done = {false};
        // Only onSuccess is overridden, so a failed request leaves done false and the wait below
        // fails after 10000 ms.
        new NetManager(app).facePost("", "/face/api/face/person/auth", photos, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                done[0] = true;
            }
        });
        assertTrue(ProgramHost.runUntil(() -> done[0], 10000));
    }

    /** The rows of the list, as built for the screen. */
    static View row(ExaminationActivity list, String text) {
        // Each row is built fresh through getAdapter().getView(i, null, rows) rather than taken
        // from the on-screen children, so rows scrolled out of view are still searched. The first
        // row that shows the text is returned, or null if none does.
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (ProgramHost.shows(row, text)) return row;
        }
        return null;
    }

    /**
     * Selects the tab, then settles so the list reloaded for that tab is ready to read.
     */
    static void tab(Activity screen, int tab) throws Exception {
        ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        ProgramHost.settle();
    }

    /**
     * Searches from the newest fragment back, so the most recently added match wins. Passing
     * DialogFragment.class matches any dialog, and no match throws an AssertionError naming the
     * type.
     */
    static <T extends DialogFragment> T shown(FragmentActivity screen, Class<T> type) {
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) if (type.isInstance(fragments.get(i))) return type.cast(fragments.get(i));
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** Taps the topic exam's row and returns the dialog it shows. */
    static <T extends DialogFragment> T open(ExaminationActivity list, String exam, Class<T> dialog) throws Exception {
        // Screens.tap returns false when no row shows the exam text, and that fails here.
        assertTrue(Screens.tap(((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView(), exam));
        ProgramHost.settle();
        return shown(list, dialog);
    }

    /** Answers each question of a paper screen rightly from the store, hands it in and confirms. */
    private void answerAll(FragmentActivity paper) throws Exception {
        ViewPager pages = paper.findViewById(R.id.view_pager);
        // The pager gets its adapter only after the questions load, so the loop waits for it.
        assertTrue(ProgramHost.runUntil(() -> pages.getAdapter() != null, 5000));
        // Indexed by the first letter of the Solution: 'A' gives 0 and 'D' gives 3; for example
        // "C" becomes 'C' - 'A' = 2, which is ll_option3.
        int[] options = {R.id.ll_option1, R.id.ll_option2, R.id.ll_option3, R.id.ll_option4};
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            // The fragment for index i is taken from the adapter, and the looper is settled before
            // its view is read.
            Fragment page = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(i);
            ProgramHost.settle();
            String title = ((android.widget.TextView) page.getView().findViewById(R.id.tv_title)).getText().toString();
            // Matches the stored question whose Title ends the shown title, so any text before it
            // on screen is ignored; findFirst().get() throws if no question matches.
            JSONObject question = standIn.server.rows("examquestion").stream().filter(q -> title.endsWith(q.getString("Title"))).findFirst().get();
            page.getView().findViewById(options[question.getString("Solution").charAt(0) - 'A']).performClick();
            // Moves on after each answer; after the last question this brings up the hand-in
            // confirmation, which is confirmed below.
            paper.findViewById(R.id.btn_next_question).performClick();
        }
        ProgramHost.settle();
        shown(paper, DialogFragment.class).getView().findViewById(R.id.okBtn).performClick();
        ProgramHost.settle();
    }

    /**
     * Returns the examuser row for that exam and user, and throws NoSuchElementException if there
     * is none.
     */
    private JSONObject paper(int examId, int userId) {
        return standIn.server.rows("examuser").stream()
                .filter(u -> u.getIntValue("ExamId") == examId && u.getIntValue("UserId") == userId).findFirst().get();
    }

    @Test
    public void formalExamDrawsAPaperAndKeepsTheScore() throws Exception {
        ExaminationActivity list = examinations("13800000003", "考试");
        // On tab 0 the plan's row shows that the exam has not been taken yet.
        assertTrue(ProgramHost.shows(row(list, "培训班计划：数控车工岗位考核计划"), "待考试"));
        // Tabs 1, 2 and 3 list by course, section and topic, and each one is checked for its row.
        tab(list, 1);
        assertNotNull(Screens.find(row(list, "培训班计划：数控车工岗位考核计划"), "课程名称：数控车床操作入门"));
        tab(list, 2);
        assertNotNull(Screens.find(row(list, "培训班计划：数控车工岗位考核计划"), "小节名称：对刀与试切"));
        tab(list, 3);
        assertNotNull(row(list, "[KS002721]数控操作资格考试"));

        // The face roll-call exam asks an unverified user to verify first.
        DialogAlertDialog ask = open(list, "[KS002721]数控操作资格考试", DialogAlertDialog.class);
        // The user has not been verified yet, so a face roll-call exam first shows this prompt.
        assertTrue(ProgramHost.shows(ask.getView(), "该考试需要人脸识别点名，请先进行实名认证！"));
        ask.getView().findViewById(R.id.okBtn).performClick();
        // Confirming the prompt starts AuthSetActivity.
        assertEquals(AuthSetActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Verified there, the user is let on to the exam.
        verify("王芳", "310101199803150024");
        DialogExamAnswerBox face = open(list, "[KS002721]数控操作资格考试", DialogExamAnswerBox.class);
        assertTrue(ProgramHost.shows(face.getView(), "您还未答题"));
        face.dismiss();

        DialogExamAnswerBox box = open(list, "[KS002720]安全生产知识考试", DialogExamAnswerBox.class);
        assertTrue(ProgramHost.shows(box.getView(), "您还未答题"));
        box.getView().findViewById(R.id.btn_bindAnswerTap).performClick();
        // The answer button opens the paper screen, which answerAll fills in and hands in.
        ExamPaperActivity paper = Screens.next(list, ExamPaperActivity.class);
        answerAll(paper);

        // The score comes in a plain AlertDialog shown after hand-in, so the latest dialog is
        // read.
        AlertDialog score = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ProgramHost.shows(score.findViewById(R.id.textview_alert_text), "本考试得分为：\n 100.00分"));
        // The stored paper has AnswerState 1, 3 drawn question ids and a score of 100.
        JSONObject stored = paper(2720, 3);
        assertEquals(1, stored.getIntValue("AnswerState"));
        assertEquals(3, stored.getJSONArray("QuestionIds").size());
        assertEquals(100.0, stored.getDoubleValue("AnswerScore"), 0.01);
        Screens.unanswered(standIn.server);
    }

    @Test
    public void practiceByCourseAndTopicIsMarkedAndKept() throws Exception {
        ExaminationActivity list = examinations("13800000003", "练习");
        assertTrue(ProgramHost.shows(row(list, "培训班计划：数控车工技能提升计划"), "练习题库"));
        tab(list, 2);
        assertNotNull(Screens.find(row(list, "培训班计划：数控车工岗位考核计划"), "小节名称：对刀与试切"));
        tab(list, 3);
        // With a time limit, the countdown goes on after the paper is left and taken up again.
        standIn.server.row("exam", "ExamId", 2724).put("Duration", 60);
        Screens.find(row(list, "安全生产每日一练"), "练习题库").performClick();
        // Built through an ActivityController so the test can pause and resume the question screen
        // itself.
        ActivityController<QuestionActivity> timed = Robolectric.buildActivity(QuestionActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        TextView time = timed.get().findViewById(R.id.tv_time);
        assertTrue(ProgramHost.runUntil(() -> time.getText().toString().startsWith("距离答题结束："), 10000));
        timed.pause();
        ProgramHost.settle();
        timed.resume();
        // Read after resuming; the wait below passes only if the countdown text changes
        // afterwards.
        String left = time.getText().toString();
        assertTrue(ProgramHost.runUntil(() -> !left.contentEquals(time.getText()), 5000));
        answerAll(timed.get());
        // Practice uses a different score wording from the formal exam checked above.
        assertTrue(ProgramHost.shows(ShadowDialog.getLatestDialog().findViewById(R.id.textview_alert_text), "本课程问答题考核得分为：\n 100.00分"));
        assertEquals(1, paper(2724, 3).getIntValue("AnswerState"));
        assertEquals(100.0, paper(2724, 3).getDoubleValue("AnswerScore"), 0.01);
        tab(list, 1);
        View course = Screens.find(row(list, "培训班计划：数控车工岗位考核计划"), "课程名称：数控车床操作入门");
        // The practice button sits beside the course line, so it is looked up in the course view's
        // parent.
        Screens.find((View) course.getParent(), "练习题库").performClick();
        QuestionActivity paper = Screens.next(list, QuestionActivity.class);
        answerAll(paper);

        AlertDialog score = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ProgramHost.shows(score.findViewById(R.id.textview_alert_text), "本课程问答题考核得分为：\n 100.00分"));
        // The practice result is kept as a questionlog row for plan 2700, carrying the user, Type
        // 2, course 1 and the score.
        JSONObject stored = standIn.server.row("questionlog", "PlanId", 2700);
        assertEquals(3, stored.getIntValue("UserId"));
        assertEquals(2, stored.getIntValue("Type"));
        assertEquals(1, stored.getIntValue("CourseId"));
        assertEquals(100.0, stored.getDoubleValue("AnswerScore"), 0.01);
        Screens.unanswered(standIn.server);
    }

    @Test
    public void handedInPaperIsReviewedWithItsScore() throws Exception {
        ExaminationActivity list = examinations("13800000003", "考试");
        tab(list, 3);
        DialogExamAnswerBox box = open(list, "[KS002722]上半年安全考试", DialogExamAnswerBox.class);
        assertTrue(ProgramHost.shows(box.getView(), "我当前得分为 50.00分"));
        box.getView().findViewById(R.id.btn_bindSeeAnswerTap).performClick();
        SeeExamPaperActivity paper = Screens.next(list, SeeExamPaperActivity.class);
        ProgramHost.settle();
        assertTrue(ProgramHost.shows(paper.findViewById(R.id.rl_totalscore), "问答题总得分：50.00"));
        ViewPager pages = paper.findViewById(R.id.view_pager);
        assertEquals(paper(2722, 3).getJSONArray("QuestionIds").size(), pages.getAdapter().getCount());
        Screens.unanswered(standIn.server);
    }

    @Test
    public void administratorSeesTheExamsResults() throws Exception {
        // 李强 hands in again, all right, a paper drawn with two single questions and a true/false one.
        JSONArray drawn = new JSONArray(Arrays.asList(2711, 2712, 2713)), answers = new JSONArray();
        // The examuser row 2751 is given these three question ids before hand-in, so the server
        // marks exactly these questions.
        standIn.server.row("examuser", "ExamUserId", 2751).put("QuestionIds", drawn);
        // Each answer copies the stored Solution of its question, so every answer is right.
        for (Object id : drawn)
            answers.add(new JSONObject().fluentPut("QuestionId", id).fluentPut("AnswerSolution", standIn.server.row("examquestion", "QuestionId", id).get("Solution")));
        ProgramHost.signIn("13800000002");
        ProgramHost.enter(app, 1001, false);
        final boolean[] done = {false};
        // The hand-in is posted directly for exam 2722 as the other account, and the flag is set
        // only on success.
        new NetManager(app).post("", "/api/electricity/exam/2722/question/handpaper", new JSONObject().fluentPut("AnswerQuestionList", answers).toJSONString(), new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                done[0] = true;
            }
        });
        assertTrue(ProgramHost.runUntil(() -> done[0], 10000));
        // The administrator then signs in through the same tile path.
        ExaminationActivity list = examinations("13800000001", "考试");
        tab(list, 3);
        open(list, "[KS002722]上半年安全考试", DialogExamAnswerBox.class).getView().findViewById(R.id.btn_bindSeeTap).performClick();
        ExamStatisticsActivity results = Screens.next(list, ExamStatisticsActivity.class);
        ProgramHost.settle();
        ListView rows = ((PullToRefreshListView) results.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // Header views are subtracted so that only result rows are counted.
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertTrue(ProgramHost.shows(first, "李强") && ProgramHost.shows(first, "考试得分: 100.00分"));
        // The figures fit three equal shares of 100: two single-choice questions give 2 × 33.33 ≈
        // 66.67 and one true/false gives 33.33, for 100 in all.
        assertTrue(ProgramHost.shows(first, "单选题: 66.67分") && ProgramHost.shows(first, "判断题: 33.33分"));
        // User 2's stored paper now carries the full score.
        assertEquals(100.0, paper(2722, 2).getDoubleValue("AnswerScore"), 0.01);
        Screens.unanswered(standIn.server);
    }

    /** The administrator opens the answers of the second user of the exam's results. */
    @Test
    public void resultRowsDetailShowsThatUsersPaper() throws Exception {
        ExaminationActivity list = examinations("13800000001", "考试");
        tab(list, 3);
        open(list, "[KS002722]上半年安全考试", DialogExamAnswerBox.class).getView().findViewById(R.id.btn_bindSeeTap).performClick();
        ExamStatisticsActivity results = Screens.next(list, ExamStatisticsActivity.class);
        ProgramHost.settle();
        ListView rows = ((PullToRefreshListView) results.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // Index headerViewsCount + 1 is the second result row; its detail view opens that user's
        // paper.
        rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows).findViewById(R.id.tv_exam_detail).performClick();
        SeeExamPaperActivity paper = Screens.next(results, SeeExamPaperActivity.class);
        ProgramHost.settle();
        // The paper opened from the results shows the same total as the user's own review of it.
        assertTrue(ProgramHost.shows(paper.findViewById(R.id.rl_totalscore), "问答题总得分：50.00"));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void verifiedUserIsCalledBeforeTheFaceCheckedExam() throws Exception {
        ExaminationActivity list = examinations("13800000002", "考试", true);
        // Records the class of every fragment created, so a dialog that opens and closes again is
        // still seen.
        List<Class<?>> shownOnce = new ArrayList<>();
        // With recursive false, only fragments added directly to this manager are recorded.
        list.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle state) {
                shownOnce.add(f.getClass());
            }
        }, false);
        tab(list, 3);
        DialogExamAnswerBox box = open(list, "[KS002721]数控操作资格考试", DialogExamAnswerBox.class);
        assertTrue(ProgramHost.shows(box.getView(), "您还未答题"));
        box.getView().findViewById(R.id.btn_bindAnswerTap).performClick();
        ProgramHost.settle();
        // The roll-call dialog was created, and the verify-first prompt never was.
        assertTrue(shownOnce.contains(DialogRollCall2Exam.class));
        assertTrue(!shownOnce.contains(DialogAlertDialog.class));
        // No camera here: the roll-call closes, as its code does when the camera does not start.
        assertTrue(list.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DialogRollCall2Exam));
        // No paper screen was started, because the roll-call did not pass.
        assertEquals(null, shadowOf(list).getNextStartedActivity());
        Screens.unanswered(standIn.server);
    }

    @Test
    public void verifiedUsersRollCallPassesWithTheCameraAppsPhoto() throws Exception {
        // Called before examinations() so that the roll-call dialog meets this camera setup.
        PlanRollCallTest.cameraWithoutPreview(app);
        ExaminationActivity list = examinations("13800000002", "考试", true);
        tab(list, 3);
        open(list, "[KS002721]数控操作资格考试", DialogExamAnswerBox.class).getView().findViewById(R.id.btn_bindAnswerTap).performClick();
        ProgramHost.settle();
        DialogRollCall2Exam call = shown(list, DialogRollCall2Exam.class);
        call.getView().findViewById(R.id.btn_takePhoto).performClick();
        // The preview does not start here, so the dialog falls back to the camera app; the photo is the verified face.
        PlanRollCallTest.photo(list, () -> call.imagePath, Base64.getDecoder().decode("iVBORw0KGgo="));
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(call.getView().findViewById(R.id.rl_success), "点名成功"), 10000));
        // Passing the roll-call stamps an AuthTime on user 2's paper for exam 2721.
        assertNotNull(paper(2721, 2).getString("AuthTime"));
        // No dialog that is still showing carries the roll-call progress text.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && ProgramHost.shows(d.getWindow().getDecorView(), "正在点名...")));
        // Passed: the dialog closes by itself and the exam's paper opens.
        assertTrue(ProgramHost.runUntil(() -> call.getDialog() == null, 10000));
        ExamPaperActivity paper = Screens.next(list, ExamPaperActivity.class);
        // The paper screen is started for exam 2721, the exam whose roll-call passed.
        assertEquals(2721, paper.getIntent().getIntExtra("examid", 0));
        Screens.unanswered(standIn.server);
    }
}
