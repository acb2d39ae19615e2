package com.cms.peixun;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.common.ACache;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.tasks.NetManager;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import com.sun.net.httpserver.HttpServer;

import org.eclipse.paho.android.service.MqttService;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import platform.Server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the user do for the program in the tests: the server stand-in (or, for
 * routes it lacks, a loopback server of the test's own) with the app's HOST / HTTP_PORT settings
 * pointed at it, the permissions the user grants, the manifest's services bound when asked
 * (Robolectric binds none by itself), the main looper run with its clock, a finger's drag, and
 * the session the organisation chooser stores when it enters an organisation.
 */
public final class ProgramHost {
    private ProgramHost() {
    }

    /** Points the app's own HOST / HTTP_PORT settings at a port of this machine. */
    public static SharedPreferencesUtils pointAt(Application app, int port) {
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
        prefs.saveParam("HOST", "127.0.0.1");
        prefs.saveParam("HTTP_PORT", String.valueOf(port));
        return prefs;
    }

    /** The server stand-in for one test, with the push and face services on the hosts the app
     *  names (Server.serveHosts), the app pointed at it and, when an account is given, signed in
     *  as LoginActivity leaves it (USERNAME / PASSWORD; NetManager logs in with them). */
    public static class StandIn extends ExternalResource {
        private final String account;
        public Server server;

        public StandIn(String account) {
            this.account = account;
        }

        @Override
        protected void before() throws Exception {
            server = Server.start(0).serveHosts();
            pointAt(RuntimeEnvironment.getApplication(), server.port());
            if (account != null) signIn(account);
        }

        @Override
        protected void after() {
            endPush();
            endWork();
            server.stop();
        }
    }

    /** The account (password 123456) LoginActivity leaves in USERNAME / PASSWORD; the next
     *  enter signs it in. */
    public static void signIn(String account) {
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication());
        prefs.saveParam("USERNAME", account);
        prefs.saveParam("PASSWORD", "123456");
    }

    /** A loopback server of the test's own, for routes the server stand-in does not serve: each
     *  request is answered with answer("path?params") (params: the query or the form, decoded),
     *  a String or bytes, 404 for null; the app is pointed at it with a session as after log-in. */
    public static class Loopback extends ExternalResource {
        private final Function<String, Object> answer;
        private HttpServer http;

        public Loopback(Function<String, Object> answer) {
            this.answer = answer;
        }

        public int port() {
            return http.getAddress().getPort();
        }

        @Override
        protected void before() throws IOException {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            http.createContext("/", ex -> {
                String query = ex.getRequestURI().getRawQuery();
                String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object a = answer.apply(ex.getRequestURI().getPath() + "?" + URLDecoder.decode(query != null ? query : form, "UTF-8"));
                byte[] body = a instanceof byte[] ? (byte[]) a : String.valueOf(a).getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(a == null ? 404 : 200, a == null ? -1 : body.length);
                try (OutputStream out = ex.getResponseBody()) {
                    if (a != null) out.write(body);
                }
            });
            http.start();
            Application app = RuntimeEnvironment.getApplication();
            pointAt(app, port());
            new NetManager(app).saveCookie("mosoa=session");
        }

        @Override
        protected void after() {
            endPush();
            endWork();
            http.stop(0);
        }
    }

    /** Grants the manifest's permissions and binds its services, as a device would; the program
     *  starts anew on it, without the push connections of its earlier start in the test. */
    public static void device(Application app) throws Exception {
        endPush();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        for (ServiceInfo s : info.services) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(s.name);
            Intent bind = new Intent(app, c);
            Service service = Robolectric.buildService(c, bind).create().get();
            if (service instanceof MqttService) PUSH.add((MqttService) service);
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), service.onBind(bind));
        }
    }

    /** The push services bound in the tests so far; each holds the connections of the program's
     *  clients, and a test's program may still open one after that test has ended (a log-in
     *  answered late), so each end looks at them all again. */
    private static final List<MqttService> PUSH = new ArrayList<>();

    /** Ends every push connection the program opened in the test, as the end of its process
     *  would: a client left open, reconnecting by itself, would come back to a later test's push
     *  service under the same client id (the account) and take that program's session from it.
     *  A client in the middle of a reconnect cannot be closed, and the attempt, failing, would
     *  start the cycle again: its cycle is stopped and turned off first, and the close is tried
     *  until the attempt is over. */
    static void endPush() {
        for (MqttService service : PUSH) {
            Map<String, Object> connections = ReflectionHelpers.getField(service, "connections");
            for (Object connection : new ArrayList<>(connections.values())) {
                MqttAsyncClient client = ReflectionHelpers.getField(connection, "myClient");
                if (client == null) continue;
                ReflectionHelpers.callInstanceMethod(client, "stopReconnectCycle");
                MqttConnectOptions options = ReflectionHelpers.getField(client, "connOpts");
                if (options != null) options.setAutomaticReconnect(false);
                for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
                    try {
                        if (client.isConnected()) client.disconnect(0).waitForCompletion(2000);
                        client.close(true);
                        break;
                    } catch (MqttException e) {
                        if (e.getReasonCode() == MqttException.REASON_CODE_CLIENT_CLOSED) break;
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException interrupted) {
                            break;
                        }
                    }
                }
            }
        }
    }

    /** Ends the work the program left on its pool's threads ("PoolThread Pool(n)", ThreadUtils)
     *  in the test, as the end of its process would: a code's countdown holds one for a minute,
     *  and the pool has as many as the machine has cores, and one more. The threads are
     *  interrupted, which ends a countdown (CountdownTask); an idle one goes on waiting. */
    static void endWork() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("PoolThread Pool(")) thread.interrupt();
        }
    }

    /** Runs the main looper (its clock too) until done holds or the time is up. */
    public static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Runs the main looper until the requests OkGo has in flight are answered (5 s at most);
     *  returns the first exception the main thread threw meanwhile. */
    public static Throwable settle() throws InterruptedException {
        return settle(100);
    }

    /** The same, done no sooner than after margin ms (for work started off the main thread). */
    public static Throwable settle(long margin) throws InterruptedException {
        okhttp3.Dispatcher http = OkGo.getInstance().getOkHttpClient().dispatcher();
        Throwable first = null;
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 5000) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Throwable t) {
                if (first == null) first = t;
                continue;
            }
            if (System.currentTimeMillis() - start > margin && http.runningCallsCount() + http.queuedCallsCount() == 0
                    && shadowOf(Looper.getMainLooper()).isIdle()) break;
            Thread.sleep(20);
        }
        return first;
    }

    /** A finger put down at (x0, y0), moved slowly to (x1, y1) in ten steps, rested and lifted. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 12; i++) {
            float f = Math.min(i, 10) / 10f;
            MotionEvent event = MotionEvent.obtain(down, down + (i <= 10 ? i * 100 : 2000),
                    i == 0 ? MotionEvent.ACTION_DOWN : i == 12 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The session CompanyListActivity.gotocompany stores on entering an organisation, for
     *  the account saved in USERNAME / PASSWORD, signed in anew: with no session cached,
     *  NetManager logs in by itself (GetCookieForNetHttp), storing LOGIN_USER_ID as log-in does. */
    public static void enter(Application app, int rootId, boolean newTrainingOrganization) throws Exception {
        ACache.get(app).clear();
        HashMap<String, String> p = new HashMap<>();
        p.put("rootid", rootId + "");
        final String[] body = {null};
        new NetManager(app).get("", "/api/weixin/gotocompany", p, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                body[0] = response.body();
            }
        });
        assertTrue("gotocompany answers", runUntil(() -> body[0] != null, 10000));
        JSONObject json = JSON.parseObject(body[0]);
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
        prefs.saveParam("rootid", rootId);
        prefs.saveParam("IsNewTrainingOrganization", newTrainingOrganization ? 1 : 0);
        OkGo.getInstance().getCookieJar().getCookieStore().removeAllCookie();
        ACache.get(app).clear();
        new NetManager(app).saveCookie(json.getString("cookie"));
    }

    /** Whether a shown TextView under root reads text. */
    public static boolean shows(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return false;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
