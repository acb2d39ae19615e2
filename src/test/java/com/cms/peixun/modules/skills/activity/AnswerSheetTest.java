package com.cms.peixun.modules.skills.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.PopupWindow;

import androidx.viewpager.widget.ViewPager;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;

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
 * sheet, grouped by question type, jumps to the question tapped. The server stand-in has no
 * question routes: the test's own server answers them.
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerSheetTest {
    @Rule
    public final ProgramHost.Loopback server = new ProgramHost.Loopback(request ->
            request.startsWith("/api/electricity/plan/question/getanswerpage") ? "{\"code\":1,\"data2\":{\"AnswerScore\":0},\"data\":["
                    + "{\"QuestionId\":1,\"QuestionType\":1,\"Title\":\"单选\",\"Option1\":\"甲\",\"Option2\":\"乙\",\"Solution\":\"A\",\"AnswerSolution\":\"A\"},"
                    + "{\"QuestionId\":2,\"QuestionType\":2,\"Title\":\"多选\",\"Option1\":\"甲\",\"Option2\":\"乙\",\"Option3\":\"丙\",\"Solution\":\"AB\",\"AnswerSolution\":\"AC\"},"
                    + "{\"QuestionId\":3,\"QuestionType\":3,\"Title\":\"判断\",\"Option1\":\"对\",\"Option2\":\"错\",\"Solution\":\"A\",\"AnswerSolution\":\"\"}]}"
                    : null);

    @Test
    public void theAnswerSheetJumpsToTheTappedQuestion() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionAnswerActivity.class);
        intent.putExtra("planId", 5);
        QuestionAnswerActivity activity = Robolectric.buildActivity(QuestionAnswerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertTrue(ProgramHost.runUntil(() -> pager.getAdapter() != null, 10000));
        assertEquals(3, pager.getAdapter().getCount());

        activity.findViewById(R.id.tv_datika).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        GridView judge = (GridView) sheet.getContentView().findViewById(R.id.gv_judge);
        assertEquals(1, ((GridView) sheet.getContentView().findViewById(R.id.gv_single)).getAdapter().getCount());
        assertEquals(1, ((GridView) sheet.getContentView().findViewById(R.id.gv_multiple)).getAdapter().getCount());
        assertEquals(1, judge.getAdapter().getCount());

        judge.performItemClick(judge.getAdapter().getView(0, null, judge), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isShowing());
        assertEquals(2, pager.getCurrentItem());
    }
}
