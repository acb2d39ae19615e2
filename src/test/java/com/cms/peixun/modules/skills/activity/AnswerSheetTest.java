/*
 * Drives the answer-review screen of plan 2610 in Robolectric and checks that its answer sheet
 * jumps to the tapped question. The test enters the program as 1001, starts QuestionAnswerActivity
 * with planId 2610 and makeQuestionType 3, and waits for the pager's adapter to appear. It then
 * opens the sheet popup and taps its only true-or-false entry. The order matters: the pager must
 * be filled before the sheet's grid counts are compared with its page count. The main looper must
 * also be idled after the tap before the dismissal and page change can be asserted.
 */
package com.cms.peixun.modules.skills.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Looking over the answers of a plan's questions: one page per answered question, and the answer
 * sheet, grouped by question type, jumps to the question tapped. The stand-in's plan 2610 paper
 * that 李强 handed in: single choices 2701 and 2703, true-or-false 2702, their types weighted 0.6
 * and 0.4 by the plan.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerSheetTest {
    /**
     * JUnit runs this rule around the test method, and its server is handed to Screens.unanswered
     * at the end.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");

    @Test
    public void theAnswerSheetJumpsToTheTappedQuestion() throws Exception {
        ProgramHost.enter(RuntimeEnvironment.getApplication(), 1001, false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionAnswerActivity.class);
        intent.putExtra("planId", 2610);
        intent.putExtra("makeQuestionType", 3);
        // setup() only carries the activity through create, start and resume; the pager's adapter
        // comes later, hence the wait below.
        QuestionAnswerActivity activity = Robolectric.buildActivity(QuestionAnswerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        // runUntil returns whether the condition held within the 10000 limit, so a pager that
        // never fills fails here, not with a null adapter on the next line.
        assertTrue(ProgramHost.runUntil(() -> pager.getAdapter() != null, 10000));
        assertEquals(3, pager.getAdapter().getCount());
        // The checked text fits the two single choices: 2 questions × 30.00 = 60.00.
        Screens.sees(activity, "每题30.00分，满分60.00分");

        // The sheet is a PopupWindow, so it is read back from the application shadow as the latest
        // one shown.
        activity.findViewById(R.id.tv_datika).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        GridView judge = (GridView) sheet.getContentView().findViewById(R.id.gv_judge);
        // Per type: 2 single, 0 multiple, 1 true-or-false; 2 + 0 + 1 = 3 matches the pager's page
        // count.
        assertEquals(2, ((GridView) sheet.getContentView().findViewById(R.id.gv_single)).getAdapter().getCount());
        assertEquals(0, ((GridView) sheet.getContentView().findViewById(R.id.gv_multiple)).getAdapter().getCount());
        assertEquals(1, judge.getAdapter().getCount());

        // performItemClick needs a row view, built here from the adapter for position 0 with id 0.
        judge.performItemClick(judge.getAdapter().getView(0, null, judge), 0, 0);
        // Idling runs the posted main-looper work, so the dismissal and page switch have happened
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        // The sheet maps the tapped grid position to the question's page in the pager; here,
        // position 0 leads to page 1.
        assertEquals(1, pager.getCurrentItem());
        Screens.unanswered(standIn.server);
    }
}
