package com.cms.peixun.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.activity.meeting.activity.MeetingPolicyActivity;
import com.cms.peixun.activity.meeting.dialog.DialogMeetingShare;
import com.cms.peixun.activity.meeting.dialog.DialogMeetingWithdraw;
import com.cms.peixun.activity.meeting.dialog.DialogRefundUserAuditDialog;
import com.cms.peixun.bean.meeting.PlatformMeetingShow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting screens of the activity package that are in the build, opened on their layouts:
 * the sales-agent policy shows the percentages the server sends, and the withdraw, refund-audit
 * and share dialogs find their views and act on them. The server stand-in has no meeting routes:
 * the test's own server answers the policy.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreensTest {

    private volatile String policyPath;
    @Rule
    public final ProgramHost.Loopback server = new ProgramHost.Loopback(request -> {
        if (!request.startsWith("/PlatformMeeting/SalesAgentPolicyJson/")) return null;
        this.policyPath = request.substring(0, request.indexOf('?'));
        return "{\"Result\":0,\"LiveTeamsPercents\":[],\"DemandTeamsPercents\":[],"
                + "\"LiveTeacherPercent\":{\"Percent1\":30,\"Percent2\":10,\"Percent3\":5,\"SystemPercent\":8,\"TechnologyPercent\":2},"
                + "\"DemandTeacherPercent\":{\"Percent1\":20,\"Percent2\":6,\"Percent3\":3},"
                + "\"PlatformMeetingInfo\":{\"MeetingType\":3}}";
    });

    @Test
    public void policyScreenShowsTheOnDemandPercentsOfAnOnDemandMeeting() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeetingPolicyActivity.class)
                .putExtra("meetingId", 7);
        MeetingPolicyActivity activity = Robolectric.buildActivity(MeetingPolicyActivity.class, intent).setup().get();
        TextView direct = activity.findViewById(R.id.tv_direct_percent);
        assertTrue(ProgramHost.runUntil(() -> direct.getText().toString().contains("%"), 5000));

        assertEquals("/PlatformMeeting/SalesAgentPolicyJson/7", policyPath);
        assertEquals("销售代理政策", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("直销销售收入提成比例：20.0%", direct.getText().toString());
        assertEquals("下级分销收入提成比例：6.0%", ((TextView) activity.findViewById(R.id.tv_xia_percent)).getText().toString());
        assertEquals("下下级分销收入提成比例：3.0%", ((TextView) activity.findViewById(R.id.tv_xiaxia_percent)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_platform_percent)).getText().toString().contains("8.0%"));
        assertTrue(((TextView) activity.findViewById(R.id.tv_TechnologyPercent)).getText().toString().contains("2.0%"));
    }

    private static <T extends DialogFragment> T show(FragmentActivity host, T dialog) {
        dialog.show(host.getSupportFragmentManager(), dialog.getClass().getSimpleName());
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog.getView());
        return dialog;
    }

    @Test
    public void meetingDialogsFindTheirViewsAndAct() {
        FragmentActivity host = Robolectric.buildActivity(MeetingPolicyActivity.class).setup().get();

        // Withdraw: the total is sale plus cashed-out money, and "withdraw all" copies it.
        PlatformMeetingShow meeting = new PlatformMeetingShow();
        meeting.SaleTotalMoney = 12000;
        meeting.CashOutTotalMoney = 345;
        DialogMeetingWithdraw withdraw = show(host, DialogMeetingWithdraw.getInstance(meeting, () -> { }, () -> { }));
        assertEquals("可提现总金额为：123.45元",
                ((TextView) withdraw.getView().findViewById(R.id.tv_draw_money)).getText().toString());
        withdraw.getView().findViewById(R.id.tv_withdraw_all).performClick();
        assertEquals("123.45", ((EditText) withdraw.getView().findViewById(R.id.et_moeny)).getText().toString());

        // Refund audit: refusing needs a reason, which is handed to the caller.
        final String[] reason = {null};
        DialogRefundUserAuditDialog audit = show(host, DialogRefundUserAuditDialog.getInstance("提示", null, r -> reason[0] = r));
        audit.getView().findViewById(R.id.okBtn).performClick();
        assertNull(reason[0]);
        ((EditText) audit.getView().findViewById(R.id.et_notpass_reason)).setText("名额已满");
        audit.getView().findViewById(R.id.okBtn).performClick();
        assertEquals("名额已满", reason[0]);

        // Share: each row calls its own listener.
        final String[] picked = {null};
        DialogMeetingShare share = show(host, DialogMeetingShare.getInstance(() -> picked[0] = "直销", () -> picked[0] = "分销"));
        share.getView().findViewById(R.id.rl_share_fenxiao).performClick();
        assertEquals("分销", picked[0]);
    }
}
