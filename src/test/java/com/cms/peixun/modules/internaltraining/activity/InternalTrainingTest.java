/*
 * Covers the internal-training page opened from the 企业内训 tile on the third tab of organisation
 * 1001's main screen. Each test signs in its own account. Because Robolectric only records the
 * intents a screen starts, every following screen is built from the recorded intent, and a result
 * is handed back by hand. The student test fills the application form and checks the stored row
 * and the page's new label. A second test shows the experience account opening nothing. The admin
 * test walks company rows to plan rows, and adds plan rows to the server so that the list has a
 * second page to load.
 */
package com.cms.peixun.modules.internaltraining.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;

import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.Screens;
import com.cms.peixun.R;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.modules.skills.plan.activity.PlanDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Enterprise internal training from the 管理中心 tab's 企业内训 tile of organisation
 * 1001: the student 13800000003 applies for it; the admin 13800000001 sees the companies it
 * trains, with the service fee, and a company's plans, to a plan. The screen is tall enough for
 * both companies' rows.
 */
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class InternalTrainingTest {
    /**
     * Built with null, so the rule signs nobody in; each test calls ProgramHost.signIn before
     * building the main screen.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn(null);
    final Application app = RuntimeEnvironment.getApplication();

    /** The internal-training page as the account opens it from the main screen. */
    private InternalTrainingApplyActivity page(String account, String button) throws Exception {
        // Signing in must come first, because the main screen built next loads whichever account
        // is signed in.
        ProgramHost.signIn(account);
        FragmentActivity main = Screens.main(app, MainActivity.class, 1001, false);
        Screens.tab(main, 2);
        AbsListView tiles = main.findViewById(R.id.gv_functions);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(tiles, "企业内训"), 10000));
        // The intent the tile click recorded is passed to buildActivity, since Robolectric does
        // not launch it on its own.
        InternalTrainingApplyActivity page = Robolectric.buildActivity(InternalTrainingApplyActivity.class, tap(main, tiles, "企业内训")).setup().get();
        // The apply button's label depends on the account's role, so waiting for the expected text
        // both waits for loading and checks the role.
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(page.findViewById(R.id.tv_apply), button), 10000));
        return page;
    }

    /**
     * Searches only the children currently laid out, so a row scrolled off screen is never
     * clicked; every child showing the text is clicked.
     */
    private static Intent tap(Activity screen, AbsListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (ProgramHost.shows(list.getChildAt(i), text)) list.performItemClick(list.getChildAt(i), list.getPositionForView(list.getChildAt(i)), 0);
        // getNextStartedActivity returns null when the click started nothing, which the
        // experience-user test relies on.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static boolean dialogSays(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog is null until one has been shown; the method then returns false rather
        // than throwing.
        return d != null && ProgramHost.shows(d.getWindow().getDecorView(), text);
    }

    @Test
    public void aStudentAppliesForInternalTraining() throws Exception {
        InternalTrainingApplyActivity page = page("13800000003", "申请开通本单位内训平台");
        assertTrue(ProgramHost.shows(page.getWindow().getDecorView(), "企业内训平台帮助本单位自主开设培训班、安排培训计划、统计学时与考试成绩。"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_video).getVisibility());
        page.findViewById(R.id.tv_apply).performClick();
        // The page starts the form for a result; the recorded request is replayed to the page at
        // the receiveResult call below.
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        ApplyFormActivity form = Robolectric.buildActivity(ApplyFormActivity.class, asked.intent).setup().get();
        form.findViewById(R.id.btn_apply).performClick();
        assertTrue(dialogSays("请填写单位名称"));
        // With no company name the form only shows its dialog, and the internalapply table stays
        // empty.
        assertTrue(standIn.server.rows("internalapply").isEmpty());

        ((EditText) form.findViewById(R.id.et_bindEnterpriseTap)).setText("常州锻造厂");
        form.findViewById(R.id.btn_apply).performClick();
        // The success dialog appears only after the server has answered, hence the poll.
        assertTrue(ProgramHost.runUntil(() -> dialogSays("申请已提交，请耐心等待审核..."), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        // Robolectric does not deliver results between screens built separately, so the form's
        // code and intent are passed back by hand; without this the page never reloads its label.
        shadowOf(page).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(page.findViewById(R.id.tv_apply), "申请中，请耐心等待！"), 10000));
        // The stored row is found by ApplyUserId 3 and carries the company name typed in.
        assertEquals("常州锻造厂", standIn.server.row("internalapply", "ApplyUserId", 3).getString("DepartName"));
    }

    /** The experience user (user 21) is sent to log in by the tile and opens nothing. */
    @Test
    public void theExperienceUserIsRefused() throws Exception {
        ProgramHost.signIn("13702300021");
        FragmentActivity main = Screens.main(app, MainActivity.class, 1001, false);
        Screens.tab(main, 2);
        AbsListView tiles = main.findViewById(R.id.gv_functions);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(tiles, "企业内训"), 10000));
        assertEquals(null, tap(main, tiles, "企业内训"));
        assertTrue(dialogSays("您现在是体验用户，请先登录！"));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void anAdminSeesTheCompaniesAndACompanysPlans() throws Exception {
        InternalTrainingApplyActivity page = page("13800000001", "查看企业内训单位");
        page.findViewById(R.id.tv_apply).performClick();
        AdminCompaniesActivity companies = Robolectric.buildActivity(AdminCompaniesActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView rows = ((PullToRefreshListView) companies.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // Both companies must be laid out at once for the later taps, which search only visible
        // children.
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "苏州精工机械有限公司") && ProgramHost.shows(rows, "无锡机电设备有限公司"), 10000));
        // Child 1 is the second row; its fee label starts with the 5% rate text.
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.tv_technicalservicefee)).getText().toString().startsWith("平台技术服务费(元)(5%)"));

        for (int i = 1; i <= 10; i++) { // 12 plans: a page of 10, then 2 more
            // clone copies every field of plan 2603, including its company, so each copy is listed
            // under the same company; only the title changes.
            JSONObject plan = standIn.server.row("plan", "PlanId", 2603).clone();
            plan.put("Title", "精工安全复训" + i);
            standIn.server.insert("plan", "PlanId", plan);
        }
        CompanyListActivity plans = Robolectric.buildActivity(CompanyListActivity.class, tap(companies, rows, "苏州精工机械有限公司")).setup().get();
        ListView planRows = ((PullToRefreshListView) plans.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(planRows, "[PX002603]精工新员工安全培训") && ProgramHost.shows(planRows, "[PX002604]精工质量管理培训"), 10000));
        // A plan of the other company must not appear in this company's list.
        assertTrue(!ProgramHost.shows(planRows, "[PX002605]机电设备维护培训"));
        Intent detail = tap(plans, planRows, "[PX002604]精工质量管理培训");
        assertEquals(PlanDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the plan id under the extra key planid; 0 is returned if the
        // extra is missing.
        assertEquals(2604, detail.getIntExtra("planid", 0));
        assertEquals(2602, standIn.server.row("plan", "PlanId", 2604).getIntValue("DepartId"));

        // The last row scrolled to loads page 2 below page 1.
        planRows.setSelection(planRows.getCount() - 1);
        // Idling the main looper applies the selection's layout before the drag, so the drag
        // starts from the last row.
        shadowOf(Looper.getMainLooper()).idle();
        // Dragging from y 400 up to y 100 pulls the list past its end, which requests the next
        // page.
        ProgramHost.drag(planRows, 100, 400, 100, 100);
        // A count of 12 means page 2 was appended to the 10 rows of page 1, not swapped in for
        // them.
        assertTrue(ProgramHost.runUntil(() -> plans.adapter.getCount() == 12, 10000));
    }
}
