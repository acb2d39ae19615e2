package com.cms.peixun.activity;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.cms.peixun.R;
import com.cms.peixun.tasks.NetManager;
import com.paradoxie.autoscrolltextview.VerticalTextview;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The organisation's home screen shows the titles of its announcements one after another in the
 * ticker, two seconds each, and stops turning them while the screen is paused.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeEnterpriseAnnouncementsTest {
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The announcements, and "nothing" for the screen's other requests.
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().equals("/Announcement/ListJson")
                    ? "{\"Result\":1,\"PageData\":[{\"Title\":\"五一放假通知\"},{\"Title\":\"安全月活动安排\"}]}"
                    : "{\"code\":0,\"Result\":0}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("share_data", 0).edit()
                .putString("HOST", "127.0.0.1")
                .putString("HTTP_PORT", String.valueOf(server.getAddress().getPort()))
                .commit();
        new NetManager(app).saveCookie("mosoa=session");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String shown(VerticalTextview ticker) {
        return ((TextView) ticker.getCurrentView()).getText().toString();
    }

    @Test
    public void tickerTurnsTheAnnouncementTitles() throws Exception {
        ActivityController<HomeEnterpriseActivity> controller = Robolectric.buildActivity(HomeEnterpriseActivity.class).setup();
        VerticalTextview ticker = controller.get().findViewById(R.id.vt_announcements);
        long end = System.currentTimeMillis() + 5000;
        while (ticker.getCurrentView() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("五一放假通知", shown(ticker));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("安全月活动安排", shown(ticker));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("五一放假通知", shown(ticker));

        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals("五一放假通知", shown(ticker));
    }
}
