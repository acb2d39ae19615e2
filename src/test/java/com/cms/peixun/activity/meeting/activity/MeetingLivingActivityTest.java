/*
 * Drives an attendee through a meeting's live room under Robolectric. The main screen is set up
 * and the MQTT connection awaited, then the hub opens for meetingId 2455 and the room starts from
 * the intent the hub launched. The test checks the room's chat, sends a message, then pauses the
 * room and waits for its online row to go. Each polled wait relies on state that the step before
 * it left.
 */
package com.cms.peixun.activity.meeting.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.common.widget.reply.ReplyBarView;
import com.cms.peixun.BaseApplication;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 周静 (13702900001) of 江南医疗 in the live room of 吴昊's meeting 急救技能直播交流会,
 * entered from the meeting's hub: the presenter and the chat so far, a message said over the push
 * service, shown as it passes it on and kept for the room, and the room left.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingLivingActivityTest {
    /**
     * The later checks read their table rows from this rule's server field.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13702900001");

    @Test
    public void anAttendeeTalksInTheMeetingsLiveRoom() throws Exception {
        Application app = Screens.begin(RuntimeEnvironment.getApplication());
        ProgramHost.enter(app, 1002, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // This waits, up to 15000, for the MQTT connection before any meeting screen is opened.
        assertTrue(ProgramHost.runUntil(() -> BaseApplication.getInstance().getMqttManager().isMqttConnected(), 15000));
        MeetingDetailActivity hub = Robolectric.buildActivity(MeetingDetailActivity.class,
                new Intent(app, MeetingDetailActivity.class).putExtra("meetingId", 2455)).setup().get();
        Screens.sees(hub, "进入直播间");
        ((View) Screens.find(hub.findViewById(R.id.ll_entries), "进入直播间")).performClick();
        // The room is built from the very intent the hub started, so the hub's extras reach it as
        // they were.
        ActivityController<MeetingLivingActivity> controller = Robolectric.buildActivity(MeetingLivingActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        MeetingLivingActivity room = controller.get();
        assertEquals("急救技能直播交流会", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());

        ListView chat = room.findViewById(R.id.lv_im_msg);
        // The two earlier rows fill indexes 0 and 1, so the sent message is expected next, at
        // index 2.
        assertTrue(ProgramHost.runUntil(() -> chat.getAdapter().getCount() == 2, 10000));
        assertEquals("吴昊", ((TextView) room.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(ProgramHost.shows(chat.getAdapter().getView(1, null, chat), "孙丽：吴老师好"));
        // Entering the room must leave an online row whose RoomId equals the meetingId given to
        // the hub.
        assertEquals(2455, standIn.server.row("trtconline", "UserId", 2901).getIntValue("RoomId"));

        ReplyBarView bar = room.findViewById(R.id.reply_content_ll);
        bar.getEditText().setText("按压深度是五厘米吗");
        bar.findViewById(R.id.tv_send).performClick();
        // The message must reach the server's message table under UserId 2901 before it is looked
        // for in the list.
        assertTrue(ProgramHost.runUntil(() -> standIn.server.rows("trtcmsg").stream()
                .anyMatch(m -> m.getIntValue("UserId") == 2901 && m.getString("Elems").contains("按压深度是五厘米吗")), 10000));
        assertTrue(ProgramHost.runUntil(() -> Screens.position(chat, "周静：按压深度是五厘米吗") == 2, 10000));

        // Pausing alone must clear the online row, and this is checked before stop and destroy
        // run.
        controller.pause();
        assertTrue(ProgramHost.runUntil(() -> standIn.server.row("trtconline", "UserId", 2901) == null, 10000));
        controller.stop().destroy();
        main.pause().stop().destroy();
        // Settling lets pending work finish, so the final check on the server comes after every
        // request.
        ProgramHost.settle();
        Screens.unanswered(standIn.server);
    }
}
