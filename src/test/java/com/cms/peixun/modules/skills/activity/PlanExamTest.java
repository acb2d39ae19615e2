/*
 * Drives a student's plan exam from start to finish on emulated screens. The setup marks plan 1
 * for a free exam with two single-choice questions and one true-or-false question. The test opens
 * the class page and then the plan page, and confirms the exam dialog. It answers every page,
 * hands the paper in and reads the score, then checks the stored log and the answer sheet. `paper`
 * and `handIn` are static so that PlanStatisticsTest can run the same exam flow, and `paper` must
 * come before `handIn`.
 */
package com.cms.peixun.modules.skills.activity;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.modules.skills.plan.activity.PlanDetailActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The plan exam of a plan that allows it at any time, taken by the student
 * 13800000003 from the plan's page behind the organisation chooser, marked by the stand-in from
 * the answers given, and its answer sheet with the right answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanExamTest {
    /**
     * The rule is built for one account and supplies the server rows, the signing-in and the
     * screens used below.
     */
    @Rule
    public final SkillTab tab = new SkillTab("13800000003");

    @Before
    public void start() throws Exception {
        // Plan 1's exam settings are set before each test: a free exam is allowed, a plan exam is
        // set, and the question counts are 2 and 1, which is why `paper` expects 3 pages.
        JSONObject plan = tab.server().row("plan", "PlanId", 1);
        plan.put("IsAllowFreeExam", 1);
        plan.put("IsSetPlanExam", 1);
        plan.put("SetSingleQuestionNumber", 2);
        plan.put("SetJudgeQuestionNumber", 1);
    }

    /**
     * Returns the most recently added dialog fragment of the screen, so a dialog opened later wins
     * over an older one still attached; the helper fails the test when the screen has none.
     */
    static DialogFragment shown(FragmentActivity screen) {
        List<Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        // The loop walks from the end of the list because fragments are added in order, so the
        // last match is the topmost dialog.
        for (int i = fragments.size() - 1; i >= 0; i--) if (fragments.get(i) instanceof DialogFragment) return (DialogFragment) fragments.get(i);
        throw new AssertionError("no dialog");
    }

    /** The paper the plan page's dialog asking for the plan's exam (title) opens once confirmed, loaded. */
    static QuestionActivity paper(PlanDetailActivity plan, String title) throws Exception {
        // The settle lets the pending work run first, so the confirmation dialog exists before it
        // is looked up.
        ProgramHost.settle();
        DialogFragment ask = shown(plan);
        // The dialog's text must name the exam title given, which shows that it belongs to the
        // right plan.
        assertTrue(ProgramHost.shows(ask.getView(), "请完成" + title + "考试"));
        ask.getView().findViewById(R.id.okBtn).performClick();
        // The screen that the confirm tap started is picked up from the plan page and built as the
        // question screen.
        QuestionActivity paper = Screens.next(plan, QuestionActivity.class);
        ViewPager pages = paper.findViewById(R.id.view_pager);
        // The pager's adapter is set only once the paper has loaded, so the helper waits for it
        // before it counts pages.
        assertTrue(ProgramHost.runUntil(() -> pages.getAdapter() != null, 10000));
        // Three pages means the 2 single-choice questions plus the 1 true-or-false question set in
        // `start`.
        assertEquals(3, pages.getAdapter().getCount());
        return paper;
    }

    /** Answers the paper, the first question wrongly and the others rightly, and hands it in: the
     *  text of the dialog that shows the score. */
    static String handIn(SkillTab tab, QuestionActivity paper) throws Exception {
        ViewPager pages = paper.findViewById(R.id.view_pager);
        int[] options = {R.id.ll_option1, R.id.ll_option2, R.id.ll_option3, R.id.ll_option4};
        // Each page is answered and then left with the next-question button, so the last pass
        // reaches the hand-in step.
        for (int i = 0; i < pages.getAdapter().getCount(); i++) {
            Fragment page = ((FragmentStatePagerAdapter) pages.getAdapter()).getItem(i);
            ProgramHost.settle();
            String title = ((android.widget.TextView) page.getView().findViewById(R.id.tv_title)).getText().toString();
            // The shown title carries a prefix before the question text, so the server's question
            // is found by the title's ending; `get()` fails the test when no question matches.
            JSONObject question = tab.server().rows("examquestion").stream().filter(q -> title.endsWith(q.getString("Title"))).findFirst().get();
            // The solution letter becomes an option index: "C" gives 2. This assumes a letter from
            // A to D, because the options array has only four entries.
            int right = question.getString("Solution").charAt(0) - 'A';
            // The first question gets the option mirrored across the four entries, which can never
            // equal the right one: for right = 2 it taps option 3 - 2 = 1, and for right = 0 it
            // taps 3.
            page.getView().findViewById(options[i == 0 ? 3 - right : right]).performClick();
            paper.findViewById(R.id.btn_next_question).performClick();
        }
        ProgramHost.settle();
        // The dialog that appears after the last page is confirmed, and this sends the answers.
        shown(paper).getView().findViewById(R.id.okBtn).performClick();
        Supplier<String> score = () -> {
            android.widget.TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.textview_alert_text);
            // A dialog without the alert text view yields an empty string, so the wait below keeps
            // polling until the score dialog appears.
            return text == null ? "" : text.getText().toString();
        };
        // Two of the three questions are answered rightly, so the caller can check a score near
        // two thirds of 100.
        assertTrue(ProgramHost.runUntil(() -> score.get().contains("考核得分为"), 10000));
        return score.get();
    }

    @Test
    public void planExamIsMarkedAndItsAnswerSheetShowsTheRightAnswers() throws Exception {
        // The class page is reached through the tab rule; the plan list loads from the server,
        // hence the wait.
        PlanListActivity classPage = tab.classPage("数控技能提升班");
        ListView plans = classPage.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(plans, "[PX000001]数控车工技能提升计划"), 10000));
        // The activity controller is kept rather than just the activity, because the second half
        // of the test pauses and resumes the plan page.
        org.robolectric.android.controller.ActivityController<PlanDetailActivity> detail = Robolectric.buildActivity(PlanDetailActivity.class,
                SkillTab.tap(classPage, plans, "[PX000001]数控车工技能提升计划")).setup();
        PlanDetailActivity plan = detail.get();
        // The entry to the exam becomes visible only after the plan's details have loaded, so the
        // test waits for it before tapping.
        assertTrue(ProgramHost.runUntil(() -> plan.findViewById(R.id.ll_go2answer).getVisibility() == View.VISIBLE, 10000));
        plan.findViewById(R.id.ll_go2answer).performClick();
        assertTrue(handIn(tab, paper(plan, "数控车工技能提升计划")).contains("66.67分"));
        // The stored log is checked for type 3 with the same 66.67 that the score dialog showed.
        JSONObject stored = tab.server().row("questionlog", "PlanId", 1);
        assertEquals(3, stored.getIntValue("Type"));
        assertEquals(66.67, stored.getDoubleValue("AnswerScore"), 0.01);

        // Pausing and resuming the page lets it load again, and the test then expects the new
        // score on it.
        detail.pause().resume();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(plan.findViewById(R.id.tv_my_PlanAnswerScore), "我当前的：66.67"), 10000));
        plan.findViewById(R.id.tv_see_questions).performClick();
        QuestionAnswerActivity sheet = Screens.next(plan, QuestionAnswerActivity.class);
        ViewPager answers = sheet.findViewById(R.id.view_pager);
        assertTrue(ProgramHost.runUntil(() -> answers.getAdapter() != null && answers.getAdapter().getCount() == 3, 10000));
        ProgramHost.settle();
        // The first question's title on the sheet is found by its "1 of 3" marker; its solution is
        // then looked up by the title's ending, as in `handIn`.
        String first = Screens.find(sheet.getWindow().getDecorView(), "【1/3】").getText().toString();
        Screens.sees(sheet, "正确答案：" + tab.server().rows("examquestion").stream()
                .filter(q -> first.endsWith(q.getString("Title"))).findFirst().get().getString("Solution"));
    }
}
