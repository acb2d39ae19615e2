/*
 * Takes a streamer through the personal live list started from a plain intent, with every request
 * answered from standIn.server, whose rows the test edits in place. The list is loaded, searched
 * and pulled down. The start dialog then refuses a broadcast without minutes, and the buy dialog
 * is tried with the empty wallet and then the online way, neither creating a purchase. After the
 * test puts money in the wallet, the wallet purchase adds 60 minutes and the broadcast starts.
 * Both dialogs are DialogFragments held on the activity, and each is reached after executing
 * pending transactions so its view exists.
 */
package com.cms.peixun.modules.entertainment.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.wxapi.WXPayEntryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 韩雪 (13702450001) of 乐享直播 on the personal live list (a dead entry, started from an
 * intent): the broadcasts of the platform, searched and reloaded, starting her own refused
 * without live minutes, buying minutes unpaid from the empty wallet and through WeChat Pay,
 * bought once the test gives her wallet money, and her broadcast started into its live room.
 */
@RunWith(RobolectricTestRunner.class)
public class LivingListActivityTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13702450001");

    /**
     * getView() is null until the dialog's show transaction has run, which is why callers execute
     * pending transactions first.
     */
    private static View view(androidx.fragment.app.DialogFragment dialog, int id) {
        return dialog.getView().findViewById(id);
    }

    /**
     * Polls the start dialog's minutes label until it equals the expected text, and uses that text
     * as the failure message.
     */
    private static void minutes(LivingListActivity list, String text) throws InterruptedException {
        TextView shown = (TextView) view(list.dialogStartLiving, R.id.tv_allowLinkMicMinutes);
        assertTrue(text, ProgramHost.runUntil(() -> text.equals(shown.getText().toString()), 10000));
    }

    @Test
    public void aStreamerBuysMinutesAndStartsHerBroadcast() throws Exception {
        Application app = Screens.begin(RuntimeEnvironment.getApplication());
        ProgramHost.enter(app, 2450, false);
        LivingListActivity list = Robolectric.buildActivity(LivingListActivity.class, new Intent(app, LivingListActivity.class)).setup().get();
        GridView lives = list.findViewById(R.id.gv_living_courseList);
        assertTrue(ProgramHost.runUntil(() -> lives.getAdapter().getCount() == 2, 10000));
        assertEquals(0, Screens.position(lives, "吉他弹唱直播"));
        assertEquals(1, Screens.position(lives, "读书分享直播"));
        // all loaded: a search, and a pull-down after it, still list the broadcasts added since
        JSONObject added = standIn.server.row("course", "CourseName", "吉他弹唱直播").clone();
        added.put("CourseName", "吉他入门直播");
        standIn.server.insert("course", "CourseId", added);
        EditText search = list.findViewById(R.id.et_search);
        search.setText("吉他");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search for "吉他" must list exactly 2 broadcasts, the original one and the one just
        // added, so the other broadcast is filtered out.
        assertTrue(ProgramHost.runUntil(() -> lives.getAdapter().getCount() == 2 && Screens.position(lives, "吉他入门直播") >= 0, 10000));
        added = standIn.server.row("course", "CourseName", "吉他弹唱直播").clone();
        added.put("CourseName", "吉他进阶直播");
        standIn.server.insert("course", "CourseId", added);
        ProgramHost.drag(list.findViewById(R.id.pullToRefreshScrollView), 100, 100, 100, 400);
        // The pull-down must keep the search: the count becomes 3 with the newly added guitar
        // broadcast, and the broadcast without "吉他" stays out.
        assertTrue(ProgramHost.runUntil(() -> lives.getAdapter().getCount() == 3 && Screens.position(lives, "吉他进阶直播") >= 0, 10000));

        list.findViewById(R.id.iv_start_living).performClick();
        list.getSupportFragmentManager().executePendingTransactions();
        minutes(list, "本人当前可用直播时长：0分钟");
        view(list.dialogStartLiving, R.id.tv_bindSureTap).performClick();
        // An empty duration is refused before the available minutes are considered.
        assertEquals("请填写直播时长！", ShadowToast.getTextOfLatestToast());
        ((TextView) view(list.dialogStartLiving, R.id.et_bindDurationTap)).setText("30");
        ((TextView) view(list.dialogStartLiving, R.id.et_title)).setText("周末烘焙直播");
        view(list.dialogStartLiving, R.id.tv_bindSureTap).performClick();
        // Thirty minutes against 0 available is refused, and no course row is created.
        assertEquals("当前可用直播时长不足！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, standIn.server.row("course", "CourseName", "周末烘焙直播"));

        // Buying 60 minutes: the empty wallet pays nothing, nor does WeChat Pay here.
        view(list.dialogStartLiving, R.id.tv_bindBuyTap).performClick();
        list.getSupportFragmentManager().executePendingTransactions();
        GridView sets = (GridView) view(list.dialogBuyLivingMinutes, R.id.gv_buy_set);
        // The buy dialog loads its purchase sets after it is shown, so the test waits for an
        // adapter holding exactly two of them.
        assertTrue(ProgramHost.runUntil(() -> sets.getAdapter() != null && sets.getAdapter().getCount() == 2, 10000));
        assertEquals("当前余额：0.00元", ((TextView) view(list.dialogBuyLivingMinutes, R.id.tv_balance)).getText().toString());
        assertEquals(1, Screens.position(sets, "/300分钟"));
        view(list.dialogBuyLivingMinutes, R.id.tv_buy).performClick();
        ProgramHost.settle();
        assertTrue(standIn.server.rows("personalbuyrecord").isEmpty());
        view(list.dialogBuyLivingMinutes, R.id.tv_bindWayTap_online).performClick();
        // With the online way chosen, buying starts the payment screen for result with the money
        // extra set to 1000.
        view(list.dialogBuyLivingMinutes, R.id.tv_buy).performClick();
        ShadowActivity.IntentForResult topUp = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1000, topUp.intent.getIntExtra("money", 0));
        // Clears the recorded starts so the later wait for a started activity only sees the live
        // room.
        shadowOf(list).clearNextStartedActivities();
        WXPayEntryActivity weixin = Robolectric.buildActivity(WXPayEntryActivity.class, topUp.intent).setup().get();
        assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
        // The payment screen's own result code is handed back with no data, and after settling
        // neither a purchase record nor a minutes row may exist.
        shadowOf(list).receiveResult(topUp.intent, shadowOf(weixin).getResultCode(), null);
        ProgramHost.settle();
        assertTrue(standIn.server.rows("personalbuyrecord").isEmpty());
        assertEquals(null, standIn.server.row("trtcminutes", "UserId", 2450));

        // With money in the wallet (given here), the wallet pays and the minutes are hers.
        JSONObject wallet = standIn.server.row("wallet", "UserId", 2450);
        // With the wallet way and a balance of 1500, the purchase leaves 500, so it costs 1000,
        // the same amount sent to the payment screen, and it adds 60 minutes.
        wallet.put("Balance", 1500);
        view(list.dialogBuyLivingMinutes, R.id.tv_bindWayTap_wallet).performClick();
        view(list.dialogBuyLivingMinutes, R.id.tv_buy).performClick();
        assertTrue(ProgramHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ProgramHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "购买成功，已增加60分钟直播时长"), 10000));
        // The success dialog must be dismissed before the start dialog's label is checked again.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        minutes(list, "本人当前可用直播时长：60分钟");
        assertEquals(500, wallet.getIntValue("Balance"));
        assertEquals(60, standIn.server.row("trtcminutes", "UserId", 2450).getIntValue("Minutes"));

        // The title and the 30-minute duration typed earlier are still in the start dialog, and
        // now 60 minutes are available.
        view(list.dialogStartLiving, R.id.tv_bindSureTap).performClick();
        assertTrue(ProgramHost.runUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 10000));
        Intent room = shadowOf(list).getNextStartedActivity();
        assertEquals(LivingActivity.class.getName(), room.getComponent().getClassName());
        JSONObject course = standIn.server.row("course", "CourseName", "周末烘焙直播");
        assertEquals(2450, course.getIntValue("TeacherUserId"));
        // The live room receives the new course's id and the id of its catalog row, both read from
        // the server.
        assertEquals(course.getIntValue("CourseId"), room.getIntExtra("courseId", 0));
        assertEquals(standIn.server.row("catalog", "CourseId", course.get("CourseId")).getIntValue("CatalogId"), room.getIntExtra("catalogid", 0));
        // Screens.unanswered is given the server once the whole flow has run.
        Screens.unanswered(standIn.server);
    }
}
