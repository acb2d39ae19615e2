package com.cms.peixun.activity.export_assistant.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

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
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Appointing an applicant as assistant: the detail screen's appoint button, once confirmed, asks
 * for the requirement in RMAssistantActivity, and the requirement it hands back is sent with the
 * appointment.
 */
@RunWith(RobolectricTestRunner.class)
public class RMAssistantActivityTest {
    private HttpServer server;
    private volatile String appointed;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/sales/assistant/", exchange -> {
            ByteArrayOutputStream form = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) form.write(buf, 0, n);
            }
            appointed = exchange.getRequestURI().getPath() + "?" + URLDecoder.decode(form.toString("UTF-8"), "UTF-8");
            byte[] body = "{\"code\":1,\"msg\":\"任命成功\"}".getBytes(StandardCharsets.UTF_8);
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

    @Test
    public void requirementGoesBackWithTheAppointment() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssistantDetailActivity.class)
                .putExtra("detail", "{\"ApplyId\":31,\"AssistantUserId\":8,\"State\":0,\"realname\":\"周敏\",\"IsCanAppoint\":false}")
                .putExtra("currentState", 1);
        AssistantDetailActivity detail = Robolectric.buildActivity(AssistantDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.btn_bindRMTap).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) confirm = (DialogFragment) f;
        }
        confirm.getView().findViewById(R.id.okBtn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(RMAssistantActivity.class.getName(), started.intent.getComponent().getClassName());

        RMAssistantActivity form = Robolectric.buildActivity(RMAssistantActivity.class, started.intent).setup().get();
        form.findViewById(R.id.tv_sure).performClick();
        assertFalse("a requirement is needed", form.isFinishing());
        ((EditText) form.findViewById(R.id.et_require)).setText("每周汇报一次");
        form.findViewById(R.id.tv_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        long end = System.currentTimeMillis() + 10000;
        while (appointed == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("/api/sales/assistant/31/appointapply/8?require=每周汇报一次", appointed);
    }
}
