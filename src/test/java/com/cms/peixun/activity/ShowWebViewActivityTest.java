package com.cms.peixun.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;

import net.soulwolf.wvjsbridge.qqx5tbs.WJBridgeX5WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;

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
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");

    @Test
    public void pageCallsTheRegisteredHandlersAndGetsTheirAnswers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowWebViewActivity.class)
                .putExtra("url", "/Wallet/MyWallet");
        ShowWebViewActivity activity = Robolectric.buildActivity(ShowWebViewActivity.class, intent).setup().get();
        WJBridgeX5WebView bridge = activity.findViewById(R.id.web_content);
        assertTrue(ProgramHost.runUntil(() -> bridge.getUrl() != null, 5000));
        assertTrue(bridge.getUrl(), bridge.getUrl().contains("/d/g?u=%2FWallet%2FMyWallet&c="));

        // The page has loaded: the bridge's script is put in it.
        WebView page = (WebView) bridge.getView();
        ShadowWebView shadow = shadowOf(page);
        shadow.getWebViewClient().onPageFinished(page, bridge.getUrl());
        assertTrue(shadow.getLastEvaluatedJavascript().contains("WebViewJavascriptBridgeReady"));
        WJBridgeX5WebView.NativeSide fromPage = (WJBridgeX5WebView.NativeSide) shadow.getJavascriptInterface("WJBridgeNative");

        // ui.open.imgs opens the picture viewer on the paths the page sent.
        fromPage.send("ui.open.imgs", "{\"paths\":[\"/a.png\",\"/b.png\"],\"defaultPosition\":1}", "");
        assertTrue(ProgramHost.runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(new ArrayList<>(Arrays.asList("/a.png", "/b.png")), viewer.getSerializableExtra("pic_list"));
        assertEquals(1, viewer.getIntExtra("pic_position", -1));

        // A handler's answer, and the default handler's for a name nobody registered, reach the
        // page's callbacks.
        fromPage.send("runtime.permission.requestJsApis", "{}", "js_1");
        assertTrue(ProgramHost.runUntil(() -> shadow.getLastEvaluatedJavascript().contains("js_1"), 5000));
        assertEquals("window.WebViewJavascriptBridge&&WebViewJavascriptBridge._fromNative("
                + "{\"responseId\":\"js_1\",\"responseData\":{\"errorCode\":\"0\",\"errorMessage\":\"success\"}});",
                shadow.getLastEvaluatedJavascript());
        fromPage.send("no.such.api", "", "js_2");
        assertTrue(ProgramHost.runUntil(() -> shadow.getLastEvaluatedJavascript().contains("js_2"), 5000));
        assertTrue(shadow.getLastEvaluatedJavascript().contains(
                "{\"responseId\":\"js_2\",\"responseData\":{\"errorCode\":\"-2\",\"errorMessage\":\"unknow api\"}}"));

        fromPage.send("ui.navigation.close", "", "");
        assertTrue(ProgramHost.runUntil(activity::isFinishing, 5000));
    }
}
