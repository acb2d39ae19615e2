/*
 * Checks three course lists under Robolectric against the rule's server. The student's
 * bought-courses list is built from a bare intent after sign-in, with one holding row added first,
 * and its total, titles and first row's detail intent are checked. A shared helper signs in the
 * teacher and settles the Mine tab of the organisation main screen. Two tests use it: one follows
 * the teacher's home page to the learning list, the other opens the teacher's own courses, checks
 * the sales totals and the WeChat-less tile, and deletes a course through the confirmation. Each
 * test ends with Screens.unanswered on the server.
 */
package com.cms.peixun.modules.learning;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.modules.teacher.activity.TeacherHomeActivity;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;
import com.cms.peixun.modules.training.activity.TrainingMyBuyListActivity;
import com.cms.peixun.modules.training.activity.TrainingMyListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My courses: the courses a student holds, on TrainingMyBuyListActivity (a dead entry:
 * the menus that would open it never offer its item, so it starts from an intent), one of them
 * marked bought here; and a teacher's learning list, from the organisation main screen's Mine
 * tab through the teacher's home page. A teacher's own courses.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCoursesTest {
    /**
     * Built with null, so no account is signed in by the rule; each test signs in its own.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn(null);
    Application app;

    @Before
    public void start() throws Exception {
        // Runs before every test, and the application Screens.begin returns is the one every
        // helper and screen below uses.
        app = Screens.begin(RuntimeEnvironment.getApplication());
    }

    /** The teacher 李强 in 江南医疗, on the Mine tab of the organisation main screen. */
    private FragmentActivity teachersMineTab() throws Exception {
        ProgramHost.signIn("13800000002");
        FragmentActivity main = Screens.main(app, MainActivity.class, 1002, true);
        Screens.tab(main, 3);
        // settle lets the tab's pending loading finish, so callers can click its views at once.
        ProgramHost.settle();
        return main;
    }

    @Test
    public void theCoursesAStudentHolds() throws Exception {
        // The holding row is inserted before the screen is built, because the list loads while
        // setup runs.
        JSONObject bought = new JSONObject();
        bought.put("UserId", 2301);
        bought.put("CourseId", 2301);
        standIn.server.insert("coursebuy", null, bought);
        ProgramHost.signIn("13702300001");
        ProgramHost.enter(app, 1001, false);
        // The screen is built from a bare intent; enter() has already set up the signed-in
        // organisation it reads.
        FragmentActivity mine = Robolectric.buildActivity(TrainingMyBuyListActivity.class).setup().get();
        ProgramHost.settle();
        // The header counts two courses, the added one included.
        assertTrue(ProgramHost.shows(mine.getWindow().getDecorView(), "共2门课程在学习"));
        assertTrue(ProgramHost.shows(mine.getWindow().getDecorView(), "数控编程进阶"));
        assertTrue(ProgramHost.shows(mine.getWindow().getDecorView(), "数控车床操作入门"));
        android.widget.ListView list = mine.findViewById(R.id.listview);
        // Clicks position 0 with a null view; the started intent must target the detail screen
        // with CourseId 1.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(mine).getNextStartedActivity();
        assertEquals(TrainingDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("CourseId", 0));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void aTeachersLearningFromTheirHomePage() throws Exception {
        FragmentActivity main = teachersMineTab();
        main.findViewById(R.id.iv_go_teacher_activity).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherHomeActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity home = Robolectric.buildActivity(TeacherHomeActivity.class, started).setup().get();
        ProgramHost.settle();
        GridView functions = home.findViewById(R.id.gv_functions);
        // The tile is found by its Module name rather than its position, so a change in tile order
        // does not break the test; every index whose name matches is clicked.
        for (int i = 0; i < functions.getAdapter().getCount(); i++)
            if ("我的学习".equals(((com.cms.peixun.adapter.mine.Module) functions.getAdapter().getItem(i)).name))
                functions.performItemClick(null, i, i);
        started = shadowOf(home).getNextStartedActivity();
        assertEquals(MyLearningListActivity.class.getName(), started.getComponent().getClassName());
        FragmentActivity learning = Robolectric.buildActivity(MyLearningListActivity.class, started).setup().get();
        ProgramHost.settle();
        assertTrue(ProgramHost.shows(learning.getWindow().getDecorView(), "护患沟通技巧"));
        assertTrue(ProgramHost.shows(learning.getWindow().getDecorView(), "院感防控基础"));
        Screens.unanswered(standIn.server);
    }

    /** A teacher's own courses, from the Mine tab's course section: the sales totals of
     *  a course sold (put here), the sales detail tile launching the mini program through WeChat,
     *  missing here; one course is deleted after the code's question and leaves the list. */
    @Test
    public void aTeacherDeletesOneOfTheirCourses() throws Exception {
        // SaleMoney 12800 is shown at the total check below as 128.00 yuan, so the screen divides
        // the stored amount by 100.
        JSONObject sale = JSON.parseObject("{\"OrderId\":3850,\"RootId\":1002,\"DataType\":24,\"DataId\":2901,"
                + "\"Title\":\"静脉输液护理规范\",\"BuyUserId\":1,\"TeacherUserId\":2,\"SaleMoney\":12800,\"IsValid\":true,"
                + "\"CreateTime\":\"2026-12-01 10:00:00\"}");
        // Inserted before the Mine tab opens, so the course list reads it when it loads.
        standIn.server.insert("sale", null, sale);
        FragmentActivity main = teachersMineTab();
        // The course section starts TrainingMyListActivity, which is built from the recorded
        // intent below.
        main.findViewById(R.id.item_course).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        FragmentActivity mine = Robolectric.buildActivity(TrainingMyListActivity.class, started).setup().get();
        ProgramHost.settle();
        View screen = mine.getWindow().getDecorView();
        assertTrue(ProgramHost.shows(screen, "当前共有2门课程"));
        assertTrue(ProgramHost.shows(screen, "静脉输液护理规范"));
        assertTrue(ProgramHost.shows(screen, "累计销售总收入:128.00元，累计本人纯收益总收入：128.00元"));
        mine.findViewById(R.id.tv_saledetail).performClick();
        // With WeChat absent, the sales-detail tile only toasts and starts no screen, as the null
        // check next confirms.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mine).getNextStartedActivity());
        android.widget.ListView list = mine.findViewById(R.id.listview);
        // Only rows currently laid out are searched, and the row's own delete button is clicked
        // rather than the row.
        for (int i = 0; i < list.getChildCount(); i++)
            if (ProgramHost.shows(list.getChildAt(i), "无菌操作技术要点")) list.getChildAt(i).findViewById(R.id.tv_delete).performClick();
        ProgramHost.settle();
        // Takes the first fragment, so it relies on the confirmation being the only fragment the
        // screen holds.
        DialogFragment ask = (DialogFragment) mine.getSupportFragmentManager().getFragments().get(0);
        assertTrue(ProgramHost.shows(ask.getDialog().getWindow().getDecorView(), "确定要删除课程（无菌操作技术要点）吗？"));
        ask.getDialog().findViewById(R.id.okBtn).performClick();
        ProgramHost.settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // The header is redrawn only after the server answers, so the new count is polled rather
        // than read at once.
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(screen, "当前共有1门课程"), 10000));
        assertTrue(standIn.server.row("course", "CourseId", 2901).getBooleanValue("IsDel"));
        Screens.unanswered(standIn.server);
    }
}
