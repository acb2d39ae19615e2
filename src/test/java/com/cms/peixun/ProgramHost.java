package com.cms.peixun;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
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

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import platform.Server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the user do for the program in the tests: the server stand-in with the
 * app's HOST / HTTP_PORT settings pointed at it, the permissions the user grants, the manifest's
 * services bound when asked (Robolectric binds none by itself), the main looper run with its
 * clock, and the session the organisation chooser stores when it enters an organisation.
 */
public final class ProgramHost {
    private ProgramHost() {
    }

    public static Server start(Application app) throws Exception {
        Server server = Server.start(0);
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
        prefs.saveParam("HOST", "127.0.0.1");
        prefs.saveParam("HTTP_PORT", String.valueOf(server.port()));
        return server;
    }

    /** Grants the manifest's permissions and binds its services, as a device would. */
    public static void device(Application app) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        for (ServiceInfo s : info.services) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> c = (Class<? extends Service>) Class.forName(s.name);
            Intent bind = new Intent(app, c);
            Service service = Robolectric.buildService(c, bind).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), service.onBind(bind));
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

    /** The session CompanyListActivity.gotocompany stores on entering an organisation, for
     *  the account saved in USERNAME / PASSWORD (NetManager logs in with it by itself). */
    public static void enter(Application app, int rootId, boolean newTrainingOrganization) throws Exception {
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
