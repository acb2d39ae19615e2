package com.cms.peixun.modules.living;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.common.utils.Preferences;
import com.cms.peixun.modules.living.widget.videolayout.TRTCVideoLayoutManager;
import com.cms.peixun.tasks.NetManager;
import com.sun.net.httpserver.HttpServer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloudDef;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live room as its presenter opens it: the chat so far is listed ("sender：text", faces drawn),
 * and starting the show puts the presenter's own camera picture in the video area, under "我".
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the screen writes the learning log through DaoUtilsStore, whose single
// instance keeps the database of the test that first used it, and later tests in a shared sandbox
// would write into this test's closed database.
@Config(instrumentedPackages = "com.cms.db")
public class LiveRoomTest {
    HttpServer server;

    private void answer(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answer("/api/weapp/trtc/get_login_info/", "{\"code\":0,\"sdkAppID\":1400000001,\"userID\":\"2\",\"userSig\":\"sig\","
                + "\"roomUserId\":2,\"roomUserName\":\"李强\",\"allowLinkMicMinutes\":60,\"isAllowLinkMic\":true,"
                + "\"serverTime\":\"1700000000\",\"startTime\":1699990000,\"stopTime\":1800000000}");
        answer("/api/weapp/trtc/student_list/", "{\"code\":1,\"data\":[{\"userid\":3,\"realname\":\"张敏\"}],\"data2\":1}");
        answer("/api/weapp/trtc/im_msg_list/", "{\"code\":1,\"data\":[{\"message_sender\":\"3\",\"message_unique_id\":1,"
                + "\"message_elem_array\":\"[{\\\"elem_type\\\":0,\\\"text_elem_content\\\":\\\"老师好\\\"},"
                + "{\\\"elem_type\\\":6,\\\"face_elem_buf\\\":\\\"[微笑]\\\"}]\"}]}");
        answer("/", "{\"code\":1}");
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
        prefs.saveParam("HOST", "127.0.0.1");
        prefs.saveParam("HTTP_PORT", String.valueOf(server.getAddress().getPort()));
        prefs.saveParam("LOGIN_USER_ID", 2);
        new NetManager(app).saveCookie("mosoa=session");
        // The room's messages go through the app's push client, which the main screen starts.
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqtt.onBind(new Intent(app, MqttService.class)));
        BaseApplication.getInstance().getMqttManager().start();
    }

    @After
    public void stop() throws Exception {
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
    public void thePresenterSeesTheChatAndTheirOwnPicture() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivingActivity.class);
        intent.putExtra("catalogid", 88);
        final LivingActivity activity = Robolectric.buildActivity(LivingActivity.class, intent).setup().get();

        final ListView chat = (ListView) activity.findViewById(R.id.lv_im_msg);
        idleUntil(() -> chat.getAdapter().getCount() == 1);
        TextView line = (TextView) chat.getAdapter().getView(0, null, chat);
        assertEquals("张敏：老师好[微笑]", line.getText().toString());
        assertEquals(1, ((Spanned) line.getText()).getSpans(0, line.length(), ImageSpan.class).length);

        activity.findViewById(R.id.btn_changeLiveState).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TRTCVideoLayoutManager video = (TRTCVideoLayoutManager) activity.findViewById(R.id.trtc_video_view_layout);
        TXCloudVideoView mine = video.findCloudViewView("2", TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        assertNotNull(mine);
        assertEquals(Color.BLACK, ((ColorDrawable) mine.getBackground()).getColor());
        View item = (View) mine.getParent();
        assertEquals(View.VISIBLE, item.getVisibility());
        assertEquals("我", ((TextView) item.findViewById(R.id.trtc_tv_name)).getText().toString());
    }
}
