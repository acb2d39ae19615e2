package com.cms.peixun.activity.meeting.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.activity.ReplyActivity;
import com.cms.peixun.R;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.sun.net.httpserver.HttpServer;

import com.cms.peixun.common.utils.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The meeting hub opened from the meeting list: it shows the meeting the server sends,
 * its rows open the meeting screens with the extras they read, and a reply written in the reply
 * editor is posted for the meeting and the reply list loaded again.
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

    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/PlatformMeeting/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) form.write(buf, 0, n);
            }
            requests.add(path + "?" + URLDecoder.decode(form.toString("UTF-8"), "UTF-8"));
            String answer = path.startsWith("/PlatformMeeting/GetPlatformMeetingInfonew/") ? DETAIL
                    : path.startsWith("/PlatformMeeting/ReplyListNew/") ? "{\"Result\":0,\"ReplyData\":[],\"OtherReply\":[]}"
                    : path.equals("/PlatformMeeting/MyListJson") ? "{\"Result\":0,\"recoedCount\":1,"
                    + "\"PageData\":[{\"PlatformMeetingId\":5,\"Title\":\"年度培训大会\"}]}"
                    : path.equals("/PlatformMeeting/CanCreatePlatformMeeting") ? "{\"CanAdd\":false,\"canCreate\":false}"
                    : "{\"Result\":1,\"Message\":\"发表成功\"}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
        prefs.saveParam("HOST", "127.0.0.1");
        prefs.saveParam("HTTP_PORT", String.valueOf(server.getAddress().getPort()));
        new NetManager(app).saveCookie("mosoa=session");
    }

    @After
    public void stopServer() throws Exception {
        server.stop(0);
        Preferences.forget();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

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
        idleUntil(() -> list.adapter.getCount() == 1);
        list.pullToRefreshScrollView.getRefreshableView().performItemClick(null, 1, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(MeetingDetailActivity.class.getName(), intent.getComponent().getClassName());
        MeetingDetailActivity hub = Robolectric.buildActivity(MeetingDetailActivity.class, intent).setup().get();
        TextView title = hub.findViewById(R.id.tv_meeting_title);
        idleUntil(() -> title.getText().toString().equals("年度培训大会"));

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
        idleUntil(() -> count("/PlatformMeeting/ReplyListNew/5") > lists);
        String reply = requests.stream().filter(r -> r.startsWith("/PlatformMeeting/Reply/")).findFirst().get();
        assertTrue(reply, reply.startsWith("/PlatformMeeting/Reply/5?"));
        assertTrue(reply, reply.contains("replyHtml=同意会议安排"));
    }
}
