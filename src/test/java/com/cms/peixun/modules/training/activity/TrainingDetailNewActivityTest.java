/*
 * Robolectric tests that sign an account in, open an organisation's main screen on its home tab,
 * find a course by name in the home ListView, and build TrainingDetailNewActivity from the intent
 * that tapping the course's row starts. The static helpers chain in that order: main signs in and
 * opens the screen, open finds and taps the row, and tab and shown then drive and read the detail
 * screen. Each test checks the text on the screen, the toasts and dialogs, and the rows that
 * standIn.server recorded (enshrine, coursescore, coursebuy, signup). Every test ends by passing
 * that server to Screens.unanswered.
 */
package com.cms.peixun.modules.training.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.bean.ke.CouresListModel;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.wxapi.WXPayEntryActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A course's detail, opened from the home course list of the enterprise main screen behind the
 * organisation chooser: its teacher walks its tabs and collects it; the training administrator
 * rates it; 乐享文娱's e-book course shows its files; a student is enrolled in a free course and signs up for a paid one short of
 * money, and the experience user is refused; its poster is shared and a student applies
 * as its agent.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainingDetailNewActivityTest {
    /**
     * Built with null instead of an account number, unlike the other tests that take a StandIn.
     * Here each test signs in through main, and standIn.server holds the rows the assertions read.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn(null);
    Application app;

    @Before
    public void start() throws Exception {
        // Kept per test and passed to main, so every screen a test opens shares this Application.
        app = Screens.begin(RuntimeEnvironment.getApplication());
    }

    /** The account enters organisation 1001 and taps the home tab of its main screen. */
    static FragmentActivity main(Application app, String account) throws Exception {
        // Organisation 1001 is the default; the e-book test passes 2450 through the three-argument
        // overload.
        return main(app, account, 1001);
    }

    static FragmentActivity main(Application app, String account, int rootId) throws Exception {
        // The account must be signed in before the main screen is built, so that the screen loads
        // that account's data.
        ProgramHost.signIn(account);
        FragmentActivity main = Screens.main(app, MainActivity.class, rootId, false);
        // Tab 0 is the home tab, whose R.id.listview open searches for the course row.
        Screens.tab(main, 0);
        return main;
    }

    /** Taps the course's row in the home list and opens the detail screen it starts. */
    static TrainingDetailNewActivity open(FragmentActivity main, String courseName) throws Exception {
        ListView list = main.findViewById(R.id.listview);
        // A one-element array because the lambda cannot assign a local variable; -1 means no
        // matching row has been found yet.
        int[] at = {-1};
        // The search is repeated until it succeeds or 10000 passes, because the list fills in
        // later. If two rows share the name, the last index wins, because the loop keeps
        // overwriting at[0].
        assertTrue(ProgramHost.runUntil(() -> {
            // The adapter is checked on every pass because it can still be null before the list
            // has loaded.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Object row = list.getAdapter().getItem(i);
                if (row instanceof CouresListModel && courseName.equals(((CouresListModel) row).CourseName)) at[0] = i;
            }
            return at[0] >= 0;
        }, 10000));
        // Clicks position at[0] with a null view and id 0, which is enough for the list's item
        // listener to start the detail screen.
        list.performItemClick(null, at[0], 0);
        // Takes the intent the click recorded. Later calls return the next intent, so each
        // recorded intent is consumed once.
        Intent next = shadowOf(main).getNextStartedActivity();
        // setup() drives the activity through create, start and resume, and settle lets its first
        // requests finish before the caller reads the screen.
        TrainingDetailNewActivity detail = Robolectric.buildActivity(TrainingDetailNewActivity.class, next).setup().get();
        ProgramHost.settle();
        return detail;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Screens.next(from, type);
    }

    static void tab(TrainingDetailNewActivity detail, String name) throws Exception {
        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        // Text is compared with contentEquals because getText returns a CharSequence. If no tab
        // matches, nothing is selected, yet the screen still settles.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (name.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        ProgramHost.settle();
    }

    /**
     * Waits up to 10000 for the text to appear, unlike shownNow, which checks once.
     */
    static boolean shown(FragmentActivity screen, String text) throws InterruptedException {
        return ProgramHost.runUntil(() -> shownNow(screen, text), 10000);
    }

    static boolean shownNow(FragmentActivity screen, String text) {
        // Hidden fragments are skipped, so text that is still on an inactive tab's page does not
        // count as shown. The whole window is checked last.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (!f.isHidden() && ProgramHost.shows(f.getView(), text)) return true;
        return ProgramHost.shows(screen.getWindow().getDecorView(), text);
    }

    @Test
    public void teacherWalksTheTabsAndCollectsTheCourse() throws Exception {
        // Account 13800000002 is the course's teacher. The three texts are the course's
        // description and two other courses on the same screen.
        TrainingDetailNewActivity detail = open(main(app, "13800000002"), "数控车床操作入门");
        assertTrue(shown(detail, "从机床结构讲起，到对刀与试切，带新员工独立完成第一件零件。"));
        assertTrue(shown(detail, "车间安全生产直播课堂"));
        assertTrue(shown(detail, "班组长管理提升（音频）"));
        // Each pair holds a tab name and a text that must appear once that tab is selected. The
        // tabs are walked in this order.
        String[][] tabs = {{"主讲人介绍", "二十年车间管理经验，主讲精益生产与数控操作。"}, {"课程目录", "对刀与试切"},
                {"学员列表", "冯雪"}, {"销售代理人员列表", "郑凯"}, {"销售代理政策", "直销销售收入提成比例：10.0%"},
                {"工作助理", "协助答疑与作业批改"}, {"课件", "数控车床操作手册.pdf"}};
        for (String[] t : tabs) {
            tab(detail, t[0]);
            assertTrue(t[0] + " shows " + t[1], shown(detail, t[1]));
        }

        detail.findViewById(R.id.tv_bindCollection).performClick();
        ProgramHost.settle();
        assertTrue(shown(detail, "已收藏"));
        // Only rows for user 2 are kept, so collecting once must leave exactly one row, with
        // ModuleId read as the string "1".
        List<JSONObject> kept = standIn.server.rows("enshrine").stream().filter(e -> e.getIntValue("UserId") == 2).collect(Collectors.toList());
        assertEquals(1, kept.size());
        assertEquals(2, kept.get(0).getIntValue("UserId"));
        assertEquals("1", kept.get(0).getString("ModuleId"));

        // A second course is opened through a fresh main screen, to check that its 授课安排 tab lists
        // the first arrangement.
        TrainingDetailNewActivity live = open(main(app, "13800000002"), "车间安全生产直播课堂"); // its arrangement
        tab(live, "授课安排");
        assertTrue(shown(live, "1.安全生产直播"));
        Screens.unanswered(standIn.server);
    }

    /** The course left while its sales policy is being fetched again: the late answer is dropped. */
    @Test
    public void theSalesPolicyAnsweringAfterTheCourseIsLeftIsDropped() throws Exception {
        Intent course = open(main(app, "13800000002"), "数控车床操作入门").getIntent();
        // The screen is built again from the same intent so that the test holds its controller and
        // can destroy it later.
        ActivityController<TrainingDetailNewActivity> screen = Robolectric.buildActivity(TrainingDetailNewActivity.class, course).setup();
        ProgramHost.settle();
        TrainingDetailNewActivity detail = screen.get();
        tab(detail, "销售代理政策");
        assertTrue(shown(detail, "直销销售收入提成比例：10.0%"));
        // Moving away and then reselecting 销售代理政策 without settling leaves a second policy request
        // in flight.
        tab(detail, "工作助理");
        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++)
            if ("销售代理政策".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        // The screen is destroyed before that request is answered.
        screen.pause().stop().destroy();
        // Settling after the destroy lets the late answer arrive on the destroyed screen; settle
        // must then return null.
        assertNull(ProgramHost.settle());
        Screens.unanswered(standIn.server);
    }

    /** An e-book course (文库) of 乐享文娱 opened from its home list: the 文库目录 tab lists its files
     *  with their sizes. */
    @Test
    public void theEBookTabListsItsFiles() throws Exception {
        TrainingDetailNewActivity detail = open(main(app, "13702450001", 2450), "林夕的读书笔记（文库）");
        assertTrue(shown(detail, "林夕整理的读书笔记与读书会资料，可在文库目录中查看。"));
        tab(detail, "文库目录");
        // shown waits for the first file; the sizes are then checked once with shownNow, because
        // the list is already on screen.
        assertTrue(shown(detail, "《平凡的世界》读书笔记") && shownNow(detail, "1.2MB"));
        assertTrue(shownNow(detail, "读书会现场合影") && shownNow(detail, "20.0KB"));
        // Opening this e-book course left exactly one coursebuy row for user 2450 and course 2360.
        assertEquals(1, standIn.server.rows("coursebuy").stream()
                .filter(b -> b.getIntValue("UserId") == 2450 && b.getIntValue("CourseId") == 2360).count());
        Screens.unanswered(standIn.server);
    }

    @Test
    public void trainingAdministratorRatesTheCourse() throws Exception {
        // Account 13800000001 is the training administrator, the only account here for which the
        // rating button is checked as visible.
        TrainingDetailNewActivity detail = open(main(app, "13800000001"), "数控车床操作入门");
        View rate = detail.findViewById(R.id.tv_bindScoreTap);
        assertEquals(View.VISIBLE, rate.getVisibility());
        rate.performClick();
        ProgramHost.settle();
        // Keeps the last DialogFragment found. If none is open, dialog stays null and the next
        // line throws.
        DialogFragment dialog = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) dialog = (DialogFragment) f;
        ((RatingBar) dialog.getDialog().findViewById(R.id.ratingBar)).setRating(4);
        dialog.getDialog().findViewById(R.id.tv_submit).performClick();
        ProgramHost.settle();
        assertEquals("打分成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(detail, "购买12人 | 评分4分"));
        // Takes the first coursescore row, so the check assumes that no earlier score exists in
        // this test.
        JSONObject score = standIn.server.rows("coursescore").get(0);
        assertEquals(1, score.getIntValue("UserId"));
        assertEquals(4, score.getIntValue("Score"));
        Screens.unanswered(standIn.server);
    }

    @Test
    public void aFreeCourseIsClaimedOnOpening() throws Exception {
        TrainingDetailNewActivity detail = open(main(app, "13800000003"), "班组长管理提升（音频）");
        assertTrue(shown(detail, "学习课程"));
        assertTrue(shown(detail, "购买31人 | 评分4分"));
        // Exactly one row for user 3 and course 3 shows that opening the free course claimed it
        // once.
        assertEquals(1, standIn.server.rows("coursebuy").stream()
                .filter(b -> b.getIntValue("UserId") == 3 && b.getIntValue("CourseId") == 3).count());
        Screens.unanswered(standIn.server);
    }

    /** A free live course that is on now is claimed on opening, and then it can be joined. */
    @Test
    public void aFreeLiveOnNowIsClaimedAndCanBeJoined() throws Exception {
        TrainingDetailNewActivity detail = open(main(app, "13800000003"), "数控编程直播课");
        // Waits on the server's rows instead of the screen, because the claim for the live course
        // is made after the screen opens.
        assertTrue(ProgramHost.runUntil(() -> standIn.server.rows("coursebuy").stream()
                .anyMatch(b -> b.getIntValue("UserId") == 3 && b.getIntValue("CourseId") == 2401), 10000));
        ProgramHost.settle();
        assertTrue(detail.findViewById(R.id.tv_bindleadCourse).isClickable());
    }

    /** Short of money, buying signs the student up (余额不足); WeChat Pay's top-up finds no
     *  WeChat here; a second sign-up is refused. */
    @Test
    public void aPaidCourseEndsShortOfMoneyAndASecondSignUpIsRefused() throws Exception {
        TrainingDetailNewActivity detail = open(main(app, "13800000003"), "车间安全生产直播课堂");
        assertTrue(shown(detail, "19.90元"));
        detail.findViewById(R.id.tv_bindBuyCourse).performClick();
        TrainingBuyActivity buy = next(detail, TrainingBuyActivity.class);
        ProgramHost.settle();
        // With a balance of 0.00 the buy button stays hidden.
        assertTrue(shown(buy, "(可用余额：0.00)"));
        assertEquals(View.GONE, buy.findViewById(R.id.btn_buy).getVisibility());

        // The wallet row for user 3 is raised on the server; the buy screen is opened again so
        // that it reads the new balance.
        standIn.server.row("wallet", "UserId", 3).put("SpecialBalance", 5000);
        detail.findViewById(R.id.tv_bindBuyCourse).performClick();
        buy = next(detail, TrainingBuyActivity.class);
        ProgramHost.settle();
        assertEquals(View.VISIBLE, buy.findViewById(R.id.btn_buy).getVisibility());
        buy.findViewById(R.id.btn_buy).performClick();
        // Clicking with no payment method checked only raises this toast and records no sign-up.
        assertEquals("先选择支付方式", ShadowToast.getTextOfLatestToast());
        ProgramHost.settle();
        assertTrue(standIn.server.rows("signup").isEmpty());
        ((CheckBox) buy.findViewById(R.id.cb_my_wallet)).setChecked(true);
        buy.findViewById(R.id.btn_buy).performClick();
        ProgramHost.settle();
        // Paying from the wallet still ends with 余额不足, yet one signup row is written and no
        // coursebuy row is written for user 3.
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals(1, standIn.server.rows("signup").size());
        assertTrue(standIn.server.rows("coursebuy").stream().noneMatch(b -> b.getIntValue("UserId") == 3));

        ((CheckBox) buy.findViewById(R.id.cb_weixin)).setChecked(true);
        buy.findViewById(R.id.btn_buy).performClick();
        Intent pay = shadowOf(buy).getNextStartedActivity();
        // The WeChat Pay screen is built from the intent the buy screen started. It toasts that
        // WeChat is missing and finishes.
        Activity weixin = Robolectric.buildActivity(WXPayEntryActivity.class, pay).setup().get();
        assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
        assertTrue(weixin.isFinishing());
        // A cancelled result handed back to the buy screen makes it report 充值失败.
        shadowOf(buy).receiveResult(pay, Activity.RESULT_CANCELED, null);
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());

        detail = open(main(app, "13800000003"), "车间安全生产直播课堂");
        detail.findViewById(R.id.tv_bindBuyCourse).performClick();
        // With a signup row already present, buying is refused with this toast and no screen is
        // started.
        assertEquals("您已报名，管理员将尽快与您联系，请耐心等待!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
        Screens.unanswered(standIn.server);
    }

    @Test
    public void theExperienceUserIsRefused() throws Exception {
        // Account 13702300021 is the experience user. Its buy click shows a dialog and writes no
        // signup row.
        TrainingDetailNewActivity detail = open(main(app, "13702300021"), "车间安全生产直播课堂");
        detail.findViewById(R.id.tv_bindBuyCourse).performClick();
        ProgramHost.settle();
        assertTrue(ProgramHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您是体验用户请先登录！"));
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(standIn.server.rows("signup").isEmpty());
        Screens.unanswered(standIn.server);
    }

    /** The page the web screen opened for url shows, as the stand-in answers it in the session. */
    private String webPage(String url) throws Exception {
        // The path starts with "/" and is resolved against the loopback port of standIn.server.
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + standIn.server.port() + url).openConnection();
        // Sends the session value the app saved under "mosoa" (defaulting to an empty string), so
        // the server answers within the app's session.
        http.setRequestProperty("mosoa", SharedPreferencesUtils.getInstance(app).getParam("mosoa", ""));
        // try-with-resources closes the stream; the body is decoded as UTF-8.
        try (java.io.InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The course's poster shared by its teacher and the application to be its agent,
     *  in the web screen, on the pages the stand-in serves; another course's agent policy. */
    @Test
    public void thePosterIsSharedAndAStudentAppliesAsTheAgent() throws Exception {
        TrainingDetailNewActivity detail = open(main(app, "13800000002"), "车间安全生产直播课堂");
        detail.findViewById(R.id.rl_share).performClick();
        ProgramHost.settle();
        DialogFragment share = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) share = (DialogFragment) f;
        // The share dialog's direct-sale option opens the poster in ShowWebViewActivity.
        share.getDialog().findViewById(R.id.rl_share_zhixiao).performClick();
        ShowWebViewActivity poster = next(detail, ShowWebViewActivity.class);
        String url = poster.getIntent().getStringExtra("url");
        assertEquals("/sales/ShareFriendPhone?dataId=2&posterType=2&posterId=2302&isdirectsale=1", url);
        String page = webPage(url);
        assertTrue(page, page.contains("<h1>车间安全生产直播课堂</h1>") && page.contains("直销海报"));

        detail = open(main(app, "13702300001"), "精益生产现场改善");
        TextView apply = detail.findViewById(R.id.tv_bindApplyCourseTap);
        assertEquals("申请代理推介此课程", apply.getText().toString());
        apply.performClick();
        ShowWebViewActivity form = next(detail, ShowWebViewActivity.class);
        url = form.getIntent().getStringExtra("url");
        // The form's URL is absolute, so only its end is compared, and the next line cuts it from
        // "/Sales/" for webPage.
        assertTrue(url, url.endsWith("/Sales/ApplySalesInviteManager?&isToAgent=1&type=2&share=c3201"));
        page = webPage(url.substring(url.indexOf("/Sales/")));
        assertTrue(page, page.contains("申请代理推介：精益生产现场改善"));
        // Fetched directly with share=c2 to check the policy text on the page of a course that has
        // a policy.
        page = webPage("/Sales/ApplySalesInviteManager?&isToAgent=1&type=2&share=c2"); // a course with its policy
        assertTrue(page, page.contains("申请代理推介：车间安全生产直播课堂") && page.contains("直销销售收入提成比例：12%"));
        detail = open(main(app, "13702300001"), "数控编程进阶");
        tab(detail, "销售代理政策");
        assertTrue(shown(detail, "直销销售收入提成比例：15.0%"));
        Screens.unanswered(standIn.server);
    }
}
