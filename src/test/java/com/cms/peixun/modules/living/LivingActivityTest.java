package com.cms.peixun.modules.living;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.cms.peixun.BaseApplication;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.living.widget.videolayout.TRTCVideoLayoutManager;
import com.cms.peixun.tasks.NetManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.RoomMembers;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The live class of the teacher 李强 (user 2) on the TRTC stand-in. The presenter sees the chat
 * so far ("sender：text", faces drawn) and, once the show starts, their own camera picture under
 * "我". A student sees the teacher's video when the teacher (another member of the room) comes in
 * with camera and microphone, loses it when the teacher leaves, and the screen tells the server
 * it left the room when it goes to the background. The server stand-in has no live-room routes:
 * the test's own server answers them.
 */
@RunWith(RobolectricTestRunner.class)
public class LivingActivityTest {
    private static final int SDK_APP_ID = 1400000001;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private int me;
    private TRTCCloud teacher;
    private ActivityController<LivingActivity> controller;
    @Rule
    public final ProgramHost.Loopback server = new ProgramHost.Loopback(request -> {
        String path = request.substring(0, request.indexOf('?'));
        this.requests.add(path);
        long now = System.currentTimeMillis() / 1000;
        return path.equals("/api/weapp/trtc/get_login_info/80") ? "{\"code\":0,\"sdkAppID\":" + SDK_APP_ID
                + ",\"userID\":\"" + this.me + "\",\"userSig\":\"sig\",\"roomUserId\":2,\"roomUserName\":\"李强\","
                + "\"serverTime\":\"" + now + "\",\"startTime\":" + (now - 60) + ",\"stopTime\":" + (now + 3600)
                + ",\"useMqtt\":true,\"isAllowLinkMic\":true,\"allowLinkMicMinutes\":60,\"maxLinkMicNum\":3}"
                : path.equals("/api/weapp/trtc/student_list/80") ? "{\"code\":0,\"data\":[{\"userid\":3,\"realname\":\"张敏\"}],\"data2\":1}"
                : path.equals("/api/weapp/trtc/im_msg_list/80") ? "{\"code\":1,\"data\":[{\"message_sender\":\"3\",\"message_unique_id\":1,"
                + "\"message_elem_array\":\"[{\\\"elem_type\\\":0,\\\"text_elem_content\\\":\\\"老师好\\\"},"
                + "{\\\"elem_type\\\":6,\\\"face_elem_buf\\\":\\\"[微笑]\\\"}]\"}]}"
                : "{\"code\":0}";
    });

    /** The live class 80 of course 8 opened by user me, with the push client the main screen starts. */
    private ActivityController<LivingActivity> open(int me) throws Exception {
        this.me = me;
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.getInstance(app).saveParam("LOGIN_USER_ID", me);
        SharedPreferencesUtils.getInstance(app).saveParam("rootid", 1001);
        // The session is kept under the user and organisation.
        new NetManager(app).saveCookie("mosoa=session");
        ProgramHost.device(app);
        BaseApplication.getInstance().getMqttManager().start();
        Intent intent = new Intent(app, LivingActivity.class).putExtra("catalogid", 80).putExtra("courseId", 8);
        return controller = Robolectric.buildActivity(LivingActivity.class, intent).setup();
    }

    /** Leaves the screen, whose timers (on threads of their own) would go on past the test; the
     *  answer to leaving the room stops its learning timer. */
    @After
    public void leave() throws Exception {
        if (teacher != null) teacher.exitRoom();
        if (controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) controller.pause();
        ProgramHost.runUntil(() -> false, 500);
    }

    @Test
    public void thePresenterSeesTheChatAndTheirOwnPicture() throws Exception {
        LivingActivity activity = open(2).get();
        ListView chat = (ListView) activity.findViewById(R.id.lv_im_msg);
        assertTrue(ProgramHost.runUntil(() -> chat.getAdapter().getCount() == 1, 10000));
        TextView line = (TextView) chat.getAdapter().getView(0, null, chat);
        assertEquals("张敏：老师好[微笑]", line.getText().toString());
        assertEquals(1, ((Spanned) line.getText()).getSpans(0, line.length(), ImageSpan.class).length);

        activity.findViewById(R.id.btn_changeLiveState).performClick();
        ProgramHost.runUntil(() -> false, 100);
        TRTCVideoLayoutManager video = (TRTCVideoLayoutManager) activity.findViewById(R.id.trtc_video_view_layout);
        TXCloudVideoView mine = video.findCloudViewView("2", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        assertNotNull(mine);
        assertEquals(Color.BLACK, ((ColorDrawable) mine.getBackground()).getColor());
        View item = (View) mine.getParent();
        assertEquals(View.VISIBLE, item.getVisibility());
        assertEquals("我", ((TextView) item.findViewById(R.id.trtc_tv_name)).getText().toString());
    }

    @Test
    public void studentSeesTheTeacherComeAndGo() throws Exception {
        ActivityController<LivingActivity> controller = open(3);
        LivingActivity screen = controller.get();
        // The student list is asked for when the login answer is in, just before entering the room.
        assertTrue(ProgramHost.runUntil(() -> requests.contains("/api/weapp/trtc/student_list/80"), 10000));
        assertEquals("李强", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_lianmai).getVisibility());

        teacher = RoomMembers.create();
        teacher.enterRoom(new TRTCCloudDef.TRTCParams(SDK_APP_ID, "2", "sig-2", 80, "", ""),
                TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        teacher.startLocalPreview(true, null);
        teacher.startLocalAudio();
        TRTCVideoLayoutManager videos = screen.findViewById(R.id.trtc_video_view_layout);
        assertTrue(ProgramHost.runUntil(() -> videos.findCloudViewView("2", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) != null, 10000));
        View item = (View) videos.findCloudViewView("2", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG).getParent();
        assertEquals(View.VISIBLE, item.getVisibility());
        assertEquals("2", ((TextView) item.findViewById(R.id.trtc_tv_name)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.trtc_tv_no_video).getVisibility());

        teacher.exitRoom();
        assertTrue(ProgramHost.runUntil(() -> videos.findCloudViewView("2", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) == null, 10000));

        controller.pause();
        assertTrue(ProgramHost.runUntil(() -> requests.contains("/api/weapp/trtc/leave_room/80"), 10000));
    }
}
