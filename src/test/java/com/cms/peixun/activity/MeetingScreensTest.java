package com.cms.peixun.activity;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.R;
import com.cms.peixun.activity.meeting.dialog.DialogMeetingShare;
import com.cms.peixun.activity.meeting.dialog.DialogMeetingWithdraw;
import com.cms.peixun.activity.meeting.dialog.DialogRefundUserAuditDialog;
import com.cms.peixun.bean.meeting.PlatformMeetingShow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting dialogs that no screen of the build opens, shown on a screen of their own: the
 * withdraw, refund-audit and share dialogs find their views and act on them.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingScreensTest {

    private static <T extends DialogFragment> T show(FragmentActivity host, T dialog) {
        dialog.show(host.getSupportFragmentManager(), dialog.getClass().getSimpleName());
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(dialog.getView());
        return dialog;
    }

    @Test
    public void meetingDialogsFindTheirViewsAndAct() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);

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
