package com.cms.peixun.modules.skills.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class's students as its manager 13800000001 (user 1, admin of organisation 1001) finds
 * them from the skill tab's class page: the list, the advanced search, a student's detail and the
 * password notice texted again (the stand-in's log holds the text).
 */
@RunWith(RobolectricTestRunner.class)
public class StudentListActivityTest {
    @Rule
    public final SkillTab tab = new SkillTab("13800000001");

    @Test
    public void aManagerFindsAStudentAndTextsTheNoticeAgain() throws Exception {
        PlanListActivity plans = tab.classPage("数控技能提升班");
        View manage = plans.findViewById(R.id.tv_student_manage);
        // The manage link is polled for until it is visible, not clicked at once.
        assertTrue(ProgramHost.runUntil(() -> manage.getVisibility() == View.VISIBLE, 10000));
        manage.performClick();

        StudentListActivity students = Robolectric.buildActivity(StudentListActivity.class, shadowOf(plans).getNextStartedActivity()).setup().get();
        ListView list = students.findViewById(R.id.listview);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(list, "李强") && ProgramHost.shows(list, "王芳"), 10000));

        students.findViewById(R.id.tv_advance_search).performClick();
        // The request is kept so the same intent can be matched when the search's result is handed
        // back below.
        ShadowActivity.IntentForResult asked = shadowOf(students).getNextStartedActivityForResult();
        StudentAdvanceSearchActivity search = Robolectric.buildActivity(StudentAdvanceSearchActivity.class, asked.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("王芳");
        search.findViewById(R.id.btn_search).performClick();
        // Delivers the search screen's result to the list as if that screen had finished, which
        // makes the list load again with the keyword.
        shadowOf(students).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // One row left and no 李强 shows that the keyword filter reached the list.
        assertTrue(ProgramHost.runUntil(() -> list.getAdapter().getCount() == 1 && !ProgramHost.shows(list, "李强"), 10000));

        StudentDetailActivity detail = Robolectric.buildActivity(StudentDetailActivity.class, SkillTab.tap(students, list, "王芳")).setup().get();
        View page = detail.getWindow().getDecorView();
        assertTrue(ProgramHost.shows(page, "13800000003"));
        assertTrue(ProgramHost.shows(page, "未认证"));
        detail.findViewById(R.id.tv_resend_im).performClick();
        assertTrue(ProgramHost.runUntil(() -> "密码短信发送成功，请注意查收".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(3, tab.server().row("smsnotice", "Phone", "13800000003").getIntValue("UserId"));
        assertTrue(tab.server().log().contains("SMS to 13800000003: account 13800000003, password 123456"));
    }
}
