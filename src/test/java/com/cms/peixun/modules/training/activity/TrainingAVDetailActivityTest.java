package com.cms.peixun.modules.training.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cms.peixun.BaseApplication;
import com.cms.peixun.R;
import com.cms.peixun.common.utils.Preferences;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.jalmerex.LandLayoutVideo;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lesson player screen: it loads the lesson, plays its video in LandLayoutVideo on the
 * player stand-in, and reacts to the player's states as the server sees it: playing starts the
 * learning record, completion marks the lesson finished and loads it again. The application is
 * BaseApplication, whose onCreate sets up the player's Exo data-source hook and the map SDK. The
 * server stand-in has no lesson routes, so a loopback server in the test answers them.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingAVDetailActivityTest {
    private HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private String videoUrl;

    private String lesson() {
        String catalog = "{\"CatalogId\":70,\"Type\":2,\"CatalogTitle\":\"第一课\",\"VideoUrl\":\"" + videoUrl
                + "\",\"ImgUrl\":\"/img/lesson.png\",\"DataId\":70,\"Duration\":3}";
        return "{\"code\":1,\"data\":{\"CourseId\":7,\"coursename\":\"安全生产\",\"Contents\":\"<p>安全</p>\","
                + "\"LookNum\":4,\"CatalogInfo\":" + catalog + "},\"data2\":[],\"data3\":{\"TeacherGrade\":1},"
                + "\"data4\":{\"RealName\":\"李强\"},\"data6\":[" + catalog + "]}";
    }

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            String answer = path.equals("/api/ke/course/7/info/70") ? lesson()
                    : path.startsWith("/Ke/ReplyListNew") ? "{\"Result\":0,\"ReplyData\":[],\"OtherReply\":[]}"
                    : "{\"code\":1}";
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        videoUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/video/lesson.mp4";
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

    private long count(String path) {
        synchronized (requests) {
            return requests.stream().filter(path::equals).count();
        }
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void lessonPlaysAndTheScreenRecordsPlayingAndFinishing() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(videoUrl), new ShadowMediaPlayer.MediaInfo(3000, 200));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainingAVDetailActivity.class)
                .putExtra("CourseId", 7).putExtra("catalogId", 70);
        TrainingAVDetailActivity screen = Robolectric.buildActivity(TrainingAVDetailActivity.class, intent).setup().get();
        LandLayoutVideo player = screen.findViewById(R.id.detail_player);
        assertNotNull(player.getStartButton());

        idleUntil(() -> count("/api/ke/learn/7/70/start") >= 1);
        assertEquals(1, count("/api/ke/course/7/info/70"));
        idleUntil(() -> count("/api/ke/learn/7/70/finished") >= 1);
        idleUntil(() -> count("/api/ke/course/7/info/70") >= 2);
    }
}
