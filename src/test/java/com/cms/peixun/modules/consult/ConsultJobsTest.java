/*
 * Drives the consultation screens end to end under Robolectric, checking both what the screens
 * show and the rows left in the rule's server. Private helpers reach the consultation list, either
 * through the main screen's tab, the teacher home and its 我的咨询 function, or, for another account,
 * through a teacher profile's query button. Static helpers work the popups, wheels, reply editor
 * and time pickers that the screens open, and hand results back by hand. Tests seed or change
 * server rows directly, for example a price or a wallet balance, before the step that reads them.
 * Money is compared in hundredths of the yuan shown, so 10.0元 is stored as 1000.
 */
package com.cms.peixun.modules.consult;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.activity.ReplyActivity;
import com.cms.peixun.activity.TagAddActivity;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.lzy.okgo.OkGo;
import com.cms.common.widget.reply.ContentFragment;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.common.widget.pulltorefresh.PullToRefreshScrollView;
import com.cms.peixun.modules.consult.activity.ConsultCreateActivity;
import com.cms.peixun.modules.consult.activity.ConsultDetailActivity;
import com.cms.peixun.modules.experts.activity.ExpertListActivity;
import com.cms.peixun.modules.consult.activity.ConsultSetTimeActivity;
import com.cms.peixun.modules.consult.activity.ConsultSetTimeIntervalActivity;
import com.cms.peixun.modules.consult.activity.ConsultSettingActivity;
import com.cms.peixun.modules.consult.activity.ConsultStatusActivity;
import com.cms.common.widget.fragmentdialog.DialogConsultSlots;
import com.cms.base.widget.fragmentdialog.DialogSelectStartDateAndEndDate;
import com.cms.base.widget.fragmentdialog.DialogSelectTimeHM;
import com.cms.peixun.modules.consult.activity.ConsultListActivity;
import com.cms.peixun.widget.spinnerwheel.AbstractWheel;
import com.cms.peixun.wxapi.WXPayEntryActivity;
import com.cms.peixun.modules.search.SearchByTagActivity;
import com.cms.peixun.modules.teacher.activity.TeacherHomeActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Consultations in the training organisation 1002, for the expert 13800000002: from the 我的 tab
 * through the expert's home to the consultations asked of them, found by tag, started with
 * another expert and followed up; the asker 陈洁 and the ready expert 韩梅 from 李强's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsultJobsTest {
    /**
     * The rule's server field holds the tables, such as consult, wallet, consultteacher and
     * consultslot. Every test reads these with row and rows and changes them with put.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    /**
     * Assigned before each test and passed to Screens.main, Screens.pickPicture and
     * ProgramHost.enter.
     */
    Application app;

    /**
     * Runs before each test, so every test gets the application Robolectric set up for it.
     */
    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    /** From the start to the consultations asked of the expert (TeacherHome's 我的咨询). */
    private ConsultListActivity consultations() throws Exception {
        // Opens the main screen for organisation 1002; the tests below expect its data to be the
        // seeded server's.
        MainActivity main = Screens.main(app, MainActivity.class, 1002, true);
        // The icon is looked up on the fourth tab, index 3, which holds the teacher home entry.
        View teacherHome = Screens.tab(main, 3).findViewById(R.id.iv_go_teacher_activity);
        // Waits up to the 10000 limit for the icon to become visible, so the click happens only
        // once the tab has loaded. Otherwise the test fails here rather than later.
        assertTrue(ProgramHost.runUntil(() -> teacherHome.getVisibility() == View.VISIBLE, 10000));
        teacherHome.performClick();
        // Robolectric only records started activities, so Screens.next builds the screen that main
        // asked for.
        TeacherHomeActivity home = Screens.next(main, TeacherHomeActivity.class);
        // Lets the home screen's loading finish before its function grid is searched.
        ProgramHost.settle();
        // tap reports whether the text was found, so a missing 我的咨询 entry fails the test here.
        assertTrue(Screens.tap(home.findViewById(R.id.gv_functions), "我的咨询"));
        ConsultListActivity list = Screens.next(home, ConsultListActivity.class);
        ProgramHost.settle();
        return list;
    }

    /** Switches the list to the consultations the user asked, through its search options. */
    static void askedByMe(ConsultListActivity list) throws Exception {
        // Opens the advanced search popup. Each choose below acts on the popup shown last, so the
        // category must be chosen before its value.
        list.findViewById(R.id.tv_search_adv).performClick();
        choose("按列表类型");
        choose("我咨询别人的");
    }

    /** Taps an entry of the popup shown last. */
    static void choose(String text) throws Exception {
        // Takes the newest popup in the application, so a call is only correct right after the
        // click that showed it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // Sizes the popup content at a 1080 wide frame, with height up to 1920, before it is
        // searched and clicked.
        content.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 1080, content.getMeasuredHeight());
        // The click goes to the parent of the matched text, the row that holds it, not to the text
        // itself.
        View item = Screens.find(content, text);
        ((View) item.getParent()).performClick();
        // Lets the list reload for the new filter before the caller reads it.
        ProgramHost.settle();
    }

    @Test
    public void consultationsAskedOfMeAreFoundByStateAndTag() throws Exception {
        // The seeded server gives this expert three consultations before any filter is applied.
        ConsultListActivity list = consultations();
        AdapterView<?> rows = list.findViewById(R.id.consultListView);
        assertEquals(3, rows.getAdapter().getCount());
        // The create and setting icons are both shown for this account; compare with the other
        // account's test below, where setting is hidden.
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_add).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_setting).getVisibility());

        // Filters by state; only one of the three consultations has been received.
        list.findViewById(R.id.tv_search_adv).performClick();
        choose("按状态类型");
        choose("已经接收的");
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(ProgramHost.shows(rows.getAdapter().getView(0, null, rows), "护理带教如何安排？"));

        // The state category is set back to 全部 before the tag search is tried.
        list.findViewById(R.id.tv_search_adv).performClick();
        choose("全部");
        list.findViewById(R.id.tv_search_adv).performClick();
        choose("按标签");
        // The list starts the tag search for a result. The test builds that screen from the same
        // intent and later feeds its result back.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        SearchByTagActivity tags = Robolectric.buildActivity(SearchByTagActivity.class, asked.intent).setup().get();
        ProgramHost.settle();
        ((CompoundButton) Screens.find(tags.findViewById(R.id.tag_fl), "护理带教")).setChecked(true);
        // Checking a tag alone closes the tag screen; no confirm button is pressed.
        assertTrue(tags.isFinishing());
        // Hands the tag screen's result code and intent to the list, as the system would on
        // return.
        shadowOf(list).receiveResult(asked.intent, shadowOf(tags).getResultCode(), shadowOf(tags).getResultIntent());
        ProgramHost.settle();
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(ProgramHost.shows(rows.getAdapter().getView(0, null, rows), "护理带教如何安排？"));
        // The list header names the chosen tag.
        assertTrue(ProgramHost.shows(list.findViewById(R.id.tv_consult), "资讯列表 (与 护理带教 相关的咨询)"));
        // Ends by handing the server to Screens.unanswered.
        Screens.unanswered(standIn.server);
    }

    /** Turns the wheel of the popup shown last to text and confirms. */
    static void pick(String text) throws Exception {
        // Reads the popup's private mDatas array to find the wheel index of text. The text must
        // match an entry exactly; otherwise indexOf gives -1.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        String[] names = ReflectionHelpers.getField(popup, "mDatas");
        ((AbstractWheel) popup.getContentView().findViewById(R.id.id_province)).setCurrentItem(java.util.Arrays.asList(names).indexOf(text));
        // Confirms the turned wheel, which writes the choice back to the screen that opened the
        // popup.
        popup.getContentView().findViewById(R.id.btn_myinfo_sure).performClick();
        ProgramHost.settle();
    }

    /**
     * Works only while the newest dialog is an AlertDialog holding textview_alert_text.
     */
    static String dialogText() {
        return ((android.widget.TextView) ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.textview_alert_text)).getText().toString();
    }

    @Test
    public void paidConsultationWaitsForTheWalletAndIsThenStarted() throws Exception {
        // Creates a consultation from the expert's list; the cost is paid from a wallet, with a
        // top-up step shown in between.
        ConsultListActivity list = consultations();
        list.findViewById(R.id.iv_add).performClick();
        ConsultCreateActivity create = Screens.next(list, ConsultCreateActivity.class);
        // Row count kept so that the refused submissions below can be shown to add no
        // consultation.
        int consults = standIn.server.rows("consult").size();
        // Submitting with no title is refused with a toast, before any payment step.
        create.findViewById(R.id.tv_submit).performClick();
        assertEquals("咨询标题不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.et_title)).setText("新护士夜班排班怎么安排？");
        ((EditText) create.findViewById(R.id.et_content)).setText("科室新来三名护士，想请教夜班排班。");
        // The teacher picker is started for a result. The test answers it itself with a
        // selectUsers JSON list naming user 2701.
        create.findViewById(R.id.tv_teacher).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        assertEquals(SelectUserActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra("selectUsers", "[{\"UserId\":2701,\"RealName\":\"孙丽\"}]"));
        ProgramHost.settle();
        // Once the expert is known, that expert's price per 100 words is shown.
        assertTrue(ProgramHost.shows(create.findViewById(R.id.tv_WordMoney), "文字留言咨询：5.0元/100字"));
        create.findViewById(R.id.tv_typeName).performClick();
        // Worked example: 5.0元 per 100 words and a 200字 unit give 2 × 5.0 = 10.0元, shown below.
        pick("文字留言咨询");
        create.findViewById(R.id.tv_unit).performClick();
        pick("200字");
        assertTrue(ProgramHost.shows(create.findViewById(R.id.tv_money), "10.0元"));
        // Attachment ids are read from the content fragment inside rl_att, both here and when the
        // server row is compared.
        ContentFragment files = (ContentFragment) create.getSupportFragmentManager().findFragmentById(R.id.rl_att);
        create.findViewById(R.id.photo).performClick();
        Screens.pickPicture(app, create);
        // Waits until the picked picture's upload has produced an id. The pattern "\\d+" accepts
        // only digits, so an empty or comma-joined value keeps waiting.
        assertTrue(ProgramHost.runUntil(() -> files.getAttIds().matches("\\d+"), 10000));

        ((CompoundButton) create.findViewById(R.id.cb_balance)).setChecked(true);
        // Pays from the balance, which is still too low: an alert appears and the consultation
        // count stays the same.
        create.findViewById(R.id.tv_submit).performClick();
        ProgramHost.settle();
        assertEquals("你的账号余额不足，请充值后再发起咨询！", dialogText());
        assertEquals(consults, standIn.server.rows("consult").size());

        ((CompoundButton) create.findViewById(R.id.cb_weixin)).setChecked(true);
        // Choosing 微信 starts the top-up screen for a result. Its money extra of 1000 is the 10.0元
        // price in hundredths.
        create.findViewById(R.id.tv_submit).performClick();
        Intent topUp = shadowOf(create).getNextStartedActivityForResult().intent;
        assertEquals(WXPayEntryActivity.class.getName(), topUp.getComponent().getClassName());
        assertEquals(1000, topUp.getIntExtra("money", 0));

        // Raises the wallet of user 2, the signed-in account, to 1500 directly in the server, in
        // place of a finished top-up.
        standIn.server.row("wallet", "UserId", 2).put("Balance", 1500);
        ((CompoundButton) create.findViewById(R.id.cb_balance)).setChecked(true);
        create.findViewById(R.id.tv_submit).performClick();
        ProgramHost.settle();
        // The alert confirms creation. The row is then found by its unique title and checked
        // against the form.
        assertEquals("咨询已发起", dialogText());
        JSONObject made = standIn.server.row("consult", "Title", "新护士夜班排班怎么安排？");
        assertEquals(2701, made.getIntValue("ToUserId"));
        assertEquals(2, made.getIntValue("UserId"));
        assertEquals("1000", made.getString("Money"));
        assertEquals(files.getAttIds(), made.getString("AttachmentIds"));
        // Worked example: 1500 minus the 1000 price leaves 500.
        assertEquals(500, standIn.server.row("wallet", "UserId", 2).getIntValue("Balance"));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void freeConsultationIsStartedWithoutAPayment() throws Exception {
        // Sets expert 2701's word price to "0" before the screens load it. The submit below then
        // goes through with no payment box checked.
        standIn.server.row("consultteacher", "UserId", 2701).put("WordMoney", "0");
        ConsultListActivity list = consultations();
        list.findViewById(R.id.iv_add).performClick();
        ConsultCreateActivity create = Screens.next(list, ConsultCreateActivity.class);
        ((EditText) create.findViewById(R.id.et_title)).setText("护理记录怎么写？");
        create.findViewById(R.id.tv_teacher).performClick();
        // Answers the teacher picker with user 2701, as in the paid test.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("selectUsers", "[{\"UserId\":2701,\"RealName\":\"孙丽\"}]"));
        ProgramHost.settle();
        create.findViewById(R.id.tv_typeName).performClick();
        pick("文字留言咨询");
        create.findViewById(R.id.tv_unit).performClick();
        pick("200字");
        create.findViewById(R.id.tv_submit).performClick();
        ProgramHost.settle();
        // A free consultation gets the same confirmation alert as a paid one.
        assertEquals("咨询已发起", dialogText());
        assertEquals(2701, standIn.server.row("consult", "Title", "护理记录怎么写？").getIntValue("ToUserId"));
        Screens.unanswered(standIn.server);
    }

    /** Writes text in the reply editor the screen opened for a result and hands it back. */
    static void write(FragmentActivity screen, String text) throws Exception {
        // Consumes the next activity started for a result, so each call must follow exactly one
        // click that opens the editor.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ReplyActivity.class.getName(), started.intent.getComponent().getClassName());
        // Builds the editor from the started intent, types and presses OK.
        ReplyActivity editor = Robolectric.buildActivity(ReplyActivity.class, started.intent).setup().get();
        ((EditText) editor.findViewById(R.id.et_input)).setText(text);
        editor.findViewById(R.id.tv_ok).performClick();
        // Empty text must be refused: the editor stays open and nothing goes back, so the caller's
        // screen is unchanged.
        if (text.isEmpty()) {
            assertTrue("text is required", !editor.isFinishing());
            return;
        }
        // Hands the editor's result back as RESULT_OK and lets the screen send it to the server.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        ProgramHost.settle();
    }

    /** From the consultation list to a consultation's detail. */
    private ConsultDetailActivity detail(ConsultListActivity list, String title) throws Exception {
        // Fails at once if no row with the title is found.
        assertTrue(Screens.tap(list.findViewById(R.id.consultListView), title));
        ConsultDetailActivity detail = Screens.next(list, ConsultDetailActivity.class);
        // Lets the detail load before callers read it.
        ProgramHost.settle();
        return detail;
    }

    @Test
    public void askerEditsTagsAndRepliesToTheirConsultation() throws Exception {
        // Switches to the consultations this account asked, since only those are edited by their
        // asker.
        ConsultListActivity list = consultations();
        askedByMe(list);
        ConsultDetailActivity detail = detail(list, "带教护士如何考核？");
        View page = detail.findViewById(R.id.container);
        assertTrue(ProgramHost.shows(page, "想请教新护士带教的考核方式。"));

        // The title's edit icon is tapped twice: first with empty text, which must be refused,
        // then with the new title.
        page.findViewById(R.id.consult_item_title).findViewById(R.id.iv_icon).performClick();
        write(detail, "");
        page.findViewById(R.id.consult_item_title).findViewById(R.id.iv_icon).performClick();
        write(detail, "新护士带教如何考核？");
        // The content is edited through its own row's icon, in the same way.
        page.findViewById(R.id.consult_item_content).findViewById(R.id.iv_icon).performClick();
        write(detail, "想请教新护士带教的考核方式和周期。");
        assertTrue(ProgramHost.shows(page, "新护士带教如何考核？"));
        // Consultation 2730 is the one opened by title; both edits must have reached its server
        // row.
        JSONObject consult = standIn.server.row("consult", "ConsultId", 2730);
        assertEquals("新护士带教如何考核？", consult.getString("Title"));
        assertEquals("想请教新护士带教的考核方式和周期。", consult.getString("Contents"));

        // Adds a custom tag through TagAddActivity, started for a result and answered by hand.
        page.findViewById(R.id.consult_item_tag).findViewById(R.id.iv_icon).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        TagAddActivity tags = Robolectric.buildActivity(TagAddActivity.class, asked.intent).setup().get();
        ((EditText) tags.findViewById(R.id.edt_custom_tag)).setText("带教考核");
        tags.findViewById(R.id.btn_ok).performClick();
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        ProgramHost.settle();
        View tag = Screens.find(page.findViewById(R.id.tag_fl), "带教考核");
        // After the add, exactly one tag row points at consultation 2730.
        assertEquals(1, standIn.server.rows("consulttag").stream().filter(t -> t.getIntValue("ConsultId") == 2730).count());
        // Tapping a tag asks for confirmation in a DialogFragment. The first such fragment is
        // taken and confirmed.
        tag.performClick();
        ProgramHost.settle();
        DialogFragment sure = (DialogFragment) detail.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).findFirst().get();
        sure.getView().findViewById(R.id.okBtn).performClick();
        ProgramHost.settle();
        // Screens.find gives null once no view shows the text, so the tag has left the page as
        // well as the server.
        assertEquals(null, Screens.find(page.findViewById(R.id.tag_fl), "带教考核"));
        assertEquals(0, standIn.server.rows("consulttag").stream().filter(t -> t.getIntValue("ConsultId") == 2730).count());

        // tv_right shows the reply bar, which holds the iv_adv button used next.
        detail.findViewById(R.id.tv_right).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.reply_bar).getVisibility());
        detail.findViewById(R.id.iv_adv).performClick();
        write(detail, "补充：科室有六名新护士。");
        // The reply is posted and reloaded after the editor closes, so the page is polled for up
        // to 5000.
        assertTrue(ProgramHost.runUntil(() -> Screens.find(page, "补充：科室有六名新护士。") != null, 5000));
        // Only the first consultreply row for 2730 is read, so this expects the new reply to be
        // that row.
        assertEquals("补充：科室有六名新护士。", standIn.server.row("consultreply", "ConsultId", 2730).getString("Contents"));
        ListView replies = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
        // The first reply row shows the replying user's name.
        assertTrue(Screens.rowShows(replies, 0, "李强"));
        detail.findViewById(R.id.tv_go).performClick(); // to reply no. 1
        // Screens.dialog returns the content of the jump dialog the go button opened.
        View go = Screens.dialog(detail);
        ((EditText) go.findViewById(R.id.et_go)).setText("1");
        go.findViewById(R.id.okBtn).performClick();
        // After jumping to reply 1, the list's first row shows the reply just written.
        assertTrue(ProgramHost.runUntil(() -> Screens.rowShows(replies, 0, "补充：科室有六名新护士。"), 5000));

        // Turning the screen re-creates the page once, with the same consultation.
        ViewGroup turned = Robolectric.buildActivity(ConsultDetailActivity.class, detail.getIntent()).setup().recreate().get().findViewById(R.id.container);
        // A fresh detail for the same intent is re-created. Two children in its container show the
        // page was not added a second time on top of the restored one.
        assertEquals(2, turned.getChildCount());
        // The re-created page reloads the consultation and shows the edited title.
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(turned, "新护士带教如何考核？"), 5000));
        // Ends by handing the server to Screens.unanswered.
        Screens.unanswered(standIn.server);
    }

    @Test
    public void anEditReloadsTheConsultationWithItsAttachmentOnce() throws Exception {
        // Gives consultation 2730 one attachment, id 2301, before the detail loads.
        standIn.server.row("consult", "ConsultId", 2730).put("AttachmentIds", "2301");
        // Enters organisation 1002 without the main screen, so the detail can be opened directly
        // by its consultid extra.
        ProgramHost.enter(app, 1002, true);
        ConsultDetailActivity detail = Robolectric.buildActivity(ConsultDetailActivity.class,
                new Intent(app, ConsultDetailActivity.class).putExtra("consultid", 2730)).setup().get();
        ProgramHost.settle();
        View page = detail.findViewById(R.id.container);
        AdapterView<?> attachments = page.findViewById(R.id.gv_attachment);
        // One attachment before the edit.
        assertEquals(1, attachments.getAdapter().getCount());

        page.findViewById(R.id.consult_item_title).findViewById(R.id.iv_icon).performClick();
        write(detail, "新护士带教如何考核？");
        assertTrue(ProgramHost.shows(page, "新护士带教如何考核？"));
        // Still one after the edit reloads the page; a reload that appended to the grid would give
        // two.
        assertEquals(1, attachments.getAdapter().getCount());
    }

    @Test
    public void pullingTheConsultationDownReloadsItAndEnds() throws Exception {
        // Opens the detail straight from an intent carrying consultid 2730, as in the attachment
        // test.
        ProgramHost.enter(app, 1002, true);
        ConsultDetailActivity detail = Robolectric.buildActivity(ConsultDetailActivity.class,
                new Intent(app, ConsultDetailActivity.class).putExtra("consultid", 2730)).setup().get();
        ProgramHost.settle();
        View page = detail.findViewById(R.id.container);
        PullToRefreshScrollView pull = page.findViewById(R.id.pullToRefreshScrollView);
        // The title is changed on the server only after the first load, so the new title can come
        // only from the pull's reload.
        standIn.server.row("consult", "ConsultId", 2730).put("Title", "新护士带教如何考核？");
        // Drags 200 pixels down, from y 20 to y 220 at x 100, which starts a refresh.
        ProgramHost.drag(pull, 100, 20, 100, 220);
        assertTrue(pull.isRefreshing());
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(page, "新护士带教如何考核？"), 10000));
        ProgramHost.settle();
        // The refresh state ends once the reload has been shown.
        assertTrue(!pull.isRefreshing());
    }

    @Test
    public void expertAcceptsOneConsultationAndRefusesAnother() throws Exception {
        // Accepting and refusing are both checked from the expert's side first, then from the
        // asker's side.
        ConsultListActivity list = consultations();
        ConsultDetailActivity detail = detail(list, "夜班输液巡视频次怎么定？");
        // Acceptance opens the reply editor; the written note goes with it.
        Screens.find(detail.findViewById(R.id.ll_buttons), "接受").performClick();
        write(detail, "可以，按约定时间咨询。");
        assertTrue(ProgramHost.shows(detail.findViewById(R.id.listview_status), "预约已接受"));
        // The shown 预约已接受 goes with status 1 on the consultation and on its status row 2740.
        assertEquals(1, standIn.server.row("consult", "ConsultId", 1).getIntValue("Status"));
        assertEquals(1, standIn.server.row("consultstatus", "StatusId", 2740).getIntValue("Status"));

        // Closes the first detail before the list opens the second.
        detail.finish();
        detail = detail(list, "静脉留置针多久更换一次？");
        // Refusal needs a reason: the empty attempt is refused by the editor, and 拒绝 is tapped
        // again.
        Screens.find(detail.findViewById(R.id.ll_buttons), "拒绝").performClick();
        write(detail, "");
        Screens.find(detail.findViewById(R.id.ll_buttons), "拒绝").performClick();
        write(detail, "请咨询静脉治疗专科护士。");
        assertTrue(ProgramHost.shows(detail.findViewById(R.id.listview_status), "预约已被拒绝"));
        // The shown 预约已被拒绝 goes with status 2, and the reason is kept as the consultation's reply.
        assertEquals(2, standIn.server.row("consult", "ConsultId", 2731).getIntValue("Status"));
        assertEquals("请咨询静脉治疗专科护士。", standIn.server.row("consultreply", "ConsultId", 2731).getString("Contents"));

        // The asker, 陈洁, sees both answers in her consultations with 李强, from his profile.
        ConsultListActivity hers = withTeacher("chenjie", "李强", true);
        // The asker's list with this teacher holds exactly the two consultations just answered.
        assertEquals(2, hers.<AdapterView<?>>findViewById(R.id.consultListView).getAdapter().getCount());
        assertTrue(ProgramHost.shows(detail(hers, "夜班输液巡视频次怎么定？").findViewById(R.id.listview_status), "预约已接受"));
        assertTrue(ProgramHost.shows(detail(hers, "静脉留置针多久更换一次？").findViewById(R.id.listview_status), "预约已被拒绝"));
        // Ends by handing the server to Screens.unanswered.
        Screens.unanswered(standIn.server);
    }

    /** Once accepted, the consultation's button bar offers only its next step, no longer 接受 or 拒绝. */
    @Test
    public void anAcceptedConsultationNoLongerOffersAcceptance() throws Exception {
        // Opens the first of the expert's consultations to be answered and accepts it as above.
        ConsultDetailActivity detail = detail(consultations(), "夜班输液巡视频次怎么定？");
        ViewGroup bar = detail.findViewById(R.id.ll_buttons);
        Screens.find(bar, "接受").performClick();
        write(detail, "可以，按约定时间咨询。");
        assertTrue(ProgramHost.shows(detail.findViewById(R.id.listview_status), "预约已接受"));
        // After acceptance, 接受 is gone and the bar holds a single button.
        assertEquals(null, Screens.find(bar, "接受"));
        assertEquals(1, bar.getChildCount());
    }

    /** From the start to the consultations of the account with a teacher, through the 咨询 query
     *  of the teacher's profile, opened from the home tab's teacher list. */
    private ConsultListActivity withTeacher(String account, String teacher, boolean disciple) throws Exception {
        // Switches the signed-in account before the main screen is opened again.
        ProgramHost.signIn(account);
        OkGo.getInstance().getCookieJar().getCookieStore().removeAllCookie(); // another's session ends
        // The main screen is opened again for the new account.
        MainActivity main = Screens.main(app, MainActivity.class, 1002, true);
        while (shadowOf(main).getNextStartedActivity() != null) ; // screens started before
        // The teacher grid is on the first tab, index 0.
        AdapterView<?> teachers = Screens.tab(main, 0).findViewById(R.id.gv_teacherList);
        // Retries the tap until the grid has loaded the teacher, up to 10000.
        assertTrue(ProgramHost.runUntil(() -> Screens.tap(teachers, teacher), 10000));
        if (!disciple) Screens.dialog(main).findViewById(R.id.cancelBtn).performClick(); // not in his circle: 稍后再说 to 拜师入门
        // The profile may start after the dialog or a load, so the test waits for a started
        // activity.
        assertTrue(ProgramHost.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 10000));
        // The profile is taken as a UserDetailActivity, and its query button is awaited below.
        UserDetailActivity profile = Screens.next(main, UserDetailActivity.class);
        // The query button belongs to a part of the profile that appears later, so the test waits
        // for it to exist.
        assertTrue(ProgramHost.runUntil(() -> profile.findViewById(R.id.btn_user_detail_teacher_fragment_query) != null, 10000));
        while (shadowOf(main).getNextStartedActivity() != null) ; // the list's tap may start it twice
        // The query button opens the consultations of the signed-in account with this teacher.
        profile.findViewById(R.id.btn_user_detail_teacher_fragment_query).performClick();
        ConsultListActivity list = Screens.next(profile, ConsultListActivity.class);
        ProgramHost.settle();
        return list;
    }

    @Test
    public void readyExpertMayAskButNotSetAService() throws Exception {
        // An account outside the teacher's circle reaches the list after dismissing the join
        // dialog.
        ConsultListActivity list = withTeacher("13702900003", "李强", false);
        // It may create a consultation but has no setting icon.
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_add).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.iv_setting).getVisibility());
        // Ends by handing the server to Screens.unanswered.
        Screens.unanswered(standIn.server);
    }

    /** In the range dialog, opens the hour-and-minute picker from opener, turns it and confirms. */
    static void time(FragmentActivity screen, View opener, int hour, int minute) throws Exception {
        // The click opens a DialogSelectTimeHM, the first of its kind in the fragments.
        opener.performClick();
        ProgramHost.settle();
        DialogSelectTimeHM picker = (DialogSelectTimeHM) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogSelectTimeHM).findFirst().get();
        // The OK button's tag holds the picker's view, which is where the hour and minute wheels
        // are found.
        View ok = picker.getView().findViewById(R.id.okBtn);
        ((AbstractWheel) ((View) ok.getTag()).findViewById(R.id.spinner_wheel_hour)).setCurrentItem(hour);
        ((AbstractWheel) ((View) ok.getTag()).findViewById(R.id.spinner_wheel_minute)).setCurrentItem(minute);
        // The hour and minute are wheel indexes, so 9 and 30 select 09:30. Confirming passes the
        // time to the range dialog.
        ok.performClick();
        ProgramHost.settle();
    }

    @Test
    public void expertSetsPricesHoursAndTurnsTheServiceOff() throws Exception {
        // The expert edits prices, hours and availability.
        ConsultListActivity list = consultations();
        JSONObject service = standIn.server.row("consultteacher", "UserId", 2);
        // Seeds a reply time of 120 so that the saved 300 is shown to come from the form.
        service.put("ReplyMinute", 120);
        list.findViewById(R.id.iv_setting).performClick();
        ConsultSettingActivity setting = Screens.next(list, ConsultSettingActivity.class);
        ProgramHost.settle();
        assertTrue(ProgramHost.shows(setting.findViewById(R.id.tv_consultConfigWords), "文字留言咨询收费标准：每100字收费"));

        ((EditText) setting.findViewById(R.id.et_teacherConfigWordMoney)).setText("4");
        ((EditText) setting.findViewById(R.id.et_teacherConfigAudioMoney)).setText("0.29");
        ((EditText) setting.findViewById(R.id.et_teacherConfigReplyMinute)).setText("300");
        // Saves word price, audio price and reply time together.
        setting.findViewById(R.id.btn_bindSaveTap).performClick();
        ProgramHost.settle();
        assertEquals("保存成功", dialogText());
        assertEquals("400", service.getString("WordMoney"));
        assertEquals("29", service.getString("AudioMoney"));
        // Reply time is saved as typed, 300.
        assertEquals(300, service.getIntValue("ReplyMinute"));
        ((EditText) setting.findViewById(R.id.et_teacherConfigSlotMoney)).setText("");
        setting.findViewById(R.id.btn_bindSaveSTap).performClick();
        assertEquals("请设置实时互动咨询的收费标准！", ShadowToast.getTextOfLatestToast());
        assertEquals("1500", service.getString("SlotMoney"));

        // Opens the weekly days; tapping 周一 starts the hour editor for that day.
        setting.findViewById(R.id.rl_time_setting).performClick();
        ConsultSetTimeActivity days = Screens.next(setting, ConsultSetTimeActivity.class);
        ProgramHost.settle();
        assertTrue(Screens.tap(days.findViewById(R.id.listview), "周一"));
        ShadowActivity.IntentForResult asked = shadowOf(days).getNextStartedActivityForResult();
        // Builds the hour editor from the intent the days screen started.
        ConsultSetTimeIntervalActivity hours = Robolectric.buildActivity(ConsultSetTimeIntervalActivity.class, asked.intent).setup().get();
        // The add icon opens the start-and-end range dialog, taken from the fragments below.
        hours.findViewById(R.id.iv_add).performClick();
        ProgramHost.settle();
        DialogSelectStartDateAndEndDate range = (DialogSelectStartDateAndEndDate) hours.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogSelectStartDateAndEndDate).findFirst().get();
        // Worked example: 9:30 is stored as 9×60+30 = 570 minutes and 11:00 as 660, as checked
        // below.
        time(hours, range.getView().findViewById(R.id.rl_starttime), 9, 30);
        time(hours, range.getView().findViewById(R.id.rl_endtime), 11, 0);
        // Confirms the range, then the hour editor; its result is handed back to the days screen
        // before saving.
        range.getView().findViewById(R.id.okBtn).performClick();
        hours.findViewById(R.id.btn_confirm).performClick();
        shadowOf(days).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(hours).getResultIntent());
        days.findViewById(R.id.btn_bindSaveTap).performClick();
        ProgramHost.settle();
        // The save is reported by a toast, not an alert.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        List<JSONObject> slots = standIn.server.rows("consultslot");
        // Monday is stored as SlotDay "1" with the new range.
        assertTrue(slots.stream().anyMatch(x -> x.getIntValue("UserId") == 2 && x.getString("SlotDay").equals("1")
                && x.getIntValue("StartTime") == 570 && x.getIntValue("EndTime") == 660));
        // A slot of user 2 with SlotDay "3" is still present after the save.
        assertTrue(slots.stream().anyMatch(x -> x.getIntValue("UserId") == 2 && x.getString("SlotDay").equals("3")));

        ((CompoundButton) setting.findViewById(R.id.sw_isCharge)).setChecked(false);
        ProgramHost.settle();
        assertEquals(View.GONE, setting.findViewById(R.id.ll_teacher_config_enable).getVisibility());
        assertEquals(false, service.getBooleanValue("IsEnable"));
        // Ends by handing the server to Screens.unanswered.
        Screens.unanswered(standIn.server);
    }

    @Test
    public void expertsToConsultAreListedByWhetherTheyServeMe() throws Exception {
        // The expert list is opened from the asker view of the consultation list.
        ConsultListActivity list = consultations();
        askedByMe(list);
        list.findViewById(R.id.tv_ExpertsList).performClick();
        ExpertListActivity experts = Screens.next(list, ExpertListActivity.class);
        ProgramHost.settle();
        View page = experts.findViewById(R.id.rl_container);
        // Unfiltered, both experts checked here are listed.
        assertTrue(ProgramHost.shows(page, "李强") && ProgramHost.shows(page, "孙丽"));
        page.findViewById(R.id.iv_adv).performClick();
        // Both filters keep the same single expert and drop the other.
        choose("可能为我服务的师资");
        assertTrue(ProgramHost.shows(page, "孙丽") && !ProgramHost.shows(page, "李强"));

        page.findViewById(R.id.iv_adv).performClick();
        choose("为我服务过的师资");
        assertTrue(ProgramHost.shows(page, "孙丽") && !ProgramHost.shows(page, "李强"));
        // Ends by handing the server to Screens.unanswered.
        Screens.unanswered(standIn.server);
    }

    @Test
    public void askerAddsASlotRequestOnceTheConsultationEnded() throws Exception {
        // A follow-up request is added to consultation 2732, a past consultation of this account.
        ConsultListActivity list = consultations();
        askedByMe(list);
        ConsultDetailActivity detail = detail(list, "护理质量检查怎么开展？");
        // 追加咨询 opens ConsultStatusActivity for the new request.
        Screens.find(detail.findViewById(R.id.ll_buttons), "追加咨询").performClick();
        ConsultStatusActivity more = Screens.next(detail, ConsultStatusActivity.class);
        ProgramHost.settle();
        more.findViewById(R.id.tv_typeName).performClick();
        pick("实时互动咨询");
        // The same type is picked a second time before the slot list is opened.
        more.findViewById(R.id.tv_typeName).performClick();
        pick("实时互动咨询");
        more.findViewById(R.id.tv_unit).performClick();
        ProgramHost.settle();
        // The unit picker for real-time consulting is a DialogConsultSlots listing bookable
        // periods.
        DialogConsultSlots slots = (DialogConsultSlots) more.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogConsultSlots).findFirst().get();
        AdapterView<?> periods = slots.getView().findViewById(R.id.listview);
        // Collects every period's text; a set the size of the list shows that no period is offered
        // twice.
        java.util.Set<String> offered = new java.util.HashSet<>();
        for (int i = 0; i < periods.getAdapter().getCount(); i++) {
            offered.add(((android.widget.TextView) periods.getAdapter().getView(i, null, periods).findViewById(R.id.tv_time)).getText().toString());
        }
        assertEquals(periods.getAdapter().getCount(), offered.size());
        View first = periods.getAdapter().getView(0, null, periods);
        // The first period runs 09:00 to 09:30 on some day.
        assertTrue(((android.widget.TextView) first.findViewById(R.id.tv_time)).getText().toString().endsWith("日09:00至09:30"));
        ((CompoundButton) first.findViewById(R.id.cb)).setChecked(true);
        slots.getView().findViewById(R.id.tv_ok).performClick();
        // One chosen period costs 20.0元.
        assertTrue(ProgramHost.shows(more.findViewById(R.id.tv_money), "20.0元"));
        ((CompoundButton) more.findViewById(R.id.cb_balance)).setChecked(true);
        more.findViewById(R.id.tv_submit).performClick();
        ProgramHost.settle();
        // Too low a balance is refused with a toast, and consultation 2732 keeps status 4.
        assertEquals("你的账号余额不足，请充值后再发起咨询！", ShadowToast.getTextOfLatestToast());
        assertEquals(4, standIn.server.row("consult", "ConsultId", 2732).getIntValue("Status"));

        // Worked example: a balance of 2000 pays the 20.0元, 2000 in hundredths, and leaves 0,
        // checked below.
        standIn.server.row("wallet", "UserId", 2).put("Balance", 2000);
        more.findViewById(R.id.tv_submit).performClick();
        ProgramHost.settle();
        assertEquals("追加咨询已发起", ShadowToast.getTextOfLatestToast());
        // Success reopens the consultation, which now waits for the expert to accept.
        ConsultDetailActivity again = Screens.next(more, ConsultDetailActivity.class);
        ProgramHost.settle();
        assertTrue(ProgramHost.shows(again.findViewById(R.id.listview_status), "等待接受咨询"));
        // The new request is the status row of 2732 with status 0.
        JSONObject request = standIn.server.rows("consultstatus").stream()
                .filter(x -> x.getIntValue("ConsultId") == 2732 && x.getIntValue("Status") == 0).findFirst().get();
        // Its type is 1 for real-time consulting. The start 540 is 9×60, the 09:00 of the chosen
        // period.
        assertEquals(1, request.getIntValue("ConsultType"));
        assertEquals(540, request.getIntValue("StartTime"));
        assertEquals(0, standIn.server.row("wallet", "UserId", 2).getIntValue("Balance"));
        // Ends by handing the server to Screens.unanswered.
        Screens.unanswered(standIn.server);
    }
}
