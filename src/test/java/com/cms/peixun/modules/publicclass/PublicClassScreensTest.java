/*
 * Runs the public-class screens end to end under Robolectric, signing an account in through the
 * saved preferences and opening screens from the enterprise home page's menu. Each step taps
 * views, types text or feeds activity results, while the rule's server answers the screens'
 * requests and keeps the rows they change. Helpers walk fragment trees, popup sheets, list
 * adapters and tab bars, and they poll with ProgramHost.runUntil wherever a screen fills itself
 * from a reply. Tests seed extra sales, refunds and replies with the server's insert method, then
 * check both what the screens show and the rows the server holds afterwards. After each test the
 * server is handed to Screens.unanswered.
 */
package com.cms.peixun.modules.publicclass;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.os.Looper;
import android.webkit.WebView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cms.common.ToWx;
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.Screens;
import com.cms.peixun.R;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.activity.ShowWebViewActivity;
import com.cms.peixun.common.ACache;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.home.FragmentHomePeixunlist;
import com.cms.peixun.modules.publicclass.activity.PublicclassDetailActivity;
import com.cms.peixun.modules.publicclass.activity.PublicclassListActivity;
import com.cms.peixun.modules.publicclass.activity.PublicclassMyListActivity;
import com.lzy.okgo.OkGo;

import net.soulwolf.wvjsbridge.qqx5tbs.WJBridgeX5WebView;

import android.widget.CompoundButton;
import com.cms.peixun.activity.meeting.activity.MapPlaceChooseActivity;
import com.cms.peixun.modules.publicclass.activity.GroupBuyActivity;
import com.cms.peixun.modules.publicclass.activity.PublicClassBuyAcitivity;
import com.cms.peixun.modules.publicclass.activity.PublicclassApplyHostActivity;
import com.cms.peixun.modules.publicclass.activity.PublicClassRefundUserListActivity;
import com.cms.peixun.modules.publicclass.activity.PublicClassSignListActivity;
import com.cms.peixun.modules.publicclass.activity.SalesPolicyActivity;
import com.cms.peixun.modules.publicclass.activity.SalesUserListActivity;
import com.cms.peixun.modules.publicclass.activity.WatchOnDemandActivity;
import com.cms.peixun.modules.publicclass.fragment.ItemBoardFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemChargeInfoFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemContentFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemMyBuyInfoFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemTeacherInfoFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemUsersFragment;
import com.cms.peixun.modules.living.LivingActivity;
import com.cms.peixun.modules.publicclass.fragment.ItemLivingCourseFragment;
import com.cms.peixun.modules.publicclass.fragment.ItemVodCourseFragment;
import com.cms.peixun.modules.publicclass.fragment.ReplyListFragment;
import com.cms.peixun.wxapi.WXPayEntryActivity;
import com.google.android.material.tabs.TabLayout;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import com.jalmerex.LandLayoutVideo;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;


import static com.cms.peixun.Screens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Public classes from the start: behind the organisation chooser the enterprise main screen's
 * home page opens the lists from its menu, a row opens the class, and the class's screens work
 * against the server stand-in. 13800000002 (李强) organises the classes of the seed; 13800000003
 * (王芳) is a student who may apply to host them.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicClassScreensTest {
    /**
     * A JUnit rule field, so a new instance is made for each test and each test gets its own
     * server; helpers reach it through standIn.server to insert seed rows and read rows back.
     */
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    /**
     * The Robolectric application, set before every test and used for preferences, the cache,
     * popup windows and picture picking.
     */
    Application app;

    @Before
    public void start() {
        // Taken again in each test because Robolectric builds a new application for every test, so
        // a reference from an earlier test would be stale.
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void everyRequestAnswered() {
        // JUnit runs this after every test, including one whose assertions failed, so the server
        // always reaches Screens.unanswered.
        Screens.unanswered(standIn.server);
    }

    /** Signs the account in and enters the enterprise behind the chooser; its main screen. */
    private MainActivity main(String account) throws Exception {
        // The account must be saved as USERNAME before the main screen is built, so that anything
        // reading it while the screen starts sees this account.
        SharedPreferencesUtils.getInstance(app).saveParam("USERNAME", account);
        // Clearing the cache and OkGo's cookies drops what an earlier sign-in in the same test
        // left behind. Several tests open screens first as the student and then as the organiser,
        // and a leftover session could mix the two accounts.
        ACache.get(app).clear();
        OkGo.getInstance().getCookieJar().getCookieStore().removeAllCookie();
        // 1001 is the same enterprise id that the sale rows written by bought carry as RootId, so
        // screens opened here see those rows.
        MainActivity main = Screens.main(app, MainActivity.class, 1001, false);
        // Tab 0 holds the home page, which fromHome later looks for as FragmentHomePeixunlist.
        Screens.tab(main, 0);
        return main;
    }

    /**
     * Searches depth first through the manager's fragments and each fragment's child manager, in
     * getFragments order, with a parent checked before its children. The first match wins, and
     * null comes back when there is none. page dereferences the result without a check, so the
     * fragment must already be attached when page is called.
     */
    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Taps the row of the action sheet showing now that reads text. */
    static void choose(String text) {
        // The sheet must already be showing. The latest popup window of the application is taken,
        // and its rows are a RecyclerView with id rv_complex.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = sheet.getContentView().findViewById(R.id.rv_complex);
        // The popup's content is measured and laid out by hand, 480 wide and at most 2000 high, so
        // that the RecyclerView creates and binds its row views. A row lying beyond what fits in
        // that height would not be created and could not be found.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // contentEquals compares against any CharSequence, so a spanned text still matches the
            // plain string.
            if (text.contentEquals(((TextView) row.findViewById(R.id.tv_complex_item)).getText())) {
                row.findViewById(R.id.ll_complex_item).performClick();
                // Idling the main looper runs whatever the click posted, such as a started screen
                // or a request, before the caller checks the result.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The match must be exact. A label that differs in any character fails the test here, not
        // later.
        throw new AssertionError("no row " + text);
    }

    /** The home page's menu item chosen as account; the screen it opens. */
    private <T extends Activity> T fromHome(String account, String item, Class<T> type) throws Exception {
        MainActivity main = main(account);
        // The home page fragment may not be attached yet when main returns, so the check polls
        // find until it sees it, waiting up to the 10000 passed.
        assertTrue(ProgramHost.runUntil(() -> find(main.getSupportFragmentManager(), FragmentHomePeixunlist.class) != null, 10000));
        FragmentHomePeixunlist home = find(main.getSupportFragmentManager(), FragmentHomePeixunlist.class);
        // The iv_adv image on the home page opens the action sheet whose rows choose then reads.
        home.getView().findViewById(R.id.iv_adv).performClick();
        choose(item);
        return Screens.next(main, type);
    }

    /** The position in the list of the row showing the text (rows made by the list's adapter:
     *  the screen has room for a few only). */
    static int position(ListView list, String text) throws InterruptedException {
        // A one-element array lets the lambda record the index, since a lambda can only capture
        // effectively final locals.
        int[] found = {-1};
        assertTrue(text, ProgramHost.runUntil(() -> {
            // Rows are built from the adapter with getView(i, null, list) rather than read from
            // the list's children, so a row scrolled out of view is found too. The loop stops at
            // the first match, and the adapter is asked again on each poll, so rows that arrive
            // with a later reply are seen. For example, with 14 rows and the text on row 12, the
            // result is 12.
            for (int i = 0; i < list.getAdapter().getCount() && found[0] < 0; i++)
                if (ProgramHost.shows(list.getAdapter().getView(i, null, list), text)) found[0] = i;
            return found[0] >= 0;
        }, 10000));
        return found[0];
    }

    static View row(ListView list, String text) throws InterruptedException {
        // The view returned is a fresh one built by the adapter for that position, not the one the
        // list shows. Clicks on its children reach only the listeners the adapter attaches while
        // building it.
        return list.getAdapter().getView(position(list, text), null, list);
    }

    /** Taps the list's row showing the text. */
    static void tap(ListView list, String text) throws InterruptedException {
        int at = position(list, text);
        // performItemClick hands the list's item click listener the same view, position and id
        // that a real tap would give.
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
    }

    static String text(Activity screen, int id) {
        // The id must name a TextView on the screen; otherwise the cast or the call on null
        // throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Chooses the item of the detail screen's menu of more actions. */
    static void more(PublicclassDetailActivity detail, String item) {
        // The more-actions button opens the same kind of action sheet that choose reads, so the
        // item is picked by its label.
        detail.findViewById(R.id.iv_more_button_items).performClick();
        choose(item);
    }

    /** The class named, opened as account from the list of all public classes. */
    private PublicclassDetailActivity detail(String account, String name) throws Exception {
        // The class list is reached under the given account, so which buttons and menu items the
        // detail shows depends on that account.
        PublicclassListActivity list = fromHome(account, "公开课", PublicclassListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        tap(rows, name);
        PublicclassDetailActivity detail = Screens.next(list, PublicclassDetailActivity.class);
        // The detail screen loads the class from the server, so the name is polled for anywhere in
        // the window before the screen is handed back.
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(detail.getWindow().getDecorView(), name), 10000));
        return detail;
    }

    /** The view of the dialog fragment showing last over the screen (or its fragments). */
    static View dialog(FragmentActivity screen) throws InterruptedException {
        View[] shown = {null};
        // The result of runUntil is ignored here because the assertion after it gives a clearer
        // failure message.
        ProgramHost.runUntil(() -> (shown[0] = lastDialog(screen.getSupportFragmentManager())) != null, 5000);
        assertTrue("a dialog shows", shown[0] != null);
        return shown[0];
    }

    /**
     * found is overwritten on every hit, so the last showing dialog in traversal order wins, and a
     * child's dialog replaces its parent's. Only fragments that are added and whose dialog is
     * showing count, which skips dismissed ones left in the manager. What comes back is the
     * fragment's content view, so ids inside the dialog's layout can be looked up on it.
     */
    private static View lastDialog(FragmentManager fm) {
        View found = null;
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment && f.isAdded() && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) found = f.getView();
            View inner = lastDialog(f.getChildFragmentManager());
            if (inner != null) found = inner;
        }
        return found;
    }

    /** Marks the class bought by the user, as the tests' own data (the stand-in never does). */
    private JSONObject bought(int classId, int userId, int money) {
        // The sale row is built by hand in the server's publicclasssale table. Money is in
        // hundredths of a yuan, as the screens show it: 20000 appears as 200.00 in the withdrawal
        // dialog, and 9900 as 99.00 per person in the purchase info.
        JSONObject sale = new JSONObject();
        sale.put("PublicClassId", classId);
        sale.put("RootId", 1001);
        sale.put("BuyUserId", userId);
        sale.put("Money", money);
        sale.put("Type", 0);
        // JoinUserIds holds the buyer's id as a string, so the sale covers the buyer alone.
        sale.put("JoinUserIds", userId + "");
        sale.put("CreateTime", "2024-05-06 10:00:00");
        // The inserted row is returned, and callers read SaleRecordId from it, so insert must set
        // the key before returning.
        return standIn.server.insert("publicclasssale", "SaleRecordId", sale);
    }

    static void select(TabLayout tabs, String title) {
        // Tabs are matched by their exact title. The looper is idled after select so the tab's
        // page switch has run before the caller looks at the page.
        for (int i = 0; i < tabs.getTabCount(); i++)
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        throw new AssertionError("no tab " + title);
    }

    static <T extends Fragment> View page(FragmentActivity screen, Class<T> type) {
        // Throws NullPointerException when no fragment of the type is attached.
        return find(screen.getSupportFragmentManager(), type).getView();
    }

    /** The window of the plain dialog showing last. */
    static View alert() throws InterruptedException {
        // ShadowDialog.getLatestDialog is the last dialog created, so the wait requires that one
        // itself to be showing, not merely some earlier dialog.
        assertTrue("a dialog shows", ProgramHost.runUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 5000));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The bottom button reading text. */
    static View button(FragmentActivity screen, int bar, String text) throws InterruptedException {
        // bar is the id of a ViewGroup. The check waits until the text shows anywhere inside it,
        // then returns the first direct child that shows it. A text nested deeper therefore yields
        // its direct ancestor under the bar, which is what gets clicked.
        ViewGroup buttons = screen.findViewById(bar);
        assertTrue(text, ProgramHost.runUntil(() -> ProgramHost.shows(buttons, text), 5000));
        for (int i = 0; i < buttons.getChildCount(); i++)
            if (ProgramHost.shows(buttons.getChildAt(i), text)) return buttons.getChildAt(i);
        throw new AssertionError(text);
    }

    /** A refund request of the sale waiting for the organiser, as the tests' own data. */
    private void refundAsked(JSONObject sale, boolean board) {
        JSONObject refund = new JSONObject();
        // The ids are copied from the sale, so the refund points at that sale row and class. The
        // whole sale amount is asked back as RefundMoney.
        for (String key : new String[]{"PublicClassId", "RootId", "SaleRecordId"}) refund.put(key, sale.get(key));
        refund.put("UserId", sale.get("BuyUserId"));
        refund.put("RefundMoney", sale.get("Money"));
        refund.put("Reason", "临时出差");
        // State 1 is what a buyer's own request leaves, as the refund test checks. The review test
        // checks that approval then writes 2 and refusal writes 3.
        refund.put("State", 1);
        refund.put("Board", board);
        refund.put("CreateTime", "2024-05-07 09:00:00");
        standIn.server.insert("publicclassrefund", "RefundId", refund);
    }

    /** Taps the reply showing the text and chooses the item of its menu. */
    static void onReply(ListView replies, String text, String item) throws InterruptedException {
        // Tapping ll_view of the reply row opens that reply's action sheet, from which choose
        // picks the item.
        row(replies, text).findViewById(R.id.ll_view).performClick();
        choose(item);
    }

    /** What the web page's address serves, the redirect of /d/g followed as the web view does
     *  (the address names the host alone, port 80; the stand-in answers on its own port here). */
    private String served(String url) throws Exception {
        URL page = new URL(url);
        HttpURLConnection http = (HttpURLConnection) new URL("http", page.getHost(), standIn.server.port(), page.getFile()).openConnection();
        // try-with-resources closes the stream. An error status makes getInputStream throw, which
        // fails the test.
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The web screen the detail screen opened on the page; the page as the stand-in serves it. */
    private String web(PublicclassDetailActivity detail, String path) throws Exception {
        ShowWebViewActivity web = Screens.next(detail, ShowWebViewActivity.class);
        // The extra must match the relative path exactly, including the order of the query
        // parameters.
        assertEquals(path, web.getIntent().getStringExtra("url"));
        WJBridgeX5WebView bridge = web.findViewById(R.id.web_content);
        // getUrl stays null until the web view has started loading, so the test polls until it
        // holds the absolute address that served then fetches.
        assertTrue(ProgramHost.runUntil(() -> bridge.getUrl() != null, 5000));
        return served(bridge.getUrl());
    }

    private JSONObject store(String table, String key, Object value) {
        // Returns the row of the table whose key equals value, or null when none does; several
        // tests assert on the null.
        return standIn.server.row(table, key, value);
    }

    @Test
    public void browsingAllAndMineDeletingOwnAndCreatingElsewhere() throws Exception {
        // This test works as the organiser on the full list, the organiser's own list and the list
        // of bought classes, in that order.
        PublicclassListActivity list = fromHome("13800000002", "公开课", PublicclassListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // Editing from the list is refused with a toast pointing to the PC side, and no screen
        // opens.
        row(rows, "精益生产实战公开课").findViewById(R.id.tv_edit).performClick();
        assertEquals("请在pc端操作", ShadowToast.getTextOfLatestToast());

        // Someone else's class stays; the organiser's own goes from the list and the store.
        row(rows, "班组长沟通技巧公开课").findViewById(R.id.tv_del).performClick();
        View confirm = dialog(list);
        assertTrue(ProgramHost.shows(confirm, "您确定要删除班组长沟通技巧公开课吗?"));
        confirm.findViewById(R.id.okBtn).performClick();
        // The delete request is answered later, so the toast is polled for. 操作失败 here means the
        // class of another organiser is kept.
        assertTrue(ProgramHost.runUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        row(rows, "数控安全操作线下公开课").findViewById(R.id.tv_del).performClick();
        dialog(list).findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Two rows remain once the organiser's own offline class is gone.
        assertTrue(ProgramHost.runUntil(() -> Screens.count(rows) == 2, 5000));
        row(rows, "班组长沟通技巧公开课");
        // Deleting sets IsDel on the row rather than removing it, so the row can still be read
        // back.
        assertTrue(store("publicclass", "PublicClassId", 2502).getBooleanValue("IsDel"));
        // The other organiser's class keeps IsDel false after its refused delete.
        assertTrue(!store("publicclass", "PublicClassId", 2503).getBooleanValue("IsDel"));

        // Mine: the organiser's classes left; creating one is not done here; a row opens its class.
        PublicclassMyListActivity mine = fromHome("13800000002", "我的公开课", PublicclassMyListActivity.class);
        ListView own = ((PullToRefreshListView) mine.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(ProgramHost.shows(row(own, "精益生产实战公开课"), "已发布"));
        assertEquals(1, Screens.count(own));
        // The add button only shows a toast saying creation is not implemented yet.
        mine.findViewById(R.id.iv_add).performClick();
        assertEquals("暂未实现创建功能", ShadowToast.getTextOfLatestToast());
        tap(own, "精益生产实战公开课");
        // getNextStartedActivity consumes the intent, and its publicclassid extra names the class
        // of the tapped row.
        assertEquals(2501, shadowOf(mine).getNextStartedActivity().getIntExtra("publicclassid", 0));

        // Bought: only the class the organiser bought (the tests' own purchase).
        bought(2503, 2, 0);
        PublicclassListActivity boughtList = fromHome("13800000002", "我已购买的公开课", PublicclassListActivity.class);
        ListView boughtRows = ((PullToRefreshListView) boughtList.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        row(boughtRows, "班组长沟通技巧公开课");
        assertEquals(1, Screens.count(boughtRows));
    }

    @Test
    public void aLongListPagesOnAfterAShortSearch() throws Exception {
        // Eleven copies, numbered 2 to 12, are added to the three classes already listed, for 14
        // in all.
        for (int i = 2; i <= 12; i++) {
            // Cloning leaves the seeded row unchanged, and only the copy gets the numbered name.
            JSONObject more = store("publicclass", "PublicClassId", 2503).clone();
            more.put("CourseName", "班组长沟通技巧公开课第" + i + "期");
            standIn.server.insert("publicclass", "PublicClassId", more);
        }
        PublicclassListActivity list = fromHome("13800000002", "公开课", PublicclassListActivity.class);
        PullToRefreshListView pull = list.findViewById(R.id.pullToRefreshListView);
        ListView rows = pull.getRefreshableView();
        TextView search = list.findViewById(R.id.et_search);
        search.setText("精益");
        // onEditorAction with IME_ACTION_SEARCH calls the field's editor action listener, as the
        // keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(ProgramHost.runUntil(() -> Screens.count(rows) == 1, 10000));
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 10 rows is the first page of 14, so paging has to load the remaining 4.
        assertTrue(ProgramHost.runUntil(() -> Screens.count(rows) == 10, 10000));
        rows.setSelection(rows.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The list is scrolled to its last row, then dragged upward from 400 to 100, the opposite
        // direction to the pull-down in the comments test, which loads the next page.
        ProgramHost.drag(pull, 100, 400, 100, 100);
        assertTrue(ProgramHost.runUntil(() -> Screens.count(rows) == 14, 10000));
    }

    @Test
    public void aClassShowsContentTeacherChargeBoardPurchaseAndPlace() throws Exception {
        // Purchase by the student, user 3, for 200.00, so the purchase info tab has a row to show.
        bought(2502, 3, 20000);
        PublicclassDetailActivity detail = detail("13800000003", "数控安全操作线下公开课");
        View screen = detail.getWindow().getDecorView();
        // The class number is the id zero-padded to six digits after GKK: 2502 gives GKK002502.
        assertTrue(ProgramHost.shows(screen, "公开课编号: GKK002502"));
        assertTrue(ProgramHost.shows(screen, "培训课程>安全生产"));
        assertTrue(ProgramHost.shows(page(detail, ItemContentFragment.class), "在实训车间现场讲解数控设备的安全操作规程。"));
        assertTrue(ProgramHost.shows(page(detail, ItemTeacherInfoFragment.class), "李强"));
        assertTrue(ProgramHost.shows(page(detail, ItemChargeInfoFragment.class), "¥200.00元/人"));
        // The charge tab bar is separate from the main tabLayout used for lessons, so each bar is
        // selected on its own.
        TabLayout charge = detail.findViewById(R.id.tabLayout_charge);
        select(charge, "食宿信息");
        assertTrue(ProgramHost.shows(page(detail, ItemBoardFragment.class), "住宿： 250.00元/人"));
        select(charge, "我的购买信息");
        // position asserts by itself, failing the test when no row of the purchase list shows the
        // text.
        position(page(detail, ItemMyBuyInfoFragment.class).findViewById(R.id.listview), "线下公开课：200.00元/人");

        assertTrue(ProgramHost.shows(screen, "上海市浦东新区张江路88号实训车间"));
        // Tapping the address opens the map place chooser, which receives the class's coordinates
        // and shows them as text.
        detail.findViewById(R.id.rl_address).performClick();
        MapPlaceChooseActivity place = Screens.next(detail, MapPlaceChooseActivity.class);
        assertEquals("31.2", text(place, R.id.et_latitude));
        assertEquals("121.59", text(place, R.id.et_longitude));
    }

    @Test
    public void aBuyerOfAnOnlineClassSeesThePurchaseAlsoAfterTheScreenIsRecreated() throws Exception {
        bought(2501, 3, 9900);
        PublicclassDetailActivity shown = detail("13800000003", "精益生产实战公开课");
        // A second detail screen is built from the first one's intent through a controller,
        // because only a controller can recreate it. The screen opened through the list stays as
        // it was.
        ActivityController<PublicclassDetailActivity> detail = Robolectric.buildActivity(PublicclassDetailActivity.class, shown.getIntent()).setup();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(detail.get().getWindow().getDecorView(), "精益生产实战公开课"), 10000));
        select(detail.get().findViewById(R.id.tabLayout_charge), "我的购买信息");
        position(page(detail.get(), ItemMyBuyInfoFragment.class).findViewById(R.id.listview), "线下公开课：99.00元/人");

        // as after a rotation: the screen and its pages are made again by the system
        detail.recreate();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(detail.get().getWindow().getDecorView(), "精益生产实战公开课"), 10000));
        // After recreate the pages are new fragment instances restored by the system, so page
        // looks them up again through detail.get() rather than reusing earlier views.
        select(detail.get().findViewById(R.id.tabLayout), "点播课程");
        position(page(detail.get(), ItemVodCourseFragment.class).findViewById(R.id.listview), "精益思想导论");
    }

    @Test
    public void buyingAloneOrAsAGroupEndsInTheEmptyWalletsBranches() throws Exception {
        PublicclassDetailActivity detail = detail("13800000003", "精益生产实战公开课");
        TextView pay = detail.findViewById(R.id.tv_bindPersonalPayTap);
        // The student has not bought this class, so the pay button reads 付费参加.
        assertEquals("付费参加", pay.getText().toString());
        pay.performClick();
        GroupBuyActivity group = Screens.next(detail, GroupBuyActivity.class);
        ((CompoundButton) group.findViewById(R.id.sw_add_other)).setChecked(true);
        group.findViewById(R.id.btn_pay).performClick();
        // Paying with that row's mobile number empty is refused by a toast naming group 1, and no
        // screen starts.
        assertEquals("第1组没有填写手机号", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(group).getNextStartedActivity());
        ViewGroup other = group.findViewById(R.id.ll_other_user);
        ((TextView) other.getChildAt(0).findViewById(R.id.et_name)).setText("赵磊");
        ((TextView) other.getChildAt(0).findViewById(R.id.et_mobile)).setText("13702500001");
        // Two people pay the class price of 99.00 each: 2 × 99.00 = 198.00, and the buy screen's
        // count reads 2.
        assertEquals("支付金额：198.00", text(group, R.id.tv_price));
        group.findViewById(R.id.btn_pay).performClick();
        PublicClassBuyAcitivity buy = Screens.next(group, PublicClassBuyAcitivity.class);
        TextView balance = buy.findViewById(R.id.tv_my_balance);
        // The balance arrives from a request and is 0.00 for this account, which makes the wallet
        // payment fail below.
        assertTrue(ProgramHost.runUntil(() -> balance.getText().toString().equals("(可用余额：0.00元)"), 5000));
        assertEquals("2", text(buy, R.id.tv_num));

        buy.findViewById(R.id.btn_buy).performClick();
        assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());
        ((CompoundButton) buy.findViewById(R.id.cb_my)).setChecked(true);
        buy.findViewById(R.id.btn_buy).performClick();
        // The wallet cannot cover 198.00, so no sale row is written.
        assertEquals("余额不足！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, store("publicclasssale", "PublicClassId", 2501));

        // Topping up goes to WeChat Pay, which finds no WeChat here and pays nothing.
        ((CompoundButton) buy.findViewById(R.id.cb_weixin)).setChecked(true);
        buy.findViewById(R.id.btn_buy).performClick();
        // Choosing WeChat starts an activity for result. Robolectric only records the intent, so
        // the pay screen is built from it by hand.
        ShadowActivity.IntentForResult topUp = shadowOf(buy).getNextStartedActivityForResult();
        WXPayEntryActivity weixin = Robolectric.buildActivity(WXPayEntryActivity.class, topUp.intent).setup().get();
        assertEquals("未检测到微信", ShadowToast.getTextOfLatestToast());
        assertTrue(weixin.isFinishing());
        // The pay screen's result code is handed back to the buy screen, which reports the top-up
        // as failed and still writes no sale.
        shadowOf(buy).receiveResult(topUp.intent, shadowOf(weixin).getResultCode(), null);
        assertEquals("充值失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, store("publicclasssale", "PublicClassId", 2501));
    }

    @Test
    public void watchingAnOnDemandLessonNeedsTheClassBought() throws Exception {
        PublicclassDetailActivity detail = detail("13800000003", "精益生产实战公开课");
        select(detail.findViewById(R.id.tabLayout), "点播课程");
        ListView lessons = page(detail, ItemVodCourseFragment.class).findViewById(R.id.listview);
        tap(lessons, "精益思想导论");
        // Without a purchase, tapping a lesson shows a toast and starts nothing.
        assertEquals("您还未购买该公开课，请先购买！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        bought(2501, 3, 9900);
        // The detail is opened again after the purchase so the class loads with the new sale; the
        // earlier screen keeps its old state.
        PublicclassDetailActivity again = detail("13800000003", "精益生产实战公开课");
        lessons = page(again, ItemVodCourseFragment.class).findViewById(R.id.listview);
        tap(lessons, "精益思想导论");
        // ShadowMediaPlayer must know a data source before a player can use it. The lesson's file
        // gets a duration of 1500 * 1000 ms, which is 1500 s, and a preparation delay of 0. It is
        // registered before the watch screen is built from the tap's intent.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/up/2511.mp4"), new ShadowMediaPlayer.MediaInfo(1500 * 1000, 0));
        ActivityController<WatchOnDemandActivity> screen = Robolectric.buildActivity(WatchOnDemandActivity.class, shadowOf(again).getNextStartedActivity()).setup();
        WatchOnDemandActivity watch = screen.get();
        assertEquals("精益思想导论", text(watch, R.id.tv_coursename));
        // The catalogId extra, 2511, is the same number that names the lesson's file.
        assertEquals(2511, watch.getIntent().getIntExtra("catalogId", 0));

        // The lesson plays while the screen shows, waits while the app is away and ends with the screen.
        LandLayoutVideo player = watch.findViewById(R.id.detail_player);
        // The start button's id belongs to the player library's layout, so it is looked up by the
        // resource name start in the app's package.
        player.findViewById(watch.getResources().getIdentifier("start", "id", watch.getPackageName())).performClick();
        assertTrue(ProgramHost.runUntil(() -> {
            // Each poll advances the main looper by one second, which lets the shadow player's
            // position move forward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return player.getCurrentPositionWhenPlaying() > 0;
        }, 5000));
        // Pausing and stopping the screen must freeze the position: five more seconds of looper
        // time leave it equal.
        screen.pause().stop();
        int at = player.getCurrentPositionWhenPlaying();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(at, player.getCurrentPositionWhenPlaying());
        screen.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Resuming moves the position on past where it stopped.
        assertTrue(player.getCurrentPositionWhenPlaying() > at);
        screen.pause().stop().destroy();
        // Destroying the screen releases the shared GSYVideoManager player, so getPlayer returns
        // null.
        assertEquals(null, GSYVideoManager.instance().getPlayer());
    }

    @Test
    public void watchingALiveLessonNeedsTheClassBoughtAndOpensItsRoom() throws Exception {
        PublicclassDetailActivity detail = detail("13800000003", "班组长沟通技巧公开课");
        ListView lessons = page(detail, ItemLivingCourseFragment.class).findViewById(R.id.listview);
        // The second live lesson is marked 预告 while the first can be tapped.
        assertTrue(ProgramHost.shows(row(lessons, "班组沟通直播第二讲"), "预告"));
        tap(lessons, "班组沟通直播第一讲");
        assertEquals("您还未购买该公开课，请先购买！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(detail).getNextStartedActivity());

        // The purchase here carries Money 0, and it still unlocks the lesson.
        bought(2503, 3, 0);
        PublicclassDetailActivity again = detail("13800000003", "班组长沟通技巧公开课");
        tap(page(again, ItemLivingCourseFragment.class).findViewById(R.id.listview), "班组沟通直播第一讲");
        // The live room is built from the intent the lesson tap started.
        ActivityController<LivingActivity> room = Robolectric.buildActivity(LivingActivity.class, shadowOf(again).getNextStartedActivity()).setup();
        ListView audience = ((PullToRefreshListView) room.get().findViewById(R.id.lv_userslist)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> Screens.count(audience) == 2, 10000));
        assertEquals("张敏", text(room.get(), R.id.tv_name));
        assertTrue(Screens.rowShows(audience, 1, "王芳"));
        // Entering the room writes an online row for room 2411 naming user 3, the student.
        assertEquals(3, store("trtconline", "RoomId", 2411).getIntValue("UserId"));
        room.pause().stop().destroy();
        // Destroying the room screen makes the row go, which is polled for because the removal is
        // a request.
        assertTrue(ProgramHost.runUntil(() -> store("trtconline", "RoomId", 2411) == null, 10000));
        ProgramHost.settle();
    }

    @Test
    public void aBuyerAsksForARefundAndTheOrganiserWithdrawsIncome() throws Exception {
        // The sale id is kept so the refund row can be found by it afterwards.
        int sale = bought(2502, 3, 20000).getIntValue("SaleRecordId");
        PublicclassDetailActivity detail = detail("13800000003", "数控安全操作线下公开课");
        button(detail, R.id.ll_other_buttons, "申请退费").performClick();
        View form = dialog(detail);
        assertTrue(ProgramHost.shows(form, "请填写申请退费理由"));
        ((TextView) form.findViewById(R.id.et_reason_input)).setText("时间冲突，无法参加");
        form.findViewById(R.id.tv_ok).performClick();
        // The waiting message shows in a plain dialog, so ShadowDialog's latest dialog is polled
        // rather than a dialog fragment.
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "您的退费申请正在审批，请耐心等待！"), 5000));
        JSONObject refund = store("publicclassrefund", "SaleRecordId", sale);
        assertEquals(1, refund.getIntValue("State"));
        assertEquals("时间冲突，无法参加", refund.getString("Reason"));
        // The refund asks back the whole sale, 20000, which is 200.00.
        assertEquals(20000, refund.getIntValue("RefundMoney"));

        PublicclassDetailActivity own = detail("13800000002", "数控安全操作线下公开课");
        more(own, "申请课前提现");
        View withdraw = dialog(own);
        // With the buyer's refund still waiting, the organiser can still withdraw the full 200.00
        // of the one sale.
        assertTrue(ProgramHost.shows(withdraw, "可提现总金额为：200.00元"));
        withdraw.findViewById(R.id.tv_ok).performClick();
        // Confirming before any amount is entered is refused because the amount is 0.
        assertEquals("提现金额不能为0！", ShadowToast.getTextOfLatestToast());
        more(own, "申请课前提现");
        withdraw = dialog(own);
        // tv_drawal_all fills in the whole 200.00, and the confirmation repeats that amount.
        withdraw.findViewById(R.id.tv_drawal_all).performClick();
        withdraw.findViewById(R.id.tv_ok).performClick();
        View confirm = dialog(own);
        assertTrue(ProgramHost.shows(confirm, "您确定要提现200.00元吗?"));
        confirm.findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "提现申请已提交，请等待审核"), 5000));
        // The withdrawal row stores 200.00 as 20000, in the same hundredths as the sale.
        assertEquals(20000, store("publicclasscashout", "PublicClassId", 2502).getIntValue("Money"));
    }

    @Test
    public void theOrganiserReviewsRefundsAndTheBuyerSeesTheAnswer() throws Exception {
        // Two sales of the same class: the student, user 3, for 20000 and user 1 for 25000. Each
        // gets a waiting refund, and only the second has Board set.
        JSONObject wang = bought(2502, 3, 20000), zhang = bought(2502, 1, 25000);
        refundAsked(wang, false);
        refundAsked(zhang, true);
        PublicclassDetailActivity own = detail("13800000002", "数控安全操作线下公开课");
        more(own, "退费人员列表");
        PublicClassRefundUserListActivity refunds = Screens.next(own, PublicClassRefundUserListActivity.class);
        ListView rows = ((PullToRefreshListView) refunds.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        View row = row(rows, "王芳");
        assertTrue(ProgramHost.shows(row, "待审核"));
        // Refusing asks for a reason, which is stored as AuditReason alongside State 3.
        row.findViewById(R.id.btn_not_agree).performClick();
        View why = dialog(refunds);
        ((TextView) why.findViewById(R.id.et_reason)).setText("开课前三天不再退费");
        why.findViewById(R.id.tv_ok).performClick();
        assertTrue(ProgramHost.runUntil(() -> Screens.rowShows(rows, 0, "审核不通过"), 5000));
        JSONObject refused = store("publicclassrefund", "SaleRecordId", wang.get("SaleRecordId"));
        assertEquals(3, refused.getIntValue("State"));
        assertEquals("开课前三天不再退费", refused.getString("AuditReason"));

        // rl_right is tapped before the second review, and the other buyer's row is then found in
        // the same list.
        refunds.findViewById(R.id.rl_right).performClick();
        row(rows, "张敏").findViewById(R.id.btn_agree).performClick();
        dialog(refunds).findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> Screens.rowShows(rows, 0, "审核通过"), 5000));
        assertEquals(2, store("publicclassrefund", "SaleRecordId", zhang.get("SaleRecordId")).getIntValue("State"));
        // the approval does not carry the reason of the refusal before it
        assertEquals("", store("publicclassrefund", "SaleRecordId", zhang.get("SaleRecordId")).getString("AuditReason"));
        // Approval also flags the sale itself as Refunded.
        assertTrue(store("publicclasssale", "SaleRecordId", zhang.get("SaleRecordId")).getBooleanValue("Refunded"));

        // The buyer refused is told why.
        PublicclassDetailActivity buyer = detail("13800000003", "数控安全操作线下公开课");
        button(buyer, R.id.ll_other_buttons, "申请退费").performClick();
        View answer = dialog(buyer);
        assertTrue(ProgramHost.shows(answer, "申请审核失败"));
        // The buyer's dialog joins the failure line and the organiser's reason with \r\n.
        assertTrue(ProgramHost.shows(answer, "很遗憾，您的退款申请审核失败！\r\n失败原因：开课前三天不再退费"));
    }

    @Test
    public void theOrganiserSeesSignUpsSellersAndTheSalesPolicy() throws Exception {
        // The first buyer is marked IsCheckins, which the sign list shows as 已签到 and the 已签到 tab
        // keeps.
        bought(2502, 3, 20000).put("IsCheckins", true);
        bought(2502, 1, 20000);
        PublicclassDetailActivity own = detail("13800000002", "数控安全操作线下公开课");
        select(own.findViewById(R.id.tabLayout), "学员列表");
        ListView users = page(own, ItemUsersFragment.class).findViewById(R.id.listview);
        assertEquals(4, users.getAdapter().getCount());

        more(own, "学员签到");
        PublicClassSignListActivity signs = Screens.next(own, PublicClassSignListActivity.class);
        ListView rows = ((PullToRefreshListView) signs.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(ProgramHost.shows(row(rows, "王芳"), "已签到"));
        assertTrue(ProgramHost.shows(row(rows, "张敏"), "未签到"));
        // The 已签到 tab narrows the sign list to the one checked-in buyer.
        select(signs.findViewById(R.id.tabLayout), "已签到");
        assertTrue(ProgramHost.runUntil(() -> Screens.count(rows) == 1, 5000));
        row(rows, "王芳");

        more(own, "推介员列表");
        SalesUserListActivity sellers = Screens.next(own, SalesUserListActivity.class);
        ListView invited = ((PullToRefreshListView) sellers.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        row(invited, "张敏");
        row(invited, "王芳");

        more(own, "销售代理政策");
        SalesPolicyActivity policy = Screens.next(own, SalesPolicyActivity.class);
        // The policy screen shows its rates with one decimal and a percent sign.
        assertEquals("直销销售收入提成比例：15.0%", text(policy, R.id.tv_percent1));
        assertEquals("下级分销收入提成比例：5.0%", text(policy, R.id.tv_percent2));
    }

    @Test
    public void commentsArePostedRepliedQuotedEditedResentAndDeleted() throws Exception {
        PublicclassDetailActivity detail = detail("13800000003", "精益生产实战公开课");
        detail.findViewById(R.id.rl_right).performClick();
        View page = page(detail, ReplyListFragment.class);
        ListView replies = ((PullToRefreshListView) page.findViewById(R.id.listview)).getRefreshableView();
        assertTrue(ProgramHost.shows(row(replies, "第2条"), "讲义会在课后上传到公开课内容里。"));
        row(replies, "第1条");

        // Sending with the field empty adds no reply: the thread PublicClass:2501 still has its
        // two rows.
        page.findViewById(R.id.tv_send).performClick();
        assertEquals(2, standIn.server.rows("reply").stream().filter(x -> x.getString("Thread").equals("PublicClass:2501")).count());
        ((TextView) page.findViewById(R.id.et_reply_content)).setText("讲义在哪里下载？");
        page.findViewById(R.id.tv_send).performClick();
        assertTrue(ProgramHost.shows(row(replies, "第3条"), "讲义在哪里下载？") && ProgramHost.shows(row(replies, "第3条"), "王芳"));

        // Screens.write fills the editor that the menu item opens. Editing keeps the reply's
        // number, 第3条.
        onReply(replies, "第3条", "编辑");
        write(detail, "讲义在哪里下载？谢谢");
        assertTrue(ProgramHost.shows(row(replies, "讲义在哪里下载？谢谢"), "第3条"));
        // The menu item reads 引用(第1)条 while the quoting reply shows 引用第(1)条. Each string is used
        // exactly as the screen writes it.
        onReply(replies, "第1条", "引用(第1)条");
        write(detail, "同问");
        assertTrue(ProgramHost.shows(row(replies, "第4条"), "引用第(1)条"));
        ViewGroup quoted = Screens.quotes(row(replies, "第4条"));
        // The quote block holds exactly one quoted reply, the text of the first.
        assertTrue(quoted.getChildCount() == 1 && ProgramHost.shows(quoted, "请问课后有讲义吗？"));
        // An annotation is stored in replycomment pointing at the first reply, not as a new reply.
        onReply(replies, "第1条", "添加批注");
        write(detail, "已在内容页找到");
        assertTrue(ProgramHost.shows(row(replies, "已在内容页找到"), "第1条"));
        onReply(replies, "第3条", "重发");
        dialog(detail).findViewById(R.id.okBtn).performClick();
        // Resending reply 3 adds a new entry, 第5条, at the top, which copies the edited text and
        // records ResendNo 3.
        assertTrue(ProgramHost.runUntil(() -> Screens.rowShows(replies, 0, "重发第3条") && Screens.rowShows(replies, 0, "第5条"), 5000));
        JSONObject resent = store("reply", "ResendNo", 3);
        assertEquals("PublicClass:2501", resent.getString("Thread"));
        assertEquals(5, resent.getIntValue("GlobalNo"));
        assertEquals("讲义在哪里下载？谢谢", resent.getString("Contents"));
        // Revoking the resend removes its row from the store, and the list's top goes back to 第4条.
        onReply(replies, "重发第3条", "撤销重发");
        dialog(detail).findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> Screens.rowShows(replies, 0, "第4条"), 5000));
        assertFalse(standIn.server.rows("reply").contains(resent));
        assertTrue(ProgramHost.shows(row(replies, "讲义在哪里下载？谢谢"), "第3条"));
        onReply(replies, "第4条", "重发");
        dialog(detail).findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> Screens.rowShows(replies, 0, "重发第4条"), 5000));
        // Deleting the quoting reply sets IsDel on it rather than removing it.
        onReply(replies, "第4条", "删除");
        dialog(detail).findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> store("reply", "Contents", "同问").getBooleanValue("IsDel"), 5000));
        // the entry that resends it shows it deleted too
        assertTrue(ProgramHost.runUntil(() -> Screens.rowShows(replies, 0, "第5条") && Screens.rowShows(replies, 0, "该回复已被删除"), 5000));
        // Rows from index 1 on are searched for the deleted-reply tip, meaning some row below the
        // top also shows the deletion.
        assertTrue(ProgramHost.runUntil(() -> {
            for (int i = 1; i < replies.getAdapter().getCount(); i++)
                if (replies.getAdapter().getView(i, null, replies).findViewById(R.id.tv_del_tip) != null) return true;
            return false;
        }, 5000));

        JSONObject edited = store("reply", "Contents", "讲义在哪里下载？谢谢");
        assertEquals("PublicClass:2501", edited.getString("Thread"));
        assertFalse(edited.getBooleanValue("IsDel"));
        // RefIds holds the id of the quoted reply as a string.
        assertEquals("2501", store("reply", "Contents", "同问").getString("RefIds"));
        assertEquals(2501, store("replycomment", "Contents", "已在内容页找到").getIntValue("ReplyId"));
        // a reply written in the full editor (回复) is sent too
        page.findViewById(R.id.iv_adv).performClick();
        write(detail, "讲义已下载，谢谢");
        assertTrue(ProgramHost.shows(row(replies, "讲义已下载，谢谢"), "王芳"));
        assertEquals("PublicClass:2501", store("reply", "Contents", "讲义已下载，谢谢").getString("Thread"));
        // with more replies than a page (20), 跳转 to 第1条 lists the page from it
        for (int no = 7; no <= 21; no++) {
            JSONObject more = store("reply", "ReplyId", 2502).clone();
            more.put("GlobalNo", no);
            standIn.server.insert("reply", "ReplyId", more);
        }
        page.findViewById(R.id.tv_go).performClick();
        View go = dialog(detail);
        ((TextView) go.findViewById(R.id.et_go)).setText("1");
        // Jumping to 1 loads the page that ends at the first reply.
        go.findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.shows(row(replies, "第1条"), "请问课后有讲义吗？"));
        // that page ends at 第1条, all loaded: a pull-down still lists a reply added since
        JSONObject added = store("reply", "ReplyId", 2502).clone();
        added.put("GlobalNo", 22);
        added.put("Contents", "讲义已收到");
        standIn.server.insert("reply", "ReplyId", added);
        // A drag downward from 100 to 400 refreshes the list, which then starts with the reply
        // added after the jump.
        ProgramHost.drag(page.findViewById(R.id.listview), 100, 100, 100, 400);
        assertTrue(ProgramHost.runUntil(() -> Screens.rowShows(replies, 0, "讲义已收到"), 10000));
    }

    @Test
    public void posterAndSalesInvitePagesAndSharingToWeChat() throws Exception {
        PublicclassDetailActivity own = detail("13800000002", "精益生产实战公开课");
        own.findViewById(R.id.iv_share).performClick();
        // The direct-sale item opens the poster page with isdirectsale=1, and the distribution
        // item opens it with isdirectsale=0. The query orders differ, and web compares them
        // exactly.
        dialog(own).findViewById(R.id.rl_share_zhixiao).performClick();
        assertTrue(web(own, "/sales/ShareFriendPhone?dataId=2501&posterType=10&posterId=2501&isdirectsale=1").contains("直销海报"));
        own.findViewById(R.id.tv_share).performClick();
        dialog(own).findViewById(R.id.rl_share_fenxiao).performClick();
        String poster = web(own, "/sales/ShareFriendPhone?posterType=10&dataId=2501&posterId=2501&isdirectsale=0");
        assertTrue(poster.contains("分销海报") && poster.contains("精益生产实战公开课"));
        // tv_daili opens the page for applying as a promoter, with share set from the class id.
        own.findViewById(R.id.tv_daili).performClick();
        assertTrue(web(own, "/Sales/ApplySalesInvite?share=gkk2501").contains("申请成为推介员"));

        // A long press on the poster shares it to WeChat, which the SDK finds missing.
        own.findViewById(R.id.iv_share).performClick();
        dialog(own).findViewById(R.id.rl_share_zhixiao).performClick();
        ShowWebViewActivity web = Screens.next(own, ShowWebViewActivity.class);
        WJBridgeX5WebView bridge = web.findViewById(R.id.web_content);
        assertTrue(ProgramHost.runUntil(() -> bridge.getUrl() != null, 5000));
        // The bridge's getView is the underlying platform WebView, which carries the long-click
        // listener and hit test result.
        WebView page = (WebView) bridge.getView();
        // The hit test is set to an image so the long press is taken as a press on the poster.
        shadowOf(page).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "/up/poster.png"));
        // Robolectric's web view has no engine to turn a press into the long click it hands on.
        shadowOf(page).getOnLongClickListener().onLongClick(page);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ProgramHost.shows(ask.getWindow().getDecorView(), "您确定将图片保存或者分享吗？"));
        // Confirming the dialog starts no screen, because the WeChat SDK reports the app as not
        // installed.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(null, shadowOf(web).getNextStartedActivity());
        assertFalse(ToWx.getIWXAPI(web).isWXAppInstalled());
    }

    @Test
    public void applyingToHostSendsTheIdCardPhotosUploadedFirst() throws Exception {
        // The list's menu sends the applicant to the mini-program, which needs WeChat.
        PublicclassListActivity list = fromHome("13800000003", "公开课", PublicclassListActivity.class);
        list.findViewById(R.id.iv_search).performClick();
        // Applying from the list's menu goes to WeChat, which is missing here, so it ends with a
        // toast.
        choose("申请为公开课主办人");
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        PublicclassApplyHostActivity apply = fromHome("13800000003", "申请为公开课主办人", PublicclassApplyHostActivity.class);
        // The form opens with the account's name filled in.
        assertEquals("王芳", text(apply, R.id.et_name));
        apply.findViewById(R.id.btn_submit).performClick();
        // Submission checks in order: the id card number, then the front photo, then the back
        // photo. Each missing one stops with its own toast.
        assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
        ((TextView) apply.findViewById(R.id.et_idcard)).setText("11010519491231002X");
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传身份证正面", ShadowToast.getTextOfLatestToast());

        apply.findViewById(R.id.iv_idcard_front).performClick();
        Screens.pickPicture(app, apply);
        assertTrue(ProgramHost.runUntil(() -> "上传身份证正面成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传身份证反面", ShadowToast.getTextOfLatestToast());
        // No application row exists until every check passes.
        assertEquals(null, store("sponsorapply", "UserId", 3));
        apply.findViewById(R.id.iv_idcard_back).performClick();
        Screens.pickPicture(app, apply);
        assertTrue(ProgramHost.runUntil(() -> "上传身份证背面成功".equals(ShadowToast.getTextOfLatestToast()), 5000));

        apply.findViewById(R.id.btn_submit).performClick();
        // A successful submission finishes the form screen, which is polled for.
        assertTrue(ProgramHost.runUntil(apply::isFinishing, 10000));
        JSONObject applied = store("sponsorapply", "UserId", 3);
        assertEquals("11010519491231002X", applied.getString("idcardno"));
        String front = applied.getString("idcardfront");
        assertTrue(front, front.matches("/up/\\d+\\.png"));
        // Stripping every non-digit from the path, for example /up/123.png to 123, gives the
        // FileId of the uploaded attachment, which belongs to user 3.
        assertEquals(3, store("attachment", "FileId", front.replaceAll("\\D", "")).getIntValue("UserId"));
        assertTrue(applied.getString("idcardbehind").matches("/up/\\d+\\.png"));
    }

    /** A picture provider of the device: the rows of pictures it has (the _data column only when
     *  data is set, as a cloud photo app lacks it). */
    public static class Pictures extends ContentProvider {
        /**
         * Static so the test can switch the column between the two picks. Robolectric creates the
         * provider instance itself, so an instance field would be out of reach.
         */
        static String data;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, projection, selection and order are ignored, and there is always one row
            // with id 42. With data set the columns are _id and _data, for example 42 and a file
            // path; with data null they are _id and _display_name, 42 and picture.png.
            MatrixCursor rows = new MatrixCursor(data == null ? new String[]{"_id", "_display_name"} : new String[]{"_id", "_data"});
            rows.addRow(new Object[]{42, data == null ? "picture.png" : data});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a PNG picture.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null and delete and update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Picks the picture at uri from the picker the side's image opens. */
    private void pick(PublicclassApplyHostActivity apply, int side, Uri uri) {
        apply.findViewById(side).performClick();
        // The side's image opens a bottom popup menu, whose list is read from the latest popup
        // window.
        ListView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_popup_menu_lv);
        items.getAdapter().getView(Screens.position(items, "从相册选择"), null, items).findViewById(R.id.tv_1).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(apply).getNextStartedActivityForResult();
        // The gallery request is answered with RESULT_OK and the uri as its data, as a picker
        // would answer.
        shadowOf(apply).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void applyingToHostWithAPictureFromDownloadsOrACloudApp() throws Exception {
        // The same provider answers under two authorities, downloads and com.example.cloud, so
        // each uri below reaches it.
        Robolectric.setupContentProvider(Pictures.class, "downloads");
        Robolectric.setupContentProvider(Pictures.class, "com.example.cloud");
        PublicclassApplyHostActivity apply = fromHome("13800000003", "申请为公开课主办人", PublicclassApplyHostActivity.class);
        // Downloads: the document 42 is row 42 of the public downloads, which has its file
        Pictures.data = Screens.picture(app).getPath();
        pick(apply, R.id.iv_idcard_front, Uri.parse("content://com.android.providers.downloads.documents/document/42"));
        assertTrue(ProgramHost.runUntil(() -> "上传身份证正面成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // a cloud photo app has no file to give
        Pictures.data = null;
        pick(apply, R.id.iv_idcard_back, Uri.parse("content://com.example.cloud/photos/42"));
        // Without a _data column there is no file path, so the form shows a toast and uploads
        // nothing.
        assertEquals("无法读取图片文件", ShadowToast.getTextOfLatestToast());
        // settle must return null once the failed pick is done.
        assertEquals(null, ProgramHost.settle());
    }

    @Test
    public void applyingToHostTakesTheIdCardPhotoWithTheCamera() throws Exception {
        PublicclassApplyHostActivity apply = fromHome("13800000003", "申请为公开课主办人", PublicclassApplyHostActivity.class);
        apply.findViewById(R.id.iv_idcard_front).performClick();
        ListView items = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bottom_popup_menu_lv);
        items.getAdapter().getView(Screens.position(items, "使用相机拍照"), null, items).findViewById(R.id.tv_1).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(apply).getNextStartedActivityForResult();
        // Choosing the camera starts a request with the platform's image capture action.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera's reply carries a 4 × 4 bitmap in the data extra, the small picture a camera
        // app returns, and the form uploads it as the front photo.
        shadowOf(apply).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        assertTrue(ProgramHost.runUntil(() -> "上传身份证正面成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
