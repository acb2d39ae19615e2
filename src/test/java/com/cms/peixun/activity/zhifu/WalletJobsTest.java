package com.cms.peixun.activity.zhifu;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.modules.recommend.activity.RecommendHomeActivity;
import com.cms.peixun.modules.teacher.activity.TeacherHomeActivity;
import com.cms.peixun.wxapi.WXPayEntryActivity;

import net.soulwolf.wvjsbridge.qqx5tbs.WJBridgeX5WebView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;


import static com.cms.peixun.Screens.begin;
import static com.cms.peixun.Screens.next;
import static com.cms.peixun.Screens.tab;
import static com.cms.peixun.Screens.unanswered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet of the recommender 赵磊 (13703200001), from the recommender home of 管理中心: the
 * wallet page the web view loads, served with the balance the stand-in holds, and topping it up
 * through the page's util.open.paycheckin call; WeChat and Alipay are the served SDKs, which pay
 * nothing here, so the balance stays as it was. The expert 李强's wallet, from his teacher home.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13703200001");
    Application app;

    @Before
    public void start() throws Exception {
        app = begin(RuntimeEnvironment.getApplication());
        ProgramHost.enter(app, 1001, false);
    }

    /** The page at a URL as the web view gets it: the hand-over's redirect taken with its cookie.
     *  The app builds web URLs on HOST alone (port 80, where StartProgram serves the stand-in too);
     *  here the stand-in answers the same path on its own port. */
    private String fetch(String url) throws IOException {
        URL built = new URL(url);
        url = new URL(built.getProtocol(), built.getHost(), standIn.server.port(), built.getFile()).toString();
        HttpURLConnection handOver = (HttpURLConnection) new URL(url).openConnection();
        handOver.setInstanceFollowRedirects(false);
        assertEquals(302, handOver.getResponseCode());
        HttpURLConnection page = (HttpURLConnection) new URL(new URL(url), handOver.getHeaderField("Location")).openConnection();
        page.setRequestProperty("Cookie", handOver.getHeaderField("Set-Cookie").split(";")[0]);
        assertEquals(200, page.getResponseCode());
        return new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The wallet page opened from the recommender home, loaded as far as the bridge. */
    private ShowWebViewActivity wallet() throws Exception {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, 2);
        assertTrue(ProgramHost.runUntil(() -> {
            View button = main.findViewById(R.id.iv_tuijieyuan);
            return button != null && button.isShown();
        }, 10000));
        main.findViewById(R.id.iv_tuijieyuan).performClick();
        RecommendHomeActivity home = next(main, RecommendHomeActivity.class);
        home.findViewById(R.id.rl_wallet).performClick();
        ShowWebViewActivity web = next(home, ShowWebViewActivity.class);
        WJBridgeX5WebView bridge = web.findViewById(R.id.web_content);
        assertTrue(ProgramHost.runUntil(() -> bridge.getUrl() != null, 10000));
        assertTrue(bridge.getUrl(), bridge.getUrl().contains("/d/g?u=%2FWallet%2FMyWallet&c="));
        WebView page = (WebView) bridge.getView();
        shadowOf(page).getWebViewClient().onPageFinished(page, bridge.getUrl());
        return web;
    }

    @Test
    public void myWallet() throws Exception {
        ShowWebViewActivity web = wallet();
        String url = ((WJBridgeX5WebView) web.findViewById(R.id.web_content)).getUrl();
        String page = fetch(url);
        assertTrue(page, page.contains("余额：0.00元"));
        assertTrue(page, page.contains("'util.open.paycheckin',{walletid:3201,iscompany:0}"));
        standIn.server.row("wallet", "UserId", 3201).put("Balance", 12345);
        assertTrue(fetch(url).contains("余额：123.45元"));
    }

    /** The wallet from its other entry: the expert 李强 (13800000002) of 江南医疗, his teacher home's 我的钱包. */
    @Test
    public void myWalletFromTheTeacherHome() throws Exception {
        ProgramHost.signIn("13800000002");
        FragmentActivity main = Screens.main(app, com.cms.peixun.activity.organization.MainActivity.class, 1002, true);
        View mine = tab(main, 3);
        assertTrue(ProgramHost.runUntil(() -> mine.findViewById(R.id.iv_go_teacher_activity).getVisibility() == View.VISIBLE, 10000));
        mine.findViewById(R.id.iv_go_teacher_activity).performClick();
        TeacherHomeActivity home = next(main, TeacherHomeActivity.class);
        ((GridView) home.findViewById(R.id.gv_functions)).performItemClick(null, 7, 0); // 我的钱包
        WJBridgeX5WebView bridge = next(home, ShowWebViewActivity.class).findViewById(R.id.web_content);
        assertTrue(ProgramHost.runUntil(() -> bridge.getUrl() != null, 10000));
        String page = fetch(bridge.getUrl());
        assertTrue(page, page.contains("余额：0.00元") && page.contains("{walletid:2,iscompany:0}"));
        unanswered(standIn.server);
    }

    @Test
    public void toppingUp() throws Exception {
        ShowWebViewActivity web = wallet();
        WebView page = (WebView) ((WJBridgeX5WebView) web.findViewById(R.id.web_content)).getView();
        WJBridgeX5WebView.NativeSide fromPage = (WJBridgeX5WebView.NativeSide) shadowOf(page).getJavascriptInterface("WJBridgeNative");
        fromPage.send("util.open.paycheckin", "{\"walletid\":3201,\"iscompany\":0}", "");
        assertTrue(ProgramHost.runUntil(() -> shadowOf(web).peekNextStartedActivity() != null, 5000));
        MyPayActivity pay = next(web, MyPayActivity.class);
        TextView balance = pay.findViewById(R.id.tv_balance);
        assertTrue(ProgramHost.runUntil(() -> "余额:0.0元".equals(balance.getText().toString()), 10000));

        pay.findViewById(R.id.pay_btn).performClick();
        assertEquals("请输入充值金额,金额最少0.01元！", ShadowToast.getTextOfLatestToast());
        // a lone decimal point is refused, not a crash
        ((EditText) pay.findViewById(R.id.amount_et)).setText(".");
        ShadowToast.reset();
        pay.findViewById(R.id.pay_btn).performClick();
        assertEquals("请输入充值金额,金额最少0.01元！", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.amount_et)).setText("50");

        // WeChat Pay: the served SDK finds no WeChat, and the pay screen says so and closes.
        ((RadioButton) pay.findViewById(R.id.weixin_rb)).setChecked(true);
        pay.findViewById(R.id.pay_btn).performClick();
        Intent toWeChat = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(5000, toWeChat.getIntExtra("money", 0));
        WXPayEntryActivity weChat = Robolectric.buildActivity(WXPayEntryActivity.class, toWeChat).setup().get();
        assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
        assertTrue(weChat.isFinishing());

        // Alipay: the order is made and handed to the served SDK, which pays nothing here.
        ((RadioButton) pay.findViewById(R.id.zhifubao_rb)).setChecked(true);
        pay.findViewById(R.id.pay_btn).performClick();
        assertTrue(ProgramHost.runUntil(() -> !standIn.server.rows("paycheckin").isEmpty(), 10000));
        JSONObject order = standIn.server.rows("paycheckin").get(0);
        assertEquals(5000, order.getIntValue("Money"));
        assertEquals(3201, order.getIntValue("WalletId"));
        assertEquals(2, order.getIntValue("PayTypeId"));
        assertEquals(0, order.getIntValue("State"));
        assertEquals(0, standIn.server.row("wallet", "UserId", 3201).getIntValue("Balance"));
        unanswered(standIn.server);
    }
}
