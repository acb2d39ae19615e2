package com.cms.peixun.tasks;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.activity.FieldActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A request through NetManager, over OkGo as BaseApplication sets it up, to a loopback HTTP
 * server: the log-in NetManager makes first, then the request with the session and the cookie
 * the server set. The server is the test's own: it sets a cookie of its own and notes the headers
 * each request brings, which neither the stand-in nor ProgramHost.Loopback does.
 */
@RunWith(RobolectricTestRunner.class)
public class NetManagerTest {
    private static final String LIST_BODY = "{\"Result\":1,\"PageData\":[{\"Id\":5}]}";

    private HttpServer server;
    /** One line a request the server got: method, path?query, Cookie header, mosoa header. */
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie")
                    + " mosoa=" + exchange.getRequestHeaders().getFirst("mosoa"));
            String body = LIST_BODY;
            if (exchange.getRequestURI().getPath().equals("/api/LoginApi/DoLogin")) {
                exchange.getResponseHeaders().add("Set-Cookie", "SERVERID=node7; Path=/");
                body = "{\"code\":1,\"username\":\"zhang\",\"userid\":12,\"rootid\":3,\"cookie\":\"s3ss10n\"}";
                String form = "&" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "&";
                if (!form.contains("&password=pw&")) {
                    body = "{\"code\":0,\"msg\":\"用户名或密码错误\"}";
                }
            }
            if (exchange.getRequestURI().getPath().equals("/api/ke/course/fieldlist")) {
                body = "<html><body>502 Bad Gateway</body></html>";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();

        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils prefs = ProgramHost.pointAt(app, server.getAddress().getPort());
        // A user who has logged in before: the session is cached under this user and organisation.
        prefs.saveParam("USERNAME", "zhang");
        prefs.saveParam("PASSWORD", "pw");
        prefs.saveParam("LOGIN_USER_ID", 12);
        prefs.saveParam("rootid", 3);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getLogsInThenDeliversBodyOnMainThreadWithServerCookie() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HashMap<String, String> params = new HashMap<>();
        params.put("page", "2");

        List<String> events = get(app, params);
        assertEquals(Arrays.asList("start", "success 200 " + LIST_BODY + " main=true", "finish"), events);
        assertEquals(2, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("POST /api/LoginApi/DoLogin cookie=null"));
        String list = seen.get(1);
        assertTrue(list, list.startsWith("GET /api/course/list?page=2 "));
        assertTrue(list, list.contains("SERVERID=node7") && list.contains("mosoa=s3ss10n"));

        // After a restart (a new cookie store over the same SharedPreferences, as BaseApplication
        // makes it) the session is cached: no new log-in, and the cookie the server set is sent.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder()
                .cookieJar(new CookieJarImpl(new SPCookieStore(app))).build());
        get(app, params);
        assertEquals(3, seen.size());
        assertTrue(seen.get(2), seen.get(2).startsWith("GET /api/course/list?page=2 ") && seen.get(2).contains("SERVERID=node7"));
    }

    @Test
    public void saveCookieWithNullDropsTheSessionSoTheNextRequestLogsInAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new NetManager(app).saveCookie("old");
        new NetManager(app).saveCookie(null);

        get(app, new HashMap<String, String>());
        assertEquals(2, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("POST /api/LoginApi/DoLogin "));
    }

    /** A log-in the server refuses (the saved password is no longer right): the request is not
     *  sent, and its callback is told of the failure and finished. */
    @Test
    public void getWhoseLogInIsRefusedReportsTheErrorToItsCallback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesUtils.getInstance(app).saveParam("PASSWORD", "old");

        List<String> events = get(app, new HashMap<String, String>());
        assertEquals(1, seen.size());
        assertTrue(seen.get(0), seen.get(0).startsWith("POST /api/LoginApi/DoLogin "));
        assertEquals(events.toString(), 2, events.size());
        assertTrue(events.get(0), events.get(0).startsWith("error "));
        assertEquals("finish", events.get(1));
    }

    /** An error page where a screen awaits JSON (the fields of FieldActivity): the screen takes
     *  it for a failed request and stays empty, without a crash. */
    @Test
    public void aBodyThatIsNoJsonReadsAsAFailedRequest() throws Exception {
        new NetManager(RuntimeEnvironment.getApplication()).saveCookie("s3ss10n");
        FieldActivity fields = Robolectric.buildActivity(FieldActivity.class).setup().get();
        assertEquals(null, ProgramHost.settle());
        assertTrue(seen.toString(), seen.get(seen.size() - 1).startsWith("POST /api/ke/course/fieldlist "));
        assertEquals(View.GONE, fields.findViewById(R.id.progress_bar_pb).getVisibility());
        assertEquals(0, ((ViewGroup) fields.findViewById(R.id.container_ll)).getChildCount());
    }

    private static List<String> get(Application app, HashMap<String, String> params) throws InterruptedException {
        final List<String> events = new ArrayList<>();
        new NetManager(app).get("test", "/api/course/list", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                events.add("start");
            }

            @Override
            public void onSuccess(Response<String> response) {
                events.add("success " + response.code() + " " + response.body()
                        + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public void onError(Response<String> response) {
                events.add("error " + response.getException());
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        ProgramHost.runUntil(() -> events.contains("finish"), 10000);
        return events;
    }
}
