/*
 * Runs the expert's assistant management from the organisation main screen. openList opens the
 * assistant list from the fourth tab, open switches the list type through a bottom sheet and opens
 * a named assistant's detail, and form plays an activity started for a result and hands back its
 * result code and intent. Each action is checked by its toast and by the row the rule's server
 * stored, found by TeacherPercentId or AssistantUserId. The first test depends on step order,
 * because the applicant appointed first is the one dismissed later. The second test signs in
 * another account and expects a dialog instead of the list.
 */
package com.cms.peixun.activity.export_assistant.activity;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import com.alibaba.fastjson.JSONObject;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.organization.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.cms.peixun.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The expert 13800000002 (李强) of 江南医疗 manages his work assistants from the 我的 tab:
 * an applicant appointed with a requirement (RMAssistantActivity) and another refused with his
 * counter-offer, the appointed one dismissed, an invited one who agreed appointed, and a new
 * invitation (share percents, deadline, a colleague picked). The ready expert 13703100001 is
 * refused there.
 */
@RunWith(RobolectricTestRunner.class)
public class AssistantJobsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    /**
     * Shared by Screens.main in both tests.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** The detail of the assistant shown in the list of the type, once it holds count rows. */
    static AssistantDetailActivity open(AssistantListActivity screen, int type, int count, String name) throws InterruptedException {
        // The switch opens a sheet; its child at index type is the list type chosen, and the rows
        // the test expects show which index picks which type.
        screen.findViewById(R.id.rl_bindSwitchTap).performClick();
        Screens.sheet(RuntimeEnvironment.getApplication()).getChildAt(type).findViewById(R.id.ll_complex_item).performClick();
        // A one-element array lets the lambda keep the ListView it found for use after the wait.
        ListView[] rows = {null};
        // The list is looked up again on every poll, and both the count and the name must match,
        // so a list still showing the previous type does not pass.
        assertTrue(name, ProgramHost.runUntil(() -> (rows[0] = screen.findViewById(R.id.listviewAssistants)).getCount() == count
                && Screens.position(rows[0], name) >= 0, 10000));
        // The tap's result is asserted, so a name missing from the list fails here.
        assertTrue(Screens.tap(rows[0], name));
        return next(screen, AssistantDetailActivity.class);
    }

    /** A form started for a result, filled by fill and handed back to the screen. */
    static <T extends Activity> void form(Activity from, Class<T> type, java.util.function.Consumer<T> fill) {
        // The intent taken is the last one started for a result, so form must run right after the
        // action that started the form.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        T form = Robolectric.buildActivity(type, asked.intent).setup().get();
        fill.accept(form);
        // The form's own result code and intent are passed back, so the screen receives whatever
        // the form set when its button was pressed.
        shadowOf(from).receiveResult(asked.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    ActivityController<AssistantListActivity> openList(MainActivity main) throws InterruptedException {
        View mine = Screens.tab(main, 3);
        // The tab's modules load from the server, so the assistant entry is awaited before it is
        // clicked.
        assertTrue(ProgramHost.runUntil(() -> mine.findViewById(R.id.tv_modules_assistant) != null, 10000));
        mine.findViewById(R.id.tv_modules_assistant).performClick();
        // The list is built from the intent that the click started.
        return Robolectric.buildActivity(AssistantListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    @Test
    public void applicantsAppointedRefusedDismissedAndInvited() throws Exception {
        MainActivity main = Screens.main(app, MainActivity.class, 1002, true);
        ActivityController<AssistantListActivity> controller = openList(main);
        AssistantListActivity assistants = controller.get();
        ListView others = assistants.findViewById(R.id.lv_others);
        // The others list must hold two rows while the no-result view is visible.
        assertTrue(ProgramHost.runUntil(() -> others.getCount() == 2 && assistants.findViewById(R.id.tv_noreuslt).getVisibility() == View.VISIBLE, 10000));
        assertTrue(Screens.position(others, "郑凯") >= 0);

        // Type 1 with two rows: both applicants are listed before either is handled.
        AssistantDetailActivity applicant = open(assistants, 1, 2, "马丽");
        applicant.findViewById(R.id.btn_bindRMTap).performClick();
        // Appointing asks for confirmation first, and the requirement form is started only after
        // okBtn is pressed.
        Screens.dialog(applicant).findViewById(R.id.okBtn).performClick();
        form(applicant, RMAssistantActivity.class, rm -> {
            type(rm, R.id.et_require, "每周汇报一次带教进度");
            rm.findViewById(R.id.tv_sure).performClick();
        });
        assertTrue(ProgramHost.runUntil(() -> "任命成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The requirement typed in the form is what the server stored for this applicant's row.
        assertEquals("每周汇报一次带教进度", standIn.server.row("assistant", "TeacherPercentId", 3101).getString("Require"));

        // After pause and resume the applicants list is expected to hold one row, since the
        // appointed applicant is no longer among them.
        controller.pause().resume();
        AssistantDetailActivity other = open(assistants, 1, 1, "高远");
        other.findViewById(R.id.btn_bindJJTap).performClick();
        form(other, JJAssistantActivity.class, jj -> {
            // The first tap, with the form still empty, must be refused by a toast before the
            // fields are filled.
            jj.findViewById(R.id.tv_sure).performClick();
            assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
            type(jj, R.id.et_require, "本期名额已满");
            type(jj, R.id.et_livepercent, "6");
            type(jj, R.id.et_consultpercent, "3");
            jj.findViewById(R.id.tv_sure).performClick();
        });
        assertTrue(ProgramHost.runUntil(() -> "已拒绝".equals(ShadowToast.getTextOfLatestToast()), 10000));
        JSONObject refused = standIn.server.row("assistant", "TeacherPercentId", 3102);
        // State 2 together with the two typed percents shows the refusal carried the
        // counter-offer.
        assertEquals(2, refused.getIntValue("State"));
        assertEquals(6, refused.getIntValue("RejectLivePercent"));
        assertEquals(3, refused.getIntValue("RejectConsultPercent"));

        // The applicant appointed above is now the one row under type 0, and is the one dismissed.
        AssistantDetailActivity appointed = open(assistants, 0, 1, "马丽");
        appointed.findViewById(R.id.btn_opt).performClick();
        View dismiss = Screens.dialog(appointed);
        dismiss.findViewById(R.id.tv_bindSureTap).performClick();
        // An empty reason is refused on the dialog itself, so the second tap is the one that
        // carries the reason.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dismiss.findViewById(R.id.et_reason)).setText("岗位调整");
        dismiss.findViewById(R.id.tv_bindSureTap).performClick();
        assertTrue(ProgramHost.runUntil(() -> "辞退成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The dismissal is recorded on the same row that the appointment changed.
        assertEquals("dismissed", standIn.server.row("assistant", "TeacherPercentId", 3101).getString("End"));

        // Type 2 holds three rows, among them the invited assistant who agreed.
        AssistantDetailActivity agreed = open(assistants, 2, 3, "唐雨");
        agreed.findViewById(R.id.btn_opt).performClick();
        Screens.dialog(agreed).findViewById(R.id.okBtn).performClick();
        // This appointment is checked on the server row, so its State is awaited rather than a
        // toast.
        assertTrue(ProgramHost.runUntil(() -> standIn.server.row("assistant", "TeacherPercentId", 3103).getIntValue("State") == 3, 10000));

        assertEquals(3, standIn.server.row("assistant", "TeacherPercentId", 3103).getIntValue("State"));
        assistants.findViewById(R.id.tv_bindCreateTap).performClick();
        AssistantCreateActivity invite = next(assistants, AssistantCreateActivity.class);
        invite.findViewById(R.id.tv_bindSureTap).performClick();
        // Submitting with no work requirement is refused first.
        assertEquals("请填写工作要求", ShadowToast.getTextOfLatestToast());
        type(invite, R.id.et_work_require, "协助直播课堂的签到");
        invite.findViewById(R.id.tv_select_endtime).performClick();
        // Accepting the date dialog as shown sets the deadline that is checked as non-empty at the
        // end.
        Screens.dialog(invite).findViewById(R.id.okBtn).performClick();
        invite.findViewById(R.id.tv_select_assistant).performClick();
        form(invite, SelectUserActivity.class, picker -> {
            ListView people = ((PullToRefreshListView) picker.findViewById(R.id.person_listView)).getRefreshableView();
            // A Consumer cannot throw the checked InterruptedException, so it is wrapped in an
            // AssertionError that fails the test.
            try {
                assertTrue(ProgramHost.runUntil(() -> Screens.position(people, "陈洁") >= 0, 10000));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Screens.tap(people, "陈洁");
            picker.findViewById(R.id.btn_ok).performClick();
        });
        // Only the live percent is typed, and it is the percent checked on the stored row.
        type(invite, R.id.et_livepercent, "3");
        invite.findViewById(R.id.tv_bindSureTap).performClick();
        assertTrue(ProgramHost.runUntil(() -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The invitation is found by AssistantUserId rather than TeacherPercentId;
        // findFirst().get() fails the test if no such row was stored.
        JSONObject invited = standIn.server.rows("assistant").stream().filter(a -> a.getIntValue("AssistantUserId") == 4).findFirst().get();
        assertEquals("invite", invited.getString("Kind"));
        assertEquals(3, invited.getIntValue("LivePercent"));
        assertFalse(invited.getString("DeadLineTime").isEmpty());
        // The list activity is taken through to destroy before Screens.unanswered is given the
        // server.
        controller.pause().stop().destroy();
        Screens.unanswered(standIn.server);
    }

    @Test
    public void aReadyExpertIsRefused() throws Exception {
        // The account is replaced before the main screen is built, so the screen belongs to this
        // expert.
        ProgramHost.signIn("13703100001");
        MainActivity main = Screens.main(app, MainActivity.class, 1002, true);
        View mine = Screens.tab(main, 3);
        // The entry and the hidden teacher icon are both awaited, so the tab has applied this
        // account's status before the tap.
        assertTrue(ProgramHost.runUntil(() -> mine.findViewById(R.id.tv_modules_assistant) != null
                && mine.findViewById(R.id.iv_go_teacher_activity).getVisibility() != View.VISIBLE, 10000));
        mine.findViewById(R.id.tv_modules_assistant).performClick();
        assertTrue(ProgramHost.shows(Screens.dialog(main), "您当前是“预备专家”身份，需要管理员审核通过后才能进行“智库专家”有关的功能操作。请耐心等待。"));
        // The dialog takes the place of the list: no activity is started.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
