/*
 * Each test builds the skill tab through skillTab, taps the card's continue button and checks
 * where that leads: a started intent and its extras, a dialog, or a toast. The cases differ only
 * by a row edited on standIn.server before skillTab runs, so any edit has to come first, before
 * MainActivity is built. After each test the same server is handed to Screens.unanswered.
 */
package com.cms.peixun.fragment;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.Screens;
import com.cms.peixun.R;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.bean.ke.CouresInfoModel;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.modules.face.activity.AuthSetActivity;
import com.cms.peixun.modules.training.activity.TrainingAVDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The skill tab a student opens on, for 13800000003 (user 3) behind the organisation
 * chooser: the continue-learning card shows the last plan and course the stand-in recorded, and
 * its tap goes to the lesson, to the face verification first, or to "未实现" for a Tianjin plan.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentSkillTest {
    /**
     * The rule logs in as the student, and its server field holds the rows the tests read and
     * edit.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000003");
    Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Screens.begin(app);
    }

    @After
    public void everyRequestAnswered() {
        // JUnit runs this after every test, failed ones included, with the same server the rule
        // holds.
        Screens.unanswered(standIn.server);
    }

    /** The main screen as the student finds it, with the continue-learning card shown. */
    private FragmentActivity skillTab() throws Exception {
        ProgramHost.enter(app, 1001, false);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting on the progress text means every caller starts from a filled-in card. If the
        // text never appears within 10000, the assertion fails here rather than in the caller.
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(main.findViewById(R.id.ll_learnling_catalog), "已学完25.0%"), 10000));
        return main;
    }

    @Test
    public void continueLearningOpensTheLastLesson() throws Exception {
        FragmentActivity main = skillTab();
        View card = main.findViewById(R.id.ll_learnling_catalog);
        assertTrue(ProgramHost.shows(card, "上次学习课程： 数控车床操作入门"));
        assertTrue(ProgramHost.shows(card, "[培训周期：2024-03-01至2099-12-31]"));
        // The final learn row of user 3 is kept by reducing with (a, b) -> b: with rows for
        // catalogs 10 then 12, it yields 12, the catalogId the tap below must carry.
        assertEquals(12, standIn.server.rows("learn").stream().filter(l -> l.getIntValue("UserId") == 3)
                .reduce((a, b) -> b).get().getIntValue("CatalogId"));
        main.findViewById(R.id.tv_learning_continue_tap).performClick();
        // getNextStartedActivity takes the intent off the queue, so it is read once and its extras
        // are checked from this copy.
        Intent lesson = shadowOf(main).getNextStartedActivity();
        assertEquals(TrainingAVDetailActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(1, lesson.getIntExtra("CourseId", 0));
        assertEquals(12, lesson.getIntExtra("catalogId", 0));
        assertEquals(1, lesson.getIntExtra("planId", 0));
    }

    @Test
    public void aPlanWithFaceChecksAsksForVerificationFirst() throws Exception {
        // Setting IsNeedAuth on plan 1 before skillTab makes the plan behind the card demand face
        // verification.
        standIn.server.row("plan", "PlanId", 1).put("IsNeedAuth", true);
        FragmentActivity main = skillTab();
        // The auth row fills in apart from the card, so it is awaited before the tap.
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(main.findViewById(R.id.rl_face_auth), "实名认证:未认证"), 10000));
        main.findViewById(R.id.tv_learning_continue_tap).performClick();
        // settle runs between the tap and the dialog lookup, because the dialog is read straight
        // after.
        ProgramHost.settle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ProgramHost.shows(dialog, "该计划需要人脸识别点名，请先进行实名认证!"));
        dialog.findViewById(R.id.okBtn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthSetActivity.class.getName(), next.getComponent().getClassName());
        // The default -2 differs from the expected 0, so a missing authCode extra fails instead of
        // passing.
        assertEquals(0, next.getIntExtra("authCode", -2));
        // A null row shows that the tap only opened the screen and wrote no face record for user
        // 3.
        assertEquals(null, standIn.server.row("faceperson", "UserId", 3));
    }

    @Test
    public void aLiveLessonIsResumedInTheLiveRoom() throws Exception {
        // Type 1 on catalog 12, the last lesson, sends the tap to LivingActivity instead of the
        // lesson screen.
        standIn.server.row("catalog", "CatalogId", 12).put("Type", 1);
        FragmentActivity main = skillTab();
        main.findViewById(R.id.tv_learning_continue_tap).performClick();
        // The room may not start within the click itself. peekNextStartedActivity polls without
        // taking the intent, which leaves it for the next line.
        assertTrue(ProgramHost.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(LivingActivity.class.getName(), room.getComponent().getClassName());
        // CourseInfo travels as a JSON string, and fastjson parses it back into CouresInfoModel to
        // read questionCount.
        assertEquals(3, JSON.parseObject(room.getStringExtra("CourseInfo"), CouresInfoModel.class).questionCount);
    }

    @Test
    public void aTianjinPlanIsNotImplemented() throws Exception {
        standIn.server.row("plan", "PlanId", 1).put("IsTianJinPlan", true);
        FragmentActivity main = skillTab();
        main.findViewById(R.id.tv_learning_continue_tap).performClick();
        assertEquals("IsTianJinPlan未实现", ShadowToast.getTextOfLatestToast());
        // Besides the toast, the null proves that no screen was opened.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
