package com.cms.peixun.activity;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cms.peixun.R;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.common.utils.StandInSettings;

import net.soulwolf.wvjsbridge.qqx5tbs.WJBridgeX5WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

import platform.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The JavaScript bridge of the web screen: once the session cookie is fetched from the server
 * stand-in and the page has loaded, the page's calls reach the handlers ToJsApi registered, with
 * the data the page sent, and their answers go back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowWebViewActivityTest {
    Server server;

    @Before
    public void start() throws Exception {
        server = Server.start(0);
        SharedPreferencesUtils prefs = StandInSettings.pointAt(server);
        prefs.saveParam("USERNAME", "13800000002");
        prefs.saveParam("PASSWORD", "123456");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pageCallsTheRegisteredHandlersAndGetsTheirAnswers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWebViewActivity.class)
                .putExtra("url", "/Wallet/MyWallet");
        ShowWebViewActivity activity = Robolectric.buildActivity(ShowWebViewActivity.class, intent).setup().get();
        WJBridgeX5WebView bridge = activity.findViewById(R.id.web_content);
        idleUntil(() -> bridge.getUrl() != null);
        assertTrue(bridge.getUrl(), bridge.getUrl().contains("/d/g?u=%2FWallet%2FMyWallet&c="));

        // The page has loaded: the bridge's script is put in it.
        WebView page = (WebView) bridge.getView();
        ShadowWebView shadow = shadowOf(page);
        shadow.getWebViewClient().onPageFinished(page, bridge.getUrl());
        assertTrue(shadow.getLastEvaluatedJavascript().contains("WebViewJavascriptBridgeReady"));
        WJBridgeX5WebView.NativeSide fromPage = (WJBridgeX5WebView.NativeSide) shadow.getJavascriptInterface("WJBridgeNative");

        // ui.open.imgs opens the picture viewer on the paths the page sent.
        fromPage.send("ui.open.imgs", "{\"paths\":[\"/a.png\",\"/b.png\"],\"defaultPosition\":1}", "");
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new ArrayList<>(Arrays.asList("/a.png", "/b.png")), viewer.getSerializableExtra("pic_list"));
        assertEquals(1, viewer.getIntExtra("pic_position", -1));

        // A handler's answer, and the default handler's for a name nobody registered, reach the
        // page's callbacks.
        fromPage.send("runtime.permission.requestJsApis", "{}", "js_1");
        idleUntil(() -> shadow.getLastEvaluatedJavascript().contains("js_1"));
        assertEquals("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._fromNative("
                + "{\"responseId\":\"js_1\",\"responseData\":{\"errorCode\":\"0\",\"errorMessage\":\"success\"}});",
                shadow.getLastEvaluatedJavascript());
        fromPage.send("no.such.api", "", "js_2");
        idleUntil(() -> shadow.getLastEvaluatedJavascript().contains("js_2"));
        assertTrue(shadow.getLastEvaluatedJavascript().contains(
                "{\"responseId\":\"js_2\",\"responseData\":{\"errorCode\":\"-2\",\"errorMessage\":\"unknow api\"}}"));

        fromPage.send("ui.navigation.close", "", "");
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
    }
}
