/*
 * Drives the enterprise home tab of MainActivity as built by Screens.main and reaches its course
 * and teacher parts by position inside content_layout_home. Lists, dialogs and started intents are
 * checked against data on standIn.server. home stores the activity in main, which later steps use
 * to read started intents, so home must run first in each test. Lists fill in after the taps that
 * trigger them, so most checks wait through runUntil with a 10000 bound. Every test except website
 * ends by handing the server to Screens.unanswered.
 */
package com.cms.peixun.fragment;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.activity.HomeSearchActivity;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.modules.hislegacy.activity.FromMasterActivity;
import com.cms.peixun.modules.training.activity.TrainingSortActivity;
import com.google.android.material.tabs.TabLayout;

import net.soulwolf.wvjsbridge.qqx5tbs.WJBridgeX5WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.cms.peixun.ProgramHost.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The enterprise home tab of 华东智造 for the teacher 13800000002 (李强), behind the organisation
 * chooser: the course catalogue, the dashboard, search, the teachers and
 * the apprenticeship check and the organisation's website.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The rule logs in as the teacher, and its server holds the rows the lists show.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by home and null until then.
     */
    private MainActivity main;

    /** The home tab. */
    private View home() throws Exception {
        main = Screens.main(app, MainActivity.class, 1001, false);
        return Screens.tab(main, 0);
    }

    /** The course list (0) or the teacher list (1) of the home tab. */
    private static View part(View home, int i) {
        // Children of content_layout_home in layout order: 0 is the course part and 1 the teacher
        // part. An index out of range gives null, and the findViewById that follows then throws.
        return ((ViewGroup) home.findViewById(R.id.content_layout_home)).getChildAt(i);
    }

    private static void selectTab(TabLayout tabs, String text) throws InterruptedException {
        // Waiting for more than one tab keeps the loop below from running against a tab bar that
        // is not yet filled.
        assertTrue(runUntil(() -> tabs.getTabCount() > 1, 10000));
        // contentEquals compares against the tab's CharSequence text. Every matching tab is
        // selected, and a missing label selects nothing, which leaves the caller's later wait to
        // fail.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (text.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
    }

    /** Taps the row of the bottom sheet the screen shows. */
    private void sheet(String label) {
        // Each row showing label has its ll_complex_item clicked, so two matching rows would mean
        // two clicks.
        RecyclerView rows = Screens.sheet(app);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (ProgramHost.shows(rows.getChildAt(i), label)) rows.getChildAt(i).findViewById(R.id.ll_complex_item).performClick();
    }

    private static boolean rows(ListView list, String... names) {
        // Both count and order must match. A list of 3 rows fails against 2 names even if those 2
        // lead it, and rows "a", "b" fail against the names "b", "a".
        if (Screens.count(list) != names.length) return false;
        for (int i = 0; i < names.length; i++) if (!Screens.rowShows(list, i, names[i])) return false;
        return true;
    }

    /** The type tabs and the category picked in the sort screen narrow the courses. */
    @Test
    public void courseCatalogue() throws Exception {
        View courses = part(home(), 0);
        ListView list = courses.findViewById(R.id.listview);
        // Nine courses show before filtering, and the tab then cuts them to the four named rows in
        // that order.
        assertTrue(runUntil(() -> Screens.count(list) == 9, 10000));
        selectTab(courses.findViewById(R.id.tabLayout), "安全生产");
        assertTrue(runUntil(() -> rows(list, "车间安全生产直播课堂", "班组长管理提升（音频）", "设备安全月直播讲座", "设备故障排查直播（音频）"), 10000));

        courses.findViewById(R.id.iv_adv).performClick();
        sheet("分类");
        // The sort screen is started for a result but never run, so it is built from the captured
        // intent and its result is fed back by hand.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        TrainingSortActivity sort = Robolectric.buildActivity(TrainingSortActivity.class, asked.intent).setup().get();
        ListView left = sort.findViewById(R.id.listview_left);
        assertTrue(runUntil(() -> Screens.tap(left, "培训课程"), 10000));
        assertTrue(Screens.tap(sort.findViewById(R.id.listview_right), "技能操作"));
        // Tapping a right-hand item finishes the sort screen, so its result intent is set before
        // receiveResult passes it back.
        assertTrue(sort.isFinishing());
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(sort).getResultIntent());
        // The chosen category shows as the left item, an arrow, then the right item.
        assertTrue(ProgramHost.shows(courses, "培训课程->技能操作"));
        assertTrue(runUntil(() -> rows(list, "设备点检与保养", "精益生产现场改善", "数控编程直播课", "数控车床操作入门", "数控编程进阶"), 10000));
        Screens.unanswered(standIn.server);
    }

    /** The organisation's name and organiser, the organiser bar closed and shown again, and
     *  the switch to the teachers, whose own card opens the Mine tab. */
    @Test
    public void dashboard() throws Exception {
        View home = home();
        assertTrue(ProgramHost.shows(home, "华东智能制造有限公司"));
        assertTrue(ProgramHost.shows(home, "主办单位：华东智造培训中心"));
        // Closing hides the organiser bar and iv_show_organizer brings it back. iv_add stays gone
        // while the course part is active.
        home.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.rl_organizer).getVisibility());
        home.findViewById(R.id.iv_show_organizer).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_organizer).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_add).getVisibility());

        // rl_right in home_tab switches to the teacher part, which makes iv_add visible.
        home.findViewById(R.id.home_tab).findViewById(R.id.rl_right).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_add).getVisibility());
        ListView teachers = part(home, 1).findViewById(R.id.listview);
        assertTrue(runUntil(() -> rows(teachers, "李强", "何伟"), 10000));
        // The first row is the logged-in user's own card. Tapping it moves the pager to item 2,
        // the Mine tab, instead of starting a screen.
        assertTrue(Screens.tap(teachers, "李强"));
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        Screens.unanswered(standIn.server);
    }

    /** A keyword typed in the course list's box searches courses, the teacher tab of the
     *  search finds none by it, and an empty keyword lists every teacher. */
    @Test
    public void search() throws Exception {
        EditText box = part(home(), 0).findViewById(R.id.et_search);
        box.setText("数控");
        // IME_ACTION_SEARCH submits the box as the keyboard's search key would, which opens
        // HomeSearchActivity.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        HomeSearchActivity search = Screens.next(main, HomeSearchActivity.class);
        // getRefreshableView gives the inner ListView that Screens counts. The teacher tab below
        // reuses the same list.
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(runUntil(() -> Screens.count(list) == 3 && Screens.rowShows(list, 0, "数控编程直播课"), 10000));

        search.findViewById(R.id.tv_teacher).performClick();
        assertTrue(runUntil(() -> Screens.count(list) == 0 && search.findViewById(R.id.tv_noreuslt).getVisibility() == View.VISIBLE, 10000));
        EditText keyword = search.findViewById(R.id.et_search);
        // Searching again with the box cleared must list both teachers, so an empty keyword is not
        // treated as matching none.
        keyword.setText("");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(runUntil(() -> rows(list, "李强", "何伟"), 10000));
        Screens.unanswered(standIn.server);
    }

    /** A type tab narrows the teachers; tapping one without an apprenticeship offers
     *  拜师入门, or the teacher's page later. */
    @Test
    public void teachersAndApprenticeship() throws Exception {
        View home = home();
        home.findViewById(R.id.home_tab).findViewById(R.id.rl_right).performClick();
        View teacherPart = part(home, 1);
        ListView teachers = teacherPart.findViewById(R.id.listview);
        assertTrue(runUntil(() -> Screens.count(teachers) == 2, 10000));
        selectTab(teacherPart.findViewById(R.id.tabLayout), "突出贡献技师");
        assertTrue(runUntil(() -> rows(teachers, "何伟"), 10000));

        // The first tap on a teacher the user has not apprenticed to raises a dialog, and okBtn
        // leads to FromMasterActivity with that teacher's user id.
        assertTrue(Screens.tap(teachers, "何伟"));
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ProgramHost.shows(ask.getWindow().getDecorView(), "您还没有加入何伟的师门，这些功能还不能使用呢！"));
        ask.findViewById(R.id.okBtn).performClick();
        Intent join = shadowOf(main).getNextStartedActivity();
        assertEquals(FromMasterActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(2201, join.getIntExtra("teacherUserId", 0));

        assertTrue(Screens.tap(teachers, "何伟"));
        // Comparing with ask lets the wait pass only for the new dialog from the second tap, not
        // the one already handled.
        assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().isShowing(), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelBtn).performClick();
        UserDetailActivity page = Screens.next(main, UserDetailActivity.class);
        Screens.sees(page, "何伟的师门");
        page.finish();
        Screens.unanswered(standIn.server);
    }

    /** The header opens the organisation's website, which the stand-in serves at the URL
     *  the code builds (web pages use HOST without the port: port 80 here is the stand-in's). */
    @Test
    public void website() throws Exception {
        home().findViewById(R.id.ll_go2Guanwang).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("华东智能制造有限公司", intent.getStringExtra("title"));
        ShowWebViewActivity web = Robolectric.buildActivity(ShowWebViewActivity.class, intent).setup().get();
        WJBridgeX5WebView view = web.findViewById(R.id.web_content);
        assertTrue(runUntil(() -> view.getUrl() != null, 10000));
        String port = "127.0.0.1:" + standIn.server.port() + "/";
        HttpURLConnection handOver = (HttpURLConnection) new URL(view.getUrl().replace("127.0.0.1/", port)).openConnection();
        // Redirects are turned off so that the Location header of the first answer can be read and
        // checked.
        handOver.setInstanceFollowRedirects(false);
        String location = handOver.getHeaderField("Location");
        // location doubles as the failure message, so an unexpected redirect shows where it
        // pointed.
        assertTrue(location, location.endsWith("/ElectricityWeb/Index/1001"));
        // The redirect target has the same portless host and gets the same rewrite before the page
        // is read as UTF-8.
        HttpURLConnection site = (HttpURLConnection) new URL(location.replace("127.0.0.1/", port)).openConnection();
        String page = new String(site.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The page must hold the organiser line, a course and a teacher, each of the last two in
        // its own p element.
        assertTrue(page.contains("主办单位：华东智造培训中心") && page.contains("<p>数控车床操作入门</p>") && page.contains("<p>何伟</p>"));
        web.finish();
    }
}
