package com.cms.peixun.activity.meeting.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import com.cms.activity.ReplyActivity;
import com.cms.activity.selectuser.SelectUserActivity;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.meeting.dialog.DialogExtendMeetingDialog;
import com.cms.peixun.activity.meeting.dialog.DialogMeetingWithdraw;
import com.cms.peixun.bean.meeting.MeetingDetailInfo;
import com.cms.peixun.widget.spinnerwheel.WheelDrag;
import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.activity.organization.MainActivity;
import com.cms.peixun.bean.meeting.PlatformMeetingSearchItem;
import com.cms.peixun.modules.search.SearchByTagActivity;
import com.cms.peixun.wxapi.WXPayEntryActivity;
import com.cms.base.widget.pulltorefresh.PullToRefreshListView;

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

import java.util.ArrayList;
import java.util.List;


import static com.cms.peixun.Screens.begin;
import static com.cms.peixun.Screens.find;
import static com.cms.peixun.Screens.next;
import static com.cms.peixun.Screens.rowOf;
import static com.cms.peixun.Screens.sees;
import static com.cms.peixun.Screens.tab;
import static com.cms.peixun.Screens.unanswered;
import static com.cms.peixun.Screens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting jobs in 江南医疗 for the expert 李强 (13800000002), from the organisation main
 * screen's address book to a colleague's meetings and on to the meeting hub, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    /**
     * Set in start() and used later to build the explicit intents of the editing test.
     */
    Application app;

    @Before
    public void start() throws Exception {
        app = begin(RuntimeEnvironment.getApplication());
        ProgramHost.enter(app, 1002, true);
    }

    /**
     * The inner ListView's adapter is a HeaderViewListAdapter; unwrapping it gives the meetings
     * alone, so item i here is list position i + 1 with the header row counted.
     */
    static ListAdapter meetings(MeetingListActivity list) {
        return ((HeaderViewListAdapter) ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshScrollView))
                .getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** 陈洁's meetings, from the address book of the organisation's main screen. */
    MeetingListActivity colleaguesMeetings() throws Exception {
        // A fresh main screen is built on each call; tab 1 holds the address book, and the
        // colleague's row is found by name and clicked through its row view.
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, 1);
        sees(main, "陈洁");
        rowOf(find(main.getWindow().getDecorView(), "陈洁")).performClick();
        UserDetailActivity colleague = next(main, UserDetailActivity.class);
        // The meeting button is waited for until findViewById returns it.
        assertTrue(ProgramHost.runUntil(() -> colleague.findViewById(R.id.btn_user_detail_student_meeting) != null, 10000));
        colleague.findViewById(R.id.btn_user_detail_student_meeting).performClick();
        MeetingListActivity list = next(colleague, MeetingListActivity.class);
        sees(list, "陈洁的会议");
        // The colleague has three meetings in the seed; tests that add meetings count up from
        // this.
        assertTrue(ProgramHost.runUntil(() -> meetings(list).getCount() == 3, 10000));
        return list;
    }

    @Test
    public void browsingAndSearchingMeetings() throws Exception {
        MeetingListActivity list = colleaguesMeetings();
        sees(list, "静脉治疗专科交流会");
        assertEquals("新护士岗前培训说明会", ((PlatformMeetingSearchItem) meetings(list).getItem(2)).Title);

        // iv_adv starts the search form for a result, and the form is built from that queued
        // intent.
        list.findViewById(R.id.iv_adv).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        sees(search, "学术会议");
        find(search.getWindow().getDecorView(), "学术会议").performClick();
        search.findViewById(R.id.tv_start_time).performClick();
        // Idling the main looper lets the date dialog appear before getLatestDialog reads it; OK
        // keeps the time preset in the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okBtn).performClick();
        search.findViewById(R.id.rl_tag).performClick();
        ShadowActivity.IntentForResult tagAsked = shadowOf(search).getNextStartedActivityForResult();
        SearchByTagActivity tags = Robolectric.buildActivity(SearchByTagActivity.class, tagAsked.intent).setup().get();
        sees(tags, "岗前培训");
        ((CompoundButton) find(tags.getWindow().getDecorView(), "护理")).setChecked(true);
        // Results go up the chain by hand: the tag picker's to the search form, then, after
        // tv_search, the search form's to the list, which reloads with both filters.
        shadowOf(search).receiveResult(tagAsked.intent, Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        search.findViewById(R.id.tv_search).performClick();
        shadowOf(list).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());

        // Category and tag together leave one of the three meetings, and the caption names both
        // filters.
        assertTrue(ProgramHost.runUntil(() -> meetings(list).getCount() == 1, 10000));
        assertEquals("静脉治疗专科交流会", ((PlatformMeetingSearchItem) meetings(list).getItem(0)).Title);
        sees(list, "标签：护理 分类：学术会议");
        // Position 1 is item 0 once the header row is counted.
        list.pullToRefreshScrollView.getRefreshableView().performItemClick(null, 1, 0);
        MeetingDetailActivity hub = next(list, MeetingDetailActivity.class);
        sees(hub, "静脉治疗专科交流会");
        // The info line joins start time, end time and status, with a newline before the status.
        assertEquals("时间：2030-05-10 14:00:00 至 2030-05-10 17:00:00\n状态：尚未开始",
                ((TextView) hub.findViewById(R.id.tv_meeting_info)).getText().toString());
        unanswered(standIn.server);
    }

    /** The hub of one of 陈洁's meetings. */
    MeetingDetailActivity hubOf(String title) throws Exception {
        MeetingListActivity list = colleaguesMeetings();
        // The click is issued at position i + 1 for each item whose title matches.
        for (int i = 0; i < meetings(list).getCount(); i++) {
            if (((PlatformMeetingSearchItem) meetings(list).getItem(i)).Title.equals(title))
                list.pullToRefreshScrollView.getRefreshableView().performItemClick(null, i + 1, 0);
        }
        MeetingDetailActivity hub = next(list, MeetingDetailActivity.class);
        sees(hub, title);
        return hub;
    }

    /**
     * Asserts the entry is shown, clicks it inside the hub's entry list and returns the started
     * intent for the caller to build its screen from; the intent is taken off the queue, so a
     * second call sees the next one.
     */
    static Intent clickRow(MeetingDetailActivity hub, String text) throws InterruptedException {
        sees(hub, text);
        ((View) find(hub.findViewById(R.id.ll_entries), text)).performClick();
        return shadowOf(hub).getNextStartedActivity();
    }

    /**
     * Waits on the latest toast instead of reading it once, since some toasts appear only after an
     * asynchronous step; the failure message shows the toast found instead.
     */
    static void toast(String text) throws InterruptedException {
        assertTrue(text + ", not " + ShadowToast.getTextOfLatestToast(), ProgramHost.runUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void buyingATicket() throws Exception {
        MeetingDetailActivity hub = hubOf("护理质量提升研讨会");
        MeetingBuyActivity buy = Robolectric.buildActivity(MeetingBuyActivity.class, clickRow(hub, "报名")).setup().get();
        // Price and balance are read before buying: 300.00 per person against a balance of 0.00.
        sees(buy, "¥300.00元/人");
        sees(buy, "(可用余额： 0.00元)");
        buy.findViewById(R.id.btn_buy).performClick();
        // No payment method gives a toast; the wallet choice with 0.00 then fails on balance, and
        // no sale row is written.
        toast("请选择支付方式");
        ((CompoundButton) buy.findViewById(R.id.cb_my)).setChecked(true);
        buy.findViewById(R.id.btn_buy).performClick();
        toast("余额不足");
        assertTrue(standIn.server.rows("meetingsale").isEmpty());

        // The top-up path: WeChat Pay for the ticket's price, into the wallet.
        ((CompoundButton) buy.findViewById(R.id.cb_weixin)).setChecked(true);
        buy.findViewById(R.id.btn_buy).performClick();
        Intent topUp = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(WXPayEntryActivity.class.getName(), topUp.getComponent().getClassName());
        // The top-up amount is in cents: the 300.00 ticket becomes 30000.
        assertEquals(30000, topUp.getIntExtra("money", 0));
        assertEquals(WXPayEntryActivity.TYPE_QIANBAO, topUp.getIntExtra("type", 0));

        // With money in the wallet (as a test gives it), the ticket is bought and kept.
        JSONObject wallet = standIn.server.row("wallet", "UserId", 2);
        // The wallet row is edited in place to 50000 cents; the test later reads this same object,
        // expecting the purchase to have changed it.
        wallet.put("Balance", 50000);
        ((CompoundButton) buy.findViewById(R.id.cb_my)).setChecked(true);
        buy.findViewById(R.id.btn_buy).performClick();
        toast("报名成功");
        assertTrue(buy.isFinishing());
        // 50000 minus the 30000 ticket leaves 20000, i.e. 200.00.
        assertEquals(20000, wallet.getIntValue("Balance"));
        // The buyer, user 2, must be enrolled in meeting 3201 with Role 16; get() fails the test
        // if no such row exists.
        assertEquals(16, standIn.server.rows("meetinguser").stream()
                .filter(u -> u.getIntValue("UserId") == 2 && u.getIntValue("PlatformMeetingId") == 3201).findFirst().get().getIntValue("Role"));

        // A group's tickets: each attendee needs a name, and the rest of the wallet is too little.
        AddAttendeesInfoActivity group = Robolectric.buildActivity(AddAttendeesInfoActivity.class, clickRow(hub, "团体报名")).setup().get();
        // Paying is refused until each attendee row has a name; the two rows are then filled with
        // name and phone.
        group.findViewById(R.id.tv_pay).performClick();
        toast("姓名不能为空");
        ViewGroup rows = group.findViewById(R.id.ll_users);
        String[][] people = {{"周婷", "13703200011"}, {"吴静", "13703200012"}};
        for (int i = 0; i < 2; i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_name)).setText(people[i][0]);
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_phone)).setText(people[i][1]);
        }
        group.findViewById(R.id.tv_pay).performClick();
        MeetingBuyActivity groupBuy = next(group, MeetingBuyActivity.class);
        // Two attendees at 300.00 make 600.00, more than the 200.00 left, so the group purchase
        // fails and the first sale stays the only one.
        sees(groupBuy, "报名人数： 2");
        sees(groupBuy, "¥600.00");
        ((CompoundButton) groupBuy.findViewById(R.id.cb_my)).setChecked(true);
        groupBuy.findViewById(R.id.btn_buy).performClick();
        toast("余额不足");
        assertEquals(1, standIn.server.rows("meetingsale").size());
        unanswered(standIn.server);
    }

    @Test
    public void agentsPolicyPersonsTagsAndComments() throws Exception {
        MeetingDetailActivity hub = hubOf("护理质量提升研讨会");
        MeetingPolicyActivity policy = Robolectric.buildActivity(MeetingPolicyActivity.class, clickRow(hub, "代理政策")).setup().get();
        // Each commission rate is shown with one decimal place.
        sees(policy, "直销销售收入提成比例：15.0%");
        sees(policy, "下下级分销收入提成比例：2.0%");
        SalesUserListActivity agents = Robolectric.buildActivity(SalesUserListActivity.class, clickRow(hub, "销售人员")).setup().get();
        sees(agents, "李强");
        sees(agents, "陈洁");
        // The entry's label carries the number of meeting staff in brackets.
        MeetingPersonsActivity persons = Robolectric.buildActivity(MeetingPersonsActivity.class, clickRow(hub, "会务人员（1）")).setup().get();
        sees(persons, "陈洁");

        sees(hub, "自定义标签");
        ((View) find(hub.findViewById(R.id.ll_entries), "自定义标签")).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(hub).getNextStartedActivityForResult();
        MeetingCustomTagActivity tags = Robolectric.buildActivity(MeetingCustomTagActivity.class, asked.intent).setup().get();
        sees(tags, "岗前培训");
        // Confirming with no tag chosen or typed is refused with a toast.
        tags.findViewById(R.id.tv_sure).performClick();
        toast("请输入标签内容");
        EditText tagText = tags.findViewById(R.id.search_keyword_et);
        CompoundButton induction = (CompoundButton) find(tags.getWindow().getDecorView(), "岗前培训");
        induction.setChecked(true);
        induction.setChecked(false); // unchecked again: the tag leaves the field
        assertEquals("", tagText.getText().toString());
        ((CompoundButton) find(tags.getWindow().getDecorView(), "护理")).setChecked(true);
        // A typed word is appended after a space to what checking 护理 put in the field; on confirm
        // the meeting holds two tag ids, the second a newly stored tag named 手术室.
        tagText.setText(tagText.getText() + " 手术室");
        tags.findViewById(R.id.tv_sure).performClick();
        assertTrue(ProgramHost.runUntil(tags::isFinishing, 10000));
        JSONObject meeting = standIn.server.row("platformmeeting", "PlatformMeetingId", 3201);
        assertEquals(2, meeting.getJSONArray("TagIds").size());
        assertEquals("手术室", standIn.server.row("tag", "TagId", meeting.getJSONArray("TagIds").get(1)).getString("TagName"));
        shadowOf(hub).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(tags).getResultIntent());

        ((View) find(hub.findViewById(R.id.ll_entries), "发表意见")).performClick();
        // The editor's intent is peeked, not taken, leaving it queued for the later write call.
        ReplyActivity editor = Robolectric.buildActivity(ReplyActivity.class, shadowOf(hub).peekNextStartedActivityForResult().intent).setup().get();
        editor.findViewById(R.id.tv_ok).performClick();
        // An empty reply is refused and the editor stays open.
        assertFalse("text is required", editor.isFinishing());
        write(hub, "会务安排很周到");
        sees(hub, "会务安排很周到");
        JSONObject first = standIn.server.row("reply", "Contents", "会务安排很周到");
        // The stored reply belongs to user 2, the signed-in user.
        assertEquals(2, first.getIntValue("UserId"));
        ((View) find(hub.findViewById(R.id.ll_entries), "发表意见")).performClick();
        write(hub, "建议增加病例讨论环节");
        sees(hub, "建议增加病例讨论环节");

        // 引用 the first, 添加批注 on the second, 编辑 the first: each stored and shown.
        onReply(hub, "会务安排很周到", "引用(第1)条", "同意，签到也很顺利");
        sees(hub, "同意，签到也很顺利");
        assertTrue(ProgramHost.shows(rowOf(find(hub.findViewById(R.id.fl_reply), "同意，签到也很顺利")), "引用第(1)条"));
        // The quoting reply stores the quoted reply's id as its RefIds string.
        assertEquals(first.getString("ReplyId"), standIn.server.row("reply", "Contents", "同意，签到也很顺利").getString("RefIds"));
        onReply(hub, "建议增加病例讨论环节", "添加批注", "病例由护理部准备");
        sees(hub, "病例由护理部准备");
        assertTrue(ProgramHost.shows(rowOf(find(hub.findViewById(R.id.fl_reply), "病例由护理部准备")), "建议增加病例讨论环节"));
        // A 批注 is stored in replycomment under the id of the reply it annotates, not as a reply of
        // its own.
        assertEquals(standIn.server.row("reply", "Contents", "建议增加病例讨论环节").getIntValue("ReplyId"),
                standIn.server.row("replycomment", "Contents", "病例由护理部准备").getIntValue("ReplyId"));
        onReply(hub, "会务安排很周到", "编辑", "会务安排很周到，茶歇也准备得好");
        sees(hub, "会务安排很周到，茶歇也准备得好");
        // The edit is expected to change the stored row the test already holds.
        assertEquals("会务安排很周到，茶歇也准备得好", first.getString("Contents"));
        View quoting = rowOf(find(hub.findViewById(R.id.fl_reply), "同意，签到也很顺利"));
        // Expanding the quote shows one entry with the quoted reply's edited text, so quotes show
        // the reply's current content; no resent entry exists yet.
        quoting.findViewById(R.id.tv_ref).performClick();
        assertEquals(1, ((ViewGroup) quoting.findViewById(R.id.ll_ref)).getChildCount());
        assertTrue(ProgramHost.shows(quoting.findViewById(R.id.ll_ref), "会务安排很周到，茶歇也准备得好"));
        assertEquals(null, find(hub.getWindow().getDecorView(), "重发第"));

        // 重发 of his second: the thread's newest entry, labelled by its own number; a 批注 on it
        // is one on the second; 撤销重发 on it takes the entry away and leaves the reply and the
        // 批注 as they were; the next entry (his third sent again) inherits neither.
        Screens.confirm(hub, rowOf(find(hub.findViewById(R.id.fl_reply), "建议增加病例讨论环节")), "重发");
        // Three replies stand at this point, so the resent one becomes entry 4: GlobalNo 4, and
        // ResendNo 2 for the second reply.
        sees(hub, "重发第4条");
        JSONObject second = standIn.server.row("reply", "Contents", "建议增加病例讨论环节");
        JSONObject resent = standIn.server.row("reply", "ResendNo", 2);
        assertEquals(4, resent.getIntValue("GlobalNo"));
        onReply(hub, "重发第4条", "添加批注", "收到，会准时");
        sees(hub, "收到，会准时");
        Screens.confirm(hub, rowOf(find(hub.findViewById(R.id.fl_reply), "重发第4条")), "撤销重发");
        assertTrue(ProgramHost.runUntil(() -> find(hub.findViewById(R.id.fl_reply), "重发第4条") == null, 10000));
        // The undo removes the resent row itself, while the original second reply keeps IsDel
        // false.
        assertTrue(!standIn.server.rows("reply").contains(resent) && !second.getBooleanValue("IsDel"));
        sees(hub, "建议增加病例讨论环节");
        Screens.confirm(hub, rowOf(find(hub.findViewById(R.id.fl_reply), "同意，签到也很顺利")), "重发");
        sees(hub, "重发第4条");
        // With the undone entry gone the thread has three entries again, so this resend is
        // numbered 4 as well, yet its ReplyId is larger than the removed one's.
        assertTrue(standIn.server.row("reply", "ResendNo", 3).getIntValue("ReplyId") > resent.getIntValue("ReplyId"));
        assertFalse(ProgramHost.shows(rowOf(find(hub.findViewById(R.id.fl_reply), "重发第4条")), "收到，会准时"));
        assertTrue(ProgramHost.shows(rowOf(find(hub.findViewById(R.id.fl_reply), "收到，会准时")), "建议增加病例讨论环节"));
        unanswered(standIn.server);
    }

    /** The item of the menu of the hub's reply showing text chosen, and the editor it opens written in. */
    static void onReply(MeetingDetailActivity hub, String reply, String item, String text) throws InterruptedException {
        // ll_view of the reply's row opens the action sheet; the parent of the item's text is
        // clicked, as that container is the item.
        rowOf(find(hub.findViewById(R.id.fl_reply), reply)).findViewById(R.id.ll_view).performClick();
        ((View) find(Screens.sheet(RuntimeEnvironment.getApplication()), item).getParent()).performClick();
        write(hub, text);
    }

    /** Picks a time in the date-time dialog shown last, the first wheel turned by a step. */
    static void pickTime(View field, int step) {
        // Idling the main looper shows the dialog before it is read; step 0 keeps the preset time,
        // any other step drags the first wheel found.
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> wheels = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), wheels);
        if (step != 0) WheelDrag.drag((WheelVerticalView) wheels.get(0), step);
        dialog.findViewById(R.id.okBtn).performClick();
    }

    /**
     * Depth-first in child order, so wheels.get(0) is the first wheel in layout order.
     */
    static void collect(View view, List<View> wheels) {
        if (view instanceof WheelVerticalView) wheels.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), wheels);
    }

    @Test
    public void extendingAndWithdrawing() throws Exception {
        // What the meeting has taken, as a test gives it (nothing is sold in the seed).
        JSONObject sale = new JSONObject();
        // 15000 cents of sales on meeting 3203, the sum the withdraw dialog offers as 150.00.
        sale.put("PlatformMeetingId", 3203);
        sale.put("BuyUserId", 1);
        sale.put("Type", 1);
        sale.put("SaleMoney", 15000);
        sale.put("CreateTime", "2025-02-01 10:00:00");
        standIn.server.insert("meetingsale", "SaleRecordId", sale);
        MeetingDetailActivity hub = hubOf("静脉治疗专科交流会");

        MeetingExtendHistoryActivity history = Robolectric.buildActivity(MeetingExtendHistoryActivity.class, clickRow(hub, "推广信息")).setup().get();
        sees(history, "开始时间： 2025-01-03 09:30:00");
        sees(history, "已拒绝");
        final String[] answer = {null};
        // The dialog is built directly, with a callback that joins state and message into answer
        // so the outcome can be awaited.
        DialogExtendMeetingDialog extend = DialogExtendMeetingDialog.getInstance("申请推广", 3203, (state, msg) -> answer[0] = state + msg);
        extend.show(history.getSupportFragmentManager(), "extend");
        // executePendingTransactions attaches the fragment so getView() returns its view.
        history.getSupportFragmentManager().executePendingTransactions();
        extend.getView().findViewById(R.id.okBtn).performClick();
        toast("请选择开始时间");
        pickTime(extend.getView().findViewById(R.id.tv_start_time), 0);
        pickTime(extend.getView().findViewById(R.id.tv_end_time), 1);
        extend.getView().findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> answer[0] != null, 10000));
        // State 1 followed by the success message.
        assertEquals("1申请成功，请等待审核", answer[0]);
        // The request adds a third meetinghot row, for meeting 3203, with AuditStatus 0.
        assertEquals(3, standIn.server.rows("meetinghot").size());
        assertEquals(0, standIn.server.row("meetinghot", "Id", 3203).getIntValue("AuditStatus"));

        // The withdraw dialog needs the meeting's details; they come from the meetingInfo JSON
        // extra of the hub's 报名 intent, parsed back into MeetingDetailInfo.
        MeetingDetailInfo info = JSON.parseObject(clickRow(hub, "报名").getStringExtra("meetingInfo"), MeetingDetailInfo.class);
        final boolean[] done = {false};
        DialogMeetingWithdraw withdraw = DialogMeetingWithdraw.getInstance(info.getPlatformMeetingInfo(), () -> done[0] = true, () -> { });
        withdraw.show(hub.getSupportFragmentManager(), "withdraw");
        hub.getSupportFragmentManager().executePendingTransactions();
        assertTrue(ProgramHost.shows(withdraw.getView(), "可提现总金额为：150.00元"));
        withdraw.getView().findViewById(R.id.okBtn).performClick();
        toast("请输入金额");
        ((EditText) withdraw.getView().findViewById(R.id.et_moeny)).setText("100");
        withdraw.getView().findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> done[0], 10000));
        // Typing 100 asks for 100.00, stored as 10000 cents on the cash-out row.
        assertEquals(10000, standIn.server.row("meetingcashout", "PlatformMeetingId", 3203).getIntValue("Money"));
        unanswered(standIn.server);
    }

    @Test
    public void groupBuyRecordAndRefund() throws Exception {
        // A group's tickets 李强 bought, as a test gives them (nothing is bought in the seed).
        JSONObject sale = new JSONObject();
        // A group sale of 60000 cents for two named attendees, 600.00 in all.
        sale.put("PlatformMeetingId", 3201);
        sale.put("RootId", 1002);
        sale.put("BuyUserId", 2);
        sale.put("Type", 2);
        sale.put("IsGroupBuy", true);
        sale.put("JoinUsers", JSON.parseArray("[{\"RealName\":\"周婷\",\"MobilePhone\":\"13703200011\"},"
                + "{\"RealName\":\"吴静\",\"MobilePhone\":\"13703200012\"}]"));
        sale.put("SaleMoney", 60000);
        sale.put("CreateTime", "2025-02-10 09:00:00");
        standIn.server.insert("meetingsale", "SaleRecordId", sale);
        MeetingDetailActivity hub = hubOf("护理质量提升研讨会");

        MeetingGroupBuyRecordActivity record = Robolectric.buildActivity(MeetingGroupBuyRecordActivity.class,
                clickRow(hub, "拼团记录 2025-02-10 09:00:00")).setup().get();
        sees(record, "共2人");
        sees(record, "600.00");
        record.findViewById(R.id.tv_return_premium).performClick();
        record.getSupportFragmentManager().executePendingTransactions();
        // The refund form is the fragment tagged inputCatering; its reason is filled before OK.
        View ask = record.getSupportFragmentManager().findFragmentByTag("inputCatering").getView();
        ((EditText) ask.findViewById(R.id.et_allowReason)).setText("行程有变");
        ask.findViewById(R.id.okBtn).performClick();
        // The refund's completion is awaited as a fragment with the empty tag appearing.
        assertTrue(ProgramHost.runUntil(() -> record.getSupportFragmentManager().findFragmentByTag("") != null, 10000));
        JSONObject refund = standIn.server.row("meetingrefund", "SaleRecordId", sale.get("SaleRecordId"));
        // The refund covers the whole 60000, keeps the reason, and starts at State 1, which the
        // audit list shows as 待审核.
        assertEquals(60000, refund.getIntValue("RefundMoney"));
        assertEquals("行程有变", refund.getString("Reason"));
        assertEquals(1, refund.getIntValue("State"));

        RefundUserListActivity refunds = Robolectric.buildActivity(RefundUserListActivity.class, clickRow(hub, "退费审核")).setup().get();
        sees(refunds, "李强");
        sees(refunds, "待审核");
        View row = rowOf(find(refunds.getWindow().getDecorView(), "李强"));
        // Refusing raises a confirmation found by its question text; OK there brings a toast
        // asking for the refusal reason, and cancel then closes it.
        row.findViewById(R.id.btn_not_pass).performClick();
        answer(refunds, "您确定通过此退款申请吗？", R.id.okBtn);
        toast("请输入审核不通过的理由");
        answer(refunds, "您确定通过此退款申请吗？", R.id.cancelBtn);
        // Passing is asked first; the code then reads the list again and sends no audit, so the
        // refund stays pending.
        row.findViewById(R.id.btn_pass).performClick();
        answer(refunds, "您确定通过此退款申请吗？", R.id.okBtn);
        sees(refunds, "待审核");
        assertEquals(1, refund.getIntValue("State"));
        unanswered(standIn.server);
    }

    /** Confirms the wheel popup shown last, its first wheel turned by a step. */
    static void pickFromWheel(View field, int step) {
        // The popup is read from the latest PopupWindow after idling; only the id_province wheel
        // is turned and btn_myinfo_sure confirms, so step 0 keeps the preset entry.
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        if (step != 0) WheelDrag.drag((WheelVerticalView) popup.findViewById(R.id.id_province), step);
        popup.findViewById(R.id.btn_myinfo_sure).performClick();
    }

    /** Answers the alert dialog the form shows with its OK or cancel button. */
    static void answer(FragmentActivity screen, String text, int button) throws InterruptedException {
        // Waits for a fragment whose view contains the text, clicks the button in that same view,
        // then idles the looper so what the button starts runs before the next step.
        assertTrue(text, ProgramHost.runUntil(() -> screen.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getView() != null && find(f.getView(), text) != null), 10000));
        View dialog = screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getView() != null && find(f.getView(), text) != null).findFirst().get().getView();
        dialog.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void creatingAMeeting() throws Exception {
        MeetingListActivity list = colleaguesMeetings();
        // The add button is waited for until isShown, not merely present.
        assertTrue(ProgramHost.runUntil(() -> list.findViewById(R.id.iv_add).isShown(), 10000));
        list.findViewById(R.id.iv_add).performClick();
        EditMeetingActivity form = next(list, EditMeetingActivity.class);
        TextView platformShare = form.findViewById(R.id.tv_proxy_systempercent);
        // The platform's share arrives with the form's load; 8% is the expected rate.
        assertTrue(ProgramHost.runUntil(() -> "平台管理费 销售收入的8%".equals(platformShare.getText().toString()), 10000));

        ((CompoundButton) form.findViewById(R.id.sw_online)).setChecked(true);
        // Submitting first asks to confirm the default meeting format, then refuses an empty title
        // with a toast.
        form.findViewById(R.id.btn_submit).performClick();
        answer(form, "您尚未进行直播会场设置，默认为图文会议形式？", R.id.okBtn);
        toast("会议主题不能为空");

        ((EditText) form.findViewById(R.id.et_meeting_title)).setText("护理安全管理论坛");
        ((CompoundButton) form.findViewById(R.id.sw_public)).setChecked(true);
        pickFromWheel(form.findViewById(R.id.tv_region), 0);
        // Six steps on the type wheel give 学术会议, which the stored meeting carries as TypeId 7.
        pickFromWheel(form.findViewById(R.id.tv_classify), 6);
        assertEquals("学术会议", ((TextView) form.findViewById(R.id.tv_classify)).getText().toString());
        pickFromWheel(form.findViewById(R.id.tv_industry), 0);
        pickTime(form.findViewById(R.id.tv_start_time), 1);
        pickTime(form.findViewById(R.id.tv_end_time), 2);
        ((EditText) form.findViewById(R.id.att_content_fl).findViewById(R.id.et_input)).setText("交流护理安全管理的经验。");
        ((EditText) form.findViewById(R.id.et_percent1)).setText("20");
        ((EditText) form.findViewById(R.id.et_percent2)).setText("6");
        ((EditText) form.findViewById(R.id.et_percent3)).setText("3");
        form.findViewById(R.id.btn_submit).performClick();
        answer(form, "您尚未进行直播会场设置，默认为图文会议形式？", R.id.okBtn);
        // Declining the sub-venue question leads to the plain success dialog, after which the new
        // meeting's hub opens.
        answer(form, "会议发布成功,本会议是否有分会场？", R.id.cancelBtn);
        answer(form, "会议发布成功", R.id.okBtn);

        // The row is found by title; user 2 created it, and the percentages are stored under
        // Percent as the typed strings.
        JSONObject made = standIn.server.row("platformmeeting", "Title", "护理安全管理论坛");
        assertEquals(2, made.getIntValue("CreateUserId"));
        assertEquals(7, made.getIntValue("TypeId"));
        assertEquals(1, made.getIntValue("IsExtend"));
        assertEquals("交流护理安全管理的经验。", made.getString("Contents"));
        assertEquals("20", made.getJSONObject("Percent").getString("percent1"));
        MeetingDetailActivity hub = next(form, MeetingDetailActivity.class);
        // The hub receives the new meeting's id as its meetingId extra.
        assertEquals(made.getIntValue("PlatformMeetingId"), hub.getIntent().getIntExtra("meetingId", 0));
        sees(hub, "护理安全管理论坛");
        unanswered(standIn.server);
    }

    /** The form's title, region, type, industry, times and content filled. */
    static void fill(EditMeetingActivity form, String title) {
        ((EditText) form.findViewById(R.id.et_meeting_title)).setText(title);
        // Zero steps keep the preset region and industry; the type wheel takes 6 steps as in
        // creatingAMeeting.
        pickFromWheel(form.findViewById(R.id.tv_region), 0);
        pickFromWheel(form.findViewById(R.id.tv_classify), 6);
        pickFromWheel(form.findViewById(R.id.tv_industry), 0);
        pickTime(form.findViewById(R.id.tv_start_time), 1);
        pickTime(form.findViewById(R.id.tv_end_time), 2);
        ((EditText) form.findViewById(R.id.att_content_fl).findViewById(R.id.et_input)).setText("手术室护理经验交流。");
        ((CompoundButton) form.findViewById(R.id.sw_offline)).setChecked(true);
    }

    /** 陈洁 picked as the attendee in the organisation's tree. */
    static void invite(EditMeetingActivity form) throws InterruptedException {
        // The attendee field starts the user picker for a result; the picked person's name then
        // fills the field.
        form.findViewById(R.id.tv_input_joinuser_user).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        SelectUserActivity picker = Robolectric.buildActivity(SelectUserActivity.class, asked.intent).setup().get();
        ListView people = ((PullToRefreshListView) picker.findViewById(R.id.person_listView)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> Screens.position(people, "陈洁") >= 0, 10000));
        Screens.tap(people, "陈洁");
        picker.findViewById(R.id.btn_ok).performClick();
        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("陈洁", ((TextView) form.findViewById(R.id.tv_input_joinuser_user)).getText().toString());
    }

    @Test
    public void aSiteMeetingWithAnAttendeeAndASubVenue() throws Exception {
        MeetingListActivity list = colleaguesMeetings();
        assertTrue(ProgramHost.runUntil(() -> list.findViewById(R.id.iv_add).isShown(), 10000));
        list.findViewById(R.id.iv_add).performClick();
        EditMeetingActivity form = next(list, EditMeetingActivity.class);
        fill(form, "手术室护理沙龙");
        form.findViewById(R.id.tv_offline_address).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        MapPlaceChooseActivity place = Robolectric.buildActivity(MapPlaceChooseActivity.class, asked.intent).setup().get();
        ((EditText) place.findViewById(R.id.et_address)).setText("南京市鼓楼区中山路321号");
        ((EditText) place.findViewById(R.id.et_latitude)).setText("32.06");
        ((EditText) place.findViewById(R.id.et_longitude)).setText("118.78");
        place.findViewById(R.id.btn_sure).performClick();
        // The place form's own result code is passed on instead of RESULT_OK.
        shadowOf(form).receiveResult(asked.intent, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
        assertEquals("南京市鼓楼区中山路321号", ((TextView) form.findViewById(R.id.tv_offline_address)).getText().toString());
        form.findViewById(R.id.btn_submit).performClick();
        answer(form, "您尚未进行直播会场设置，默认为图文会议形式？", R.id.okBtn);
        // An offline meeting without attendees is refused after the format confirmation.
        toast("参会者不能为空");
        invite(form);
        form.findViewById(R.id.btn_submit).performClick();
        answer(form, "您尚未进行直播会场设置，默认为图文会议形式？", R.id.okBtn);
        // Answering yes to the sub-venue question opens a second form for it after the success
        // dialog.
        answer(form, "会议发布成功,本会议是否有分会场？", R.id.okBtn);
        answer(form, "会议发布成功", R.id.okBtn);
        JSONObject made = standIn.server.row("platformmeeting", "Title", "手术室护理沙龙");
        assertEquals("南京市鼓楼区中山路321号", made.getString("Address"));
        // The stored meeting keeps the chosen address and MeetingFormat 2, and the invited user 4
        // is enrolled with Role 3.
        assertEquals(2, made.getIntValue("MeetingFormat"));
        assertTrue(standIn.server.rows("meetinguser").stream().anyMatch(u -> u.get("PlatformMeetingId").equals(made.get("PlatformMeetingId"))
                && u.getIntValue("UserId") == 4 && u.getIntValue("Role") == 3));

        // The sub-venue is a meeting of its own, set under the first as its course.
        EditMeetingActivity sub = next(form, EditMeetingActivity.class);
        sees(sub, "添加分会场");
        fill(sub, "手术室护理沙龙（分会场）");
        invite(sub);
        sub.findViewById(R.id.btn_submit).performClick();
        answer(sub, "您尚未进行直播会场设置，默认为图文会议形式？", R.id.okBtn);
        answer(sub, "会议发布成功", R.id.okBtn);
        // The sub-venue form closes itself once its success dialog is confirmed.
        assertTrue(ProgramHost.runUntil(sub::isFinishing, 10000));
        JSONObject part = standIn.server.row("platformmeeting", "Title", "手术室护理沙龙（分会场）");
        // The link row under the first meeting points at the sub-venue through CourseId, with
        // DataType 1.
        JSONObject link = standIn.server.row("meetingcourse", "PlatformMeetingId", made.get("PlatformMeetingId"));
        assertEquals(part.getIntValue("PlatformMeetingId"), link.getIntValue("CourseId"));
        assertEquals(1, link.getIntValue("DataType"));

        // Back in 陈洁's meetings, read again: both, to which she is invited, are in the list.
        MeetingListActivity again = Robolectric.buildActivity(MeetingListActivity.class, list.getIntent()).setup().get();
        // Three seeded meetings plus the two new ones make five.
        assertTrue(ProgramHost.runUntil(() -> meetings(again).getCount() == 5, 10000));
        assertTrue(java.util.stream.IntStream.range(0, 5).anyMatch(i -> "手术室护理沙龙".equals(((PlatformMeetingSearchItem) meetings(again).getItem(i)).Title)));
        unanswered(standIn.server);
    }

    @Test
    public void editingAMeetingAndTurningItToOnDemand() throws Exception {
        // The form's edit and turn modes have no caller: it starts from an intent with the extras
        // its code reads, for a meeting 李强 hosts.
        Intent edit = new Intent(app, EditMeetingActivity.class).putExtra("meetingId", 3203);
        EditMeetingActivity editor = Robolectric.buildActivity(EditMeetingActivity.class, edit).setup().get();
        EditText named = editor.findViewById(R.id.et_meeting_title);
        // The form loads the meeting's current title before anything changes; region and industry
        // are picked again before submitting.
        assertTrue(ProgramHost.runUntil(() -> "静脉治疗专科交流会".equals(named.getText().toString()), 10000));
        named.setText("静脉治疗专科交流会（第二期）");
        pickFromWheel(editor.findViewById(R.id.tv_region), 0);
        pickFromWheel(editor.findViewById(R.id.tv_industry), 0);
        editor.findViewById(R.id.btn_submit).performClick();
        answer(editor, "会议修改成功", R.id.okBtn);
        assertTrue(editor.isFinishing());
        assertEquals("静脉治疗专科交流会（第二期）", standIn.server.row("platformmeeting", "PlatformMeetingId", 3203).getString("Title"));

        Intent intent = new Intent(app, EditMeetingActivity.class).putExtra("meetingId", 3203).putExtra("isturn", 1);
        EditMeetingActivity form = Robolectric.buildActivity(EditMeetingActivity.class, intent).setup().get();
        EditText title = form.findViewById(R.id.et_meeting_title);
        assertTrue(ProgramHost.runUntil(() -> "静脉治疗专科交流会（第二期）".equals(title.getText().toString()), 10000));
        // The saved start time is loaded and shown to the minute.
        assertEquals("2030-05-10 14:00", ((TextView) form.findViewById(R.id.tv_start_time)).getText().toString());
        pickFromWheel(form.findViewById(R.id.tv_region), 0);
        pickFromWheel(form.findViewById(R.id.tv_industry), 0);
        form.findViewById(R.id.btn_submit).performClick();
        answer(form, "已转为点播", R.id.okBtn);
        assertTrue(form.isFinishing());
        // Turning sets IsDemand on the stored meeting.
        assertTrue(standIn.server.row("platformmeeting", "PlatformMeetingId", 3203).getBooleanValue("IsDemand"));
        unanswered(standIn.server);
    }
}
