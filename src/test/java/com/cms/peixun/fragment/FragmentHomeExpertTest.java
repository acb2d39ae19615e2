package com.cms.peixun.fragment;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.Screens;
import com.cms.peixun.R;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.activity.his.activity.TeacherRegisterActivity;
import com.cms.peixun.activity.organization.OrganizationTeacherListActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.soulwolf.wvjsbridge.qqx5tbs.WJBridgeX5WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab's expert entries, with the session the organisation chooser stores: the "+" of
 * the teachers' list (the expert application for non-experts, the invitation poster), and the
 * help dialogs of experts and managers with the pages they open, as the stand-in serves them.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomeExpertTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000003");
    final Application app = RuntimeEnvironment.getApplication();

    /** The enterprise main screen of the account, on its home tab once the profile is loaded. */
    private FragmentActivity home(String account) throws Exception {
        ProgramHost.signIn(account);
        FragmentActivity main = Screens.main(app, MainActivity.class, 1001, false);
        Screens.tab(main, 0);
        ProgramHost.settle();
        return main;
    }

    /** The rows of the "+" sheet of the teachers' list. */
    private static List<View> plusSheet(FragmentActivity main) {
        main.findViewById(R.id.home_tab).findViewById(R.id.rl_right).performClick();
        main.findViewById(R.id.iv_add).performClick();
        RecyclerView rows = Screens.sheet(RuntimeEnvironment.getApplication());
        List<View> list = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) list.add(rows.getChildAt(i));
        return list;
    }

    private static String label(View row) {
        return ((TextView) row.findViewById(R.id.tv_complex_item)).getText().toString();
    }

    /** The web screen the intent opens, once it has loaded its page. */
    private static ShowWebViewActivity web(Intent intent) throws Exception {
        ShowWebViewActivity web = Robolectric.buildActivity(ShowWebViewActivity.class, intent).setup().get();
        WJBridgeX5WebView view = web.findViewById(R.id.web_content);
        assertTrue(ProgramHost.runUntil(() -> view.getUrl() != null, 10000));
        return web;
    }

    /** The session cookie /d/g handed the web screen. */
    private String cookie;

    /** The page the stand-in serves the web screen through /d/g (web pages use HOST without the
     *  port: here port 80 is the stand-in's port). */
    private String page(ShowWebViewActivity web) throws Exception {
        WJBridgeX5WebView view = web.findViewById(R.id.web_content);
        URL at = new URL(onStandIn(view.getUrl()));
        HttpURLConnection handOver = (HttpURLConnection) at.openConnection();
        handOver.setInstanceFollowRedirects(false);
        HttpURLConnection page = (HttpURLConnection) new URL(at, onStandIn(handOver.getHeaderField("Location"))).openConnection();
        cookie = handOver.getHeaderField("Set-Cookie").split(";")[0];
        page.setRequestProperty("Cookie", cookie);
        return new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** What the stand-in answers a page's form handed in to action, in the page's session. */
    private String post(String action, String form) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + standIn.server.port() + action).openConnection();
        post.setRequestProperty("Cookie", cookie);
        post.setDoOutput(true);
        post.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private String onStandIn(String url) {
        return url.replace("http://127.0.0.1/", "http://127.0.0.1:" + standIn.server.port() + "/");
    }

    private static void help(FragmentActivity main) throws Exception {
        View help = main.findViewById(R.id.tv_help);
        assertTrue(ProgramHost.runUntil(() -> help.getVisibility() == View.VISIBLE, 10000));
        help.performClick();
        ProgramHost.settle();
    }

    /** A non-expert's "+" offers 为师注册; the form refuses an empty introduction and
     *  sends nothing, then the application is stored under review and confirmed. In 江南医疗,
     *  老师 > 申请老师 opens the application page, whose form is stored the same way. */
    @Test
    public void expertApplication() throws Exception {
        FragmentActivity main = home("13800000003");
        List<View> rows = plusSheet(main);
        assertEquals("为师注册", label(rows.get(0)));
        rows.get(0).findViewById(R.id.ll_complex_item).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherRegisterActivity.class.getName(), next.getComponent().getClassName());
        TeacherRegisterActivity form = Robolectric.buildActivity(TeacherRegisterActivity.class, next).setup().get();
        assertEquals("王芳", ((TextView) form.findViewById(R.id.et_name)).getText().toString());
        form.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入简介", ShadowToast.getTextOfLatestToast());
        ProgramHost.settle();
        assertNull(standIn.server.row("teacher", "UserId", 3));

        ((TextView) form.findViewById(R.id.et_positional)).setText("数控车工技师");
        ((TextView) form.findViewById(R.id.et_Content)).setText("八年数控车床操作经验，可讲授数控加工入门。");
        form.findViewById(R.id.btn_submit).performClick();
        assertTrue(ProgramHost.runUntil(() -> "申请已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing() && done.findViewById(R.id.tv_invite_teacher) != null);
        JSONObject applied = standIn.server.row("teacher", "UserId", 3);
        assertEquals(0, applied.getIntValue("ApplyState"));
        assertEquals("八年数控车床操作经验，可讲授数控加工入门。", applied.getString("Introduction"));
        assertEquals("数控车工技师", applied.getString("Position"));

        ProgramHost.signIn("13703100002");
        FragmentActivity org = Screens.main(app, com.cms.peixun.activity.organization.MainActivity.class, 1002, true);
        Screens.tab(org, 0).findViewById(R.id.item_teacher).performClick();
        OrganizationTeacherListActivity teachers = Screens.next(org, OrganizationTeacherListActivity.class);
        teachers.findViewById(R.id.tv_applyTap).performClick();
        assertTrue(ProgramHost.runUntil(() -> shadowOf(teachers).peekNextStartedActivity() != null, 10000));
        assertTrue(page(web(shadowOf(teachers).getNextStartedActivity())).contains("<form method=\"post\" action=\"/ElectricityWeb/ElectricityWebApplyExpertJson\">"));
        assertTrue(post("/ElectricityWeb/ElectricityWebApplyExpertJson", "realName=" + URLEncoder.encode("黄磊", "UTF-8")
                + "&introduction=" + URLEncoder.encode("五年外科护理经验。", "UTF-8")).contains("申请已提交，请等待审核"));
        applied = standIn.server.row("teacher", "UserId", 3102);
        assertEquals(0, applied.getIntValue("ApplyState"));
        assertEquals("五年外科护理经验。", applied.getString("Introduction"));
        Screens.unanswered(standIn.server);
    }

    /** An expert's "+" offers only 邀友为师, which opens the poster the stand-in serves;
     *  sharing the long-pressed poster goes to WeChat, which the SDK finds missing. */
    @Test
    public void invitationPoster() throws Exception {
        FragmentActivity main = home("13800000002");
        List<View> rows = plusSheet(main);
        assertEquals("邀友为师", label(rows.get(0)));
        assertEquals("取消", label(rows.get(1)));
        rows.get(0).findViewById(R.id.ll_complex_item).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("邀请师资", next.getStringExtra("title"));
        ShowWebViewActivity web = web(next);
        assertTrue(page(web).contains("李强邀请您成为华东智能制造有限公司的专家"));
        WJBridgeX5WebView view = web.findViewById(R.id.web_content);
        shadowOf((WebView) view.getView()).setHitTestResult(
                ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/svg+xml;base64,"));
        // The long press as the web engine delivers it (Robolectric's WebView has no engine).
        Object touch = ReflectionHelpers.getField(view.getView(), "mListenerInfo");
        ((View.OnLongClickListener) ReflectionHelpers.getField(touch, "mOnLongClickListener")).onLongClick(view.getView());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定将图片保存或者分享吗？", shadowOf(ask).getMessage().toString());
        shadowOf(app).checkActivities(true); // as a device does: WeChat is not installed
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgramHost.settle();
        assertFalse(WXAPIFactory.createWXAPI(app, null).isWXAppInstalled());
        assertNull(shadowOf(web).getNextStartedActivity());
        assertFalse(web.isFinishing());
        Screens.unanswered(standIn.server);
    }

    /** The help dialog of an expert (its state and topics) and of a manager (the
     *  recommender 赵磊), each topic opening its section of the help page the stand-in serves. */
    @Test
    public void helpDialogsAndPages() throws Exception {
        FragmentActivity main = home("13800000002");
        help(main);
        Dialog expert = ShadowDialog.getLatestDialog();
        assertTrue(ProgramHost.shows(expert.findViewById(R.id.tv_state), "您的专家身份审核已通过！"));
        expert.findViewById(R.id.tv_1).performClick();
        Intent topic = shadowOf(main).getNextStartedActivity();
        assertEquals("个人信息的完善和维护", topic.getStringExtra("title"));
        assertTrue(topic.getStringExtra("url").endsWith("/Sales/TeacherHelp#content01"));
        assertTrue(page(web(topic)).contains("<h2 id=\"content01\">个人信息的完善和维护</h2>"));

        ShadowDialog.reset();
        main = home("13703200001");
        help(main);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_2).performClick();
        topic = shadowOf(main).getNextStartedActivity();
        assertEquals("销售详情查询", topic.getStringExtra("title"));
        assertTrue(page(web(topic)).contains("<h2 id=\"content02\">销售详情查询</h2>"));
        Screens.unanswered(standIn.server);
    }
}
