package com.cms.peixun.modules.living;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.common.utils.Preferences;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.modules.living.widget.videolayout.TRTCVideoLayoutManager;
import com.cms.peixun.tasks.MqttManager;
import com.cms.peixun.tasks.NetManager;
import com.sun.net.httpserver.HttpServer;
import com.tencent.trtc.RoomMembers;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live class as a student: the screen logs in to the room and enters it on the TRTC
 * stand-in; it shows the teacher's video when the teacher (another member of that room) comes in
 * with camera and microphone, frees it when the teacher leaves, and tells the server it left the room when it
 * goes to the background. The server stand-in has no live-room routes, so a loopback server in
 * the test answers them.
 */
@RunWith(RobolectricTestRunner.class)
public class LivingActivityTest {
    private static final int SDK_APP_ID = 1400000001;

    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private TRTCCloud teacher;

    private static String loginInfo() {
        long now = System.currentTimeMillis() / 1000;
        return "{\"code\":0,\"sdkAppID\":" + SDK_APP_ID + ",\"userID\":\"3\",\"userSig\":\"sig-3\",\"roomUserId\":2,"
                + "\"roomUserName\":\"李强\",\"serverTime\":\"" + now + "\",\"startTime\":" + (now - 60)
                + ",\"stopTime\":" + (now + 3600) + ",\"useMqtt\":true,\"isAllowLinkMic\":true,"
                + "\"allowLinkMicMinutes\":60,\"maxLinkMicNum\":3}";
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            String answer = path.equals("/api/weapp/trtc/get_login_info/80") ? loginInfo()
                    : path.equals("/api/weapp/trtc/student_list/80")
                    ? "{\"code\":0,\"data\":[{\"userid\":3,\"realname\":\"王芳\"}],\"data2\":1}"
                    : path.equals("/api/weapp/trtc/im_msg_list/80") ? "{\"code\":0,\"data\":[]}"
                    : "{\"code\":0}";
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
        prefs.saveParam("LOGIN_USER_ID", 3);
        prefs.saveParam("rootid", 1001);
        new NetManager(app).saveCookie("mosoa=session");
        // The main screen starts MQTT before any live class opens. Its broker is a fixed host
        // that is not reached here, so the client's service is not bound. The manager is a
        // singleton that outlives each test's application: bind it to this one, as in a process.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MqttService.class));
        Field single = MqttManager.class.getDeclaredField("_instance");
        single.setAccessible(true);
        single.set(null, null);
        Field manager = BaseApplication.class.getDeclaredField("mqttManager");
        manager.setAccessible(true);
        manager.set(app, MqttManager.getInstance(app));
        BaseApplication.getInstance().getMqttManager().start();
    }

    @After
    public void stop() throws Exception {
        if (teacher != null) teacher.exitRoom();
        // The answer to leaving the room stops the screen's learning timer.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Field single = MqttManager.class.getDeclaredField("_instance");
        single.setAccessible(true);
        single.set(null, null);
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

    @Test
    public void studentSeesTheTeacherComeAndGo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivingActivity.class)
                .putExtra("catalogid", 80).putExtra("courseId", 8);
        ActivityController<LivingActivity> controller = Robolectric.buildActivity(LivingActivity.class, intent).setup();
        LivingActivity screen = controller.get();
        // The student list is asked for when the login answer is in, just before entering the room.
        idleUntil(() -> requests.contains("/api/weapp/trtc/student_list/80"));
        assertEquals("李强", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_lianmai).getVisibility());

        teacher = RoomMembers.create();
        teacher.enterRoom(new TRTCCloudDef.TRTCParams(SDK_APP_ID, "2", "sig-2", 80, "", ""),
                TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        teacher.startLocalPreview(true, null);
        teacher.startLocalAudio();
        TRTCVideoLayoutManager videos = screen.findViewById(R.id.trtc_video_view_layout);
        idleUntil(() -> videos.findCloudViewView("2", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) != null);
        View item = (View) videos.findCloudViewView("2", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG).getParent();
        assertEquals(View.VISIBLE, item.getVisibility());
        assertEquals("2", ((TextView) item.findViewById(R.id.trtc_tv_name)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.trtc_tv_no_video).getVisibility());

        teacher.exitRoom();
        idleUntil(() -> videos.findCloudViewView("2", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG) == null);

        controller.pause();
        idleUntil(() -> requests.contains("/api/weapp/trtc/leave_room/80"));
    }
}
