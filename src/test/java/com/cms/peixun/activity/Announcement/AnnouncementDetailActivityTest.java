package com.cms.peixun.activity.Announcement;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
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

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An announcement opened from the list: the detail shows the row it is given, fetches the
 * announcement by id (which counts it read) and leads to the readers the server names.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementDetailActivityTest {
    private HttpServer server;
    private volatile String detailPath;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/Announcement/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String answer;
            if (path.equals("/Announcement/ListJson")) {
                answer = "{\"Result\":0,\"recoedCount\":1,\"PageData\":[{\"AnnouncementId\":12,\"Title\":\"五一放假通知\","
                        + "\"TypeName\":\"行政\",\"CreateTime\":\"2024-04-28 10:00\",\"Contents\":\"<p>5月1日至5日放假</p>\",\"Readed\":0}]}";
            } else {
                detailPath = path;
                answer = "{\"Result\":1,\"ViewUsers\":[{\"AnnouncementId\":12,\"ViewUserId\":1,\"RealName\":\"张明\"},"
                        + "{\"AnnouncementId\":12,\"ViewUserId\":2,\"RealName\":\"李华\"}]}";
            }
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

    @Test
    public void detailShowsTheAnnouncementAndLeadsToItsReaders() throws Exception {
        AnnouncementListActivity list = Robolectric.buildActivity(AnnouncementListActivity.class).setup().get();
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        idleUntil(() -> rows.getAdapter().getCount() > 1);
        rows.performItemClick(null, 1, 0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(AnnouncementDetailActivity.class.getName(), opened.getComponent().getClassName());

        AnnouncementDetailActivity detail = Robolectric.buildActivity(AnnouncementDetailActivity.class, opened).setup().get();
        assertEquals("五一放假通知", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("5月1日至5日放假", ((TextView) detail.findViewById(R.id.tv_contents)).getText().toString().trim());
        TextView readers = detail.findViewById(R.id.tv_read_users);
        idleUntil(() -> readers.getText().toString().equals("已读 2 人"));
        assertEquals("/Announcement/DetailJson/12", detailPath);

        readers.performClick();
        Intent users = shadowOf(detail).getNextStartedActivity();
        assertEquals(AnnouncementReadUsersActivity.class.getName(), users.getComponent().getClassName());
        assertEquals("李华", JSON.parseArray(users.getStringExtra("users")).getJSONObject(1).getString("RealName"));
        AnnouncementReadUsersActivity readUsers = Robolectric.buildActivity(AnnouncementReadUsersActivity.class, users).setup().get();
        assertEquals(2, ((ListView) readUsers.findViewById(R.id.listview)).getAdapter().getCount());
    }
}
