/*
 * Drives the teacher-assistant flow, signed in through the rule's server. Setup opens the main
 * screen, taps the 老师助理 entry and waits for the list to hold two rows. One test quits, agrees and
 * refuses through the detail screens and checks the changed server rows. The other applies: it
 * picks a teacher and two ID card photos through screens started for a result, whose results are
 * fed back by hand, then checks the stored application row. Both tests end with Screens.unanswered
 * on the server.
 */
package com.cms.peixun.modules.assistance.activity;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;


import com.alibaba.fastjson.JSONObject;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.CropCardPicActivity;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.modules.experts.activity.ExpertApplyActivity;
import com.cms.peixun.modules.experts.activity.ExpertDetailActivity;
import com.cms.peixun.modules.experts.activity.UnAgreeActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.cms.peixun.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The student 13703100002 (黄磊) of 江南医疗, assistant of two teachers, from the home tab's
 * 老师助理: he quits one, agrees to one invitation and refuses another with his counter-offer, and
 * applies to 李强 with his ID card's photos picked from the gallery (a missing teacher refused).
 */
@RunWith(RobolectricTestRunner.class)
public class AssistanceJobsTest {
    /**
     * JUnit builds a new rule for each test, so each test starts from a fresh server. Assertions
     * read rows through its server field.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13703100002");
    final Application app = RuntimeEnvironment.getApplication();
    AssistanceListActivity teachers;
    ListView list;

    @Before
    public void openTheTeachers() throws Exception {
        MainActivity main = Screens.main(app, MainActivity.class, 1002, true);
        ViewGroup tabs = Screens.tab(main, 0).findViewById(R.id.tabLayoutTeacher);
        // The entry appears only after the home tab loads. Without this wait, find returns null
        // and the click below throws.
        assertTrue(ProgramHost.runUntil(() -> Screens.find(tabs, "老师助理") != null, 10000));
        Screens.find(tabs, "老师助理").performClick();
        teachers = next(main, AssistanceListActivity.class);
        list = ((PullToRefreshListView) teachers.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> Screens.count(list) == 2, 10000)); // the first load is in
    }

    /** The teacher's row in the list of the type (its row in the type popup), opened. */
    ExpertDetailActivity open(int type, String name) throws InterruptedException {
        // rl_type opens the type popup, and the row at index type is chosen. The tests use 0 for
        // the teacher being quit and 1 for the invitations.
        teachers.findViewById(R.id.rl_type).performClick();
        Screens.sheet(app).getChildAt(type).findViewById(R.id.ll_complex_item).performClick();
        // The list already had two rows before the switch. Waiting for the name as well keeps the
        // old list from passing for the new one.
        assertTrue(name, ProgramHost.runUntil(() -> Screens.count(list) == 2 && Screens.position(list, name) >= 0, 10000));
        // Screens.tap returns false when the name is not in the list, so a missing row fails here
        // rather than in next.
        assertTrue(Screens.tap(list, name));
        return next(teachers, ExpertDetailActivity.class);
    }

    /** The screen started for a result, of the type, built. */
    static <T extends Activity> T started(Activity from, Class<T> type, ShadowActivity.IntentForResult[] asked) {
        // asked is a one-element array used as an out-parameter, so callers keep the recorded
        // request and pass its intent back to receiveResult. If no screen was started for a
        // result, asked[0] is null and the next line throws.
        asked[0] = shadowOf(from).getNextStartedActivityForResult();
        return Robolectric.buildActivity(type, asked[0].intent).setup().get();
    }

    @Test
    public void quitsAgreesRefuses() throws Exception {
        // An empty reason is refused with a toast first. Then, once a reason is filled in, the
        // server row's End becomes "quit".
        ExpertDetailActivity current = open(0, "吴昊");
        current.findViewById(R.id.btn_quitTap).performClick();
        View quit = Screens.dialog(current);
        quit.findViewById(R.id.btn_ok).performClick();
        assertEquals("请填写辞职理由", ShadowToast.getTextOfLatestToast());
        ((EditText) quit.findViewById(R.id.et_reason)).setText("工作调动");
        quit.findViewById(R.id.btn_ok).performClick();
        assertTrue(ProgramHost.runUntil(() -> "quit".equals(standIn.server.row("assistant", "TeacherPercentId", 3108).getString("End")), 10000));

        ExpertDetailActivity invited = open(1, "孙丽");
        invited.findViewById(R.id.btn_agree).performClick();
        assertTrue(ProgramHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ProgramHost.shows(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "已同意！"), 10000));
        // The row is read straight away, since the dialog saying 已同意！ appeared only after the
        // server answered.
        assertEquals(1, standIn.server.row("assistant", "TeacherPercentId", 3105).getIntValue("State"));

        ExpertDetailActivity other = open(1, "李强");
        other.findViewById(R.id.btn_unagree).performClick();
        UnAgreeActivity refuse = next(other, UnAgreeActivity.class);
        refuse.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写拒绝意见", ShadowToast.getTextOfLatestToast());
        ((EditText) refuse.findViewById(R.id.et_reason)).setText("时间冲突");
        ((EditText) refuse.findViewById(R.id.et_live_per)).setText("2");
        refuse.findViewById(R.id.btn_submit).performClick();
        // The refusal is stored with State 2, and RejectLivePercent takes the 2 typed into
        // et_live_per.
        assertTrue(ProgramHost.runUntil(() -> standIn.server.row("assistant", "TeacherPercentId", 3106).getIntValue("State") == 2
                && standIn.server.row("assistant", "TeacherPercentId", 3106).getIntValue("RejectLivePercent") == 2, 10000));
        Screens.unanswered(standIn.server);
    }

    /** A picture picked from the gallery for the card's side, cut and uploaded. */
    void cardSide(ExpertApplyActivity apply, int side) throws Exception {
        // One card side runs in order: tap the image, pick a gallery picture, build the crop
        // screen, confirm, return its result to the apply screen, then wait for one more
        // attachment row.
        apply.findViewById(side).performClick();
        Screens.pickPicture(app, apply);
        ShadowActivity.IntentForResult[] asked = {null};
        CropCardPicActivity crop = started(apply, CropCardPicActivity.class, asked);
        // The wait's result is not asserted. If the button never shows, find returns null and the
        // click throws.
        ProgramHost.runUntil(() -> Screens.find(crop.getWindow().getDecorView(), "确定") instanceof Button, 5000);
        Screens.find(crop.getWindow().getDecorView(), "确定").performClick();
        // The count is taken before the result is delivered, so the wait below checks for exactly
        // one new upload.
        int uploads = standIn.server.rows("attachment").size();
        shadowOf(apply).receiveResult(asked[0].intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(ProgramHost.runUntil(() -> standIn.server.rows("attachment").size() == uploads + 1, 10000));
        ProgramHost.settle();
    }

    @Test
    public void appliesWithIdCardPhotos() throws Exception {
        teachers.findViewById(R.id.tv_apply).performClick();
        ExpertApplyActivity apply = next(teachers, ExpertApplyActivity.class);
        // Submitting with no teacher chosen is refused with a toast.
        apply.findViewById(R.id.tv_submit).performClick();
        assertEquals("请选择专家!", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.tv_select_teacher).performClick();
        ShadowActivity.IntentForResult[] asked = {null};
        SelectUserActivity picker = started(apply, SelectUserActivity.class, asked);
        ListView people = ((PullToRefreshListView) picker.findViewById(R.id.person_listView)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> Screens.position(people, "李强") >= 0, 10000));
        Screens.tap(people, "李强");
        picker.findViewById(R.id.btn_ok).performClick();
        // The apply screen receives the picker's result intent with RESULT_OK, as if the picker
        // had finished normally.
        shadowOf(apply).receiveResult(asked[0].intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // the limits are what 李强's own shares leave: course 100-30-10-5, consult (none set) 100
        EditText course = apply.findViewById(R.id.et_coursepercent);
        assertTrue(ProgramHost.runUntil(() -> "最大不得超过55.0".equals(String.valueOf(course.getHint())), 10000));
        assertEquals("最大不得超过100.0", String.valueOf(((EditText) apply.findViewById(R.id.et_consultpercent)).getHint()));

        cardSide(apply, R.id.iv_idcord_front);
        cardSide(apply, R.id.iv_idcord_behind);
        // Both photos are in but the introduction is empty, so submitting is refused with a toast.
        apply.findViewById(R.id.tv_submit).performClick();
        assertEquals("请填写自我介绍!", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_introduce)).setText("护理本科，做过两年课程助教。");
        apply.findViewById(R.id.tv_submit).performClick();
        assertTrue(ProgramHost.runUntil(() -> "申请成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // findFirst().get() throws NoSuchElementException when no "apply" row for this assistant
        // exists.
        JSONObject applied = standIn.server.rows("assistant").stream().filter(a -> "apply".equals(a.getString("Kind"))
                && a.getIntValue("AssistantUserId") == 3102).findFirst().get();
        assertEquals(2, applied.getIntValue("TeacherUserId"));
        // The front side was uploaded first, and its path is the one stored as IdCardFront.
        assertEquals("/up/2305.jpg", applied.getString("IdCardFront"));
        assertEquals("/up/2306.jpg", applied.getString("IdCardBehind"));
        Screens.unanswered(standIn.server);
    }
}
