package com.cms.peixun.activity.meeting.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.activity.ReplyActivity;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting hub opened from the meeting list: it shows the meeting the server sends,
 * its rows open the meeting screens with the extras they read, and a reply written in the reply
 * editor is posted for the meeting and the reply list loaded again. The server stand-in has no
 * meeting routes: the test's own server answers them.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingDetailActivityTest {
    private static final String DETAIL = "{\"Result\":1,\"IsVisitor\":false,\"IsLive\":false,\"IsCanEnter\":false,"
            + "\"IsCanLive\":false,\"MeetingState\":0,\"MeetingType\":1,\"IsSalesInvite\":false,\"IsSalesAssistant\":false,"
            + "\"PosterId\":0,\"CreateUserId\":1,\"AnchorUserId\":1,\"AnchorUserSex\":1,\"IsDirect\":false,"
            + "\"ImDirectUser\":false,\"ImJoinUser\":false,\"IsExtend\":false,\"IsSpeak\":0,\"State\":0,\"IsSpeaker\":0,"
            + "\"MyUserRole\":1,\"CanConvertDemand\":false,\"IsPlatformMeetingUser\":false,\"canPublish\":true,"
            + "\"PlatformMeetingInfo\":{\"PlatformMeetingId\":5,\"RootId\":1001,\"Title\":\"年度培训大会\","
            + "\"StartTime\":\"2024-05-20 09:00\",\"EndTime\":\"2024-05-20 17:00\",\"ChargeAmount\":300},"
            + "\"JoinUser\":[{\"UserId\":2,\"RealName\":\"李华\",\"IsConfirm\":1},{\"UserId\":3,\"RealName\":\"王芳\",\"IsConfirm\":0}]}";

    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    @Rule
    public final ProgramHost.Loopback server = new ProgramHost.Loopback(request -> {
        String path = request.substring(0, request.indexOf('?'));
        if (!path.startsWith("/PlatformMeeting/")) return null;
        this.requests.add(request);
        return path.startsWith("/PlatformMeeting/GetPlatformMeetingInfonew/") ? DETAIL
                : path.startsWith("/PlatformMeeting/ReplyListNew/") ? "{\"Result\":0,\"ReplyData\":[],\"OtherReply\":[]}"
                : path.equals("/PlatformMeeting/MyListJson") ? "{\"Result\":0,\"recoedCount\":1,"
                + "\"PageData\":[{\"PlatformMeetingId\":5,\"Title\":\"年度培训大会\"}]}"
                : path.equals("/PlatformMeeting/CanCreatePlatformMeeting") ? "{\"CanAdd\":false,\"canCreate\":false}"
                : "{\"Result\":1,\"Message\":\"发表成功\"}";
    });

    private static Intent clickRow(MeetingDetailActivity hub, String text) {
        LinearLayout rows = hub.findViewById(R.id.ll_entries);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView row = (TextView) rows.getChildAt(i);
            if (row.getText().toString().equals(text)) {
                row.performClick();
                return shadowOf(hub).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text);
    }

    private long count(String prefix) {
        synchronized (requests) {
            return requests.stream().filter(r -> r.startsWith(prefix)).count();
        }
    }

    @Test
    public void hubOpensTheMeetingScreensAndPostsAReply() throws Exception {
        MeetingListActivity list = Robolectric.buildActivity(MeetingListActivity.class).setup().get();
        assertTrue(ProgramHost.runUntil(() -> list.adapter.getCount() == 1, 10000));
        list.pullToRefreshScrollView.getRefreshableView().performItemClick(null, 1, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MeetingDetailActivity.class.getName(), intent.getComponent().getClassName());
        MeetingDetailActivity hub = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().get();
        TextView title = hub.findViewById(R.id.tv_meeting_title);
        assertTrue(ProgramHost.runUntil(() -> title.getText().toString().equals("年度培训大会"), 10000));

        Intent buy = clickRow(hub, "报名");
        assertEquals(MeetingBuyActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(5, buy.getIntExtra("meetingId", 0));
        assertEquals(1, buy.getIntExtra("type", 0));
        assertFalse(buy.getBooleanExtra("isGroupBuy", true));
        assertTrue(buy.getParcelableArrayListExtra("joinUsers").isEmpty());
        assertEquals("年度培训大会", JSON.parseObject(buy.getStringExtra("meetingInfo"))
                .getJSONObject("platformMeetingInfo").getString("Title"));

        Intent persons = clickRow(hub, "参会人员（2）");
        assertEquals(MeetingPersonsActivity.class.getName(), persons.getComponent().getClassName());
        assertEquals(2, JSON.parseArray(persons.getStringExtra("users")).size());
        Intent refunds = clickRow(hub, "退费审核");
        assertEquals(RefundUserListActivity.class.getName(), refunds.getComponent().getClassName());
        assertEquals(5, refunds.getIntExtra("meetingId", 0));

        clickRow(hub, "发表意见");
        ShadowActivity.IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(ReplyActivity.class.getName(), started.intent.getComponent().getClassName());
        ReplyActivity editor = Robolectric.buildActivity(ReplyActivity.class, started.intent).setup().get();
        editor.findViewById(R.id.tv_ok).performClick();
        assertFalse("text is required", editor.isFinishing());
        ((EditText) editor.findViewById(R.id.et_input)).setText("同意会议安排");
        editor.findViewById(R.id.tv_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        long lists = count("/PlatformMeeting/ReplyListNew/5");
        shadowOf(hub).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(ProgramHost.runUntil(() -> count("/PlatformMeeting/ReplyListNew/5") > lists, 10000));
        String reply = requests.stream().filter(r -> r.startsWith("/PlatformMeeting/Reply/")).findFirst().get();
        assertTrue(reply, reply.startsWith("/PlatformMeeting/Reply/5?"));
        assertTrue(reply, reply.contains("replyHtml=同意会议安排"));
    }
}
