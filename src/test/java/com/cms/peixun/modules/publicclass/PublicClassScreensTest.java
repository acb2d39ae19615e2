package com.cms.peixun.modules.publicclass;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.activity.MainActivity;
import com.cms.peixun.common.ACache;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.fragment.home.FragmentHomePeixunlist;
import com.cms.peixun.modules.publicclass.activity.PublicclassDetailActivity;
import com.cms.peixun.modules.publicclass.activity.PublicclassListActivity;
import com.cms.peixun.modules.publicclass.activity.PublicclassMyListActivity;
import com.lzy.okgo.OkGo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import platform.StoreView;

import static org.junit.Assert.assertEquals;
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
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ProgramHost.device(app);
        SharedPreferencesUtils.getInstance(app).saveParam("AGREEMENT", true);
    }

    /** Signs the account in and enters the enterprise behind the chooser; its main screen. */
    private MainActivity main(String account) throws Exception {
        SharedPreferencesUtils.getInstance(app).saveParam("USERNAME", account);
        ACache.get(app).clear();
        OkGo.getInstance().getCookieJar().getCookieStore().removeAllCookie();
        ProgramHost.enter(app, 1001, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup bar = main.findViewById(R.id.navigationBar);
        assertTrue(ProgramHost.runUntil(() -> bar.getChildCount() == 5, 10000));
        bar.getChildAt(0).performClick();
        return main;
    }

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
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView rows = sheet.getContentView().findViewById(R.id.rv_complex);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.tv_complex_item)).getText().toString())) {
                row.findViewById(R.id.ll_complex_item).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The screen the activity started last, built from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The home page's menu item chosen as account; the screen it opens. */
    private <T extends Activity> T fromHome(String account, String item, Class<T> type) throws Exception {
        MainActivity main = main(account);
        assertTrue(ProgramHost.runUntil(() -> find(main.getSupportFragmentManager(), FragmentHomePeixunlist.class) != null, 10000));
        FragmentHomePeixunlist home = find(main.getSupportFragmentManager(), FragmentHomePeixunlist.class);
        home.getView().findViewById(R.id.iv_adv).performClick();
        choose(item);
        return next(main, type);
    }

    /** The position in the list of the row showing the text (rows made by the list's adapter:
     *  the screen has room for a few only). */
    static int position(ListView list, String text) throws InterruptedException {
        int[] found = {-1};
        assertTrue(text, ProgramHost.runUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount() && found[0] < 0; i++)
                if (ProgramHost.shows(list.getAdapter().getView(i, null, list), text)) found[0] = i;
            return found[0] >= 0;
        }, 10000));
        return found[0];
    }

    static View row(ListView list, String text) throws InterruptedException {
        return list.getAdapter().getView(position(list, text), null, list);
    }

    /** Taps the list's row showing the text. */
    static void tap(ListView list, String text) throws InterruptedException {
        int at = position(list, text);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, list.getAdapter().getItemId(at));
    }

    /** The class named, opened as account from the list of all public classes. */
    private PublicclassDetailActivity detail(String account, String name) throws Exception {
        PublicclassListActivity list = fromHome(account, "公开课", PublicclassListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        tap(rows, name);
        PublicclassDetailActivity detail = next(list, PublicclassDetailActivity.class);
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(detail.getWindow().getDecorView(), name), 10000));
        return detail;
    }

    /** The view of the dialog fragment showing last over the screen (or its fragments). */
    static View dialog(FragmentActivity screen) throws InterruptedException {
        View[] shown = {null};
        ProgramHost.runUntil(() -> (shown[0] = lastDialog(screen.getSupportFragmentManager())) != null, 5000);
        assertTrue("a dialog shows", shown[0] != null);
        return shown[0];
    }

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

    private JSONObject store(String table, String key, Object value) {
        return StoreView.rows(standIn.server, table, key, value).get(0);
    }

    @Test
    public void browsingAllAndMineDeletingOwnAndCreatingElsewhere() throws Exception {
        PublicclassListActivity list = fromHome("13800000002", "公开课", PublicclassListActivity.class);
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        row(rows, "精益生产实战公开课").findViewById(R.id.tv_edit).performClick();
        assertEquals("请在pc端操作", ShadowToast.getTextOfLatestToast());

        // Someone else's class stays; the organiser's own goes from the list and the store.
        row(rows, "班组长沟通技巧公开课").findViewById(R.id.tv_del).performClick();
        View confirm = dialog(list);
        assertTrue(ProgramHost.shows(confirm, "您确定要删除班组长沟通技巧公开课吗?"));
        confirm.findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> "操作失败".equals(ShadowToast.getTextOfLatestToast()), 5000));
        row(rows, "数控安全操作线下公开课").findViewById(R.id.tv_del).performClick();
        dialog(list).findViewById(R.id.okBtn).performClick();
        assertTrue(ProgramHost.runUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(ProgramHost.runUntil(() -> rows.getAdapter().getCount() == 1 + 2, 5000));
        row(rows, "班组长沟通技巧公开课");
        assertTrue(store("publicclass", "PublicClassId", 2502).getBooleanValue("IsDel"));
        assertTrue(!store("publicclass", "PublicClassId", 2503).getBooleanValue("IsDel"));

        // Mine: the organiser's classes left; creating one is not done here; a row opens its class.
        PublicclassMyListActivity mine = fromHome("13800000002", "我的公开课", PublicclassMyListActivity.class);
        ListView own = ((PullToRefreshListView) mine.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(ProgramHost.shows(row(own, "精益生产实战公开课"), "已发布"));
        assertEquals(1 + 1, own.getAdapter().getCount());
        mine.findViewById(R.id.iv_add).performClick();
        assertEquals("暂未实现创建功能", ShadowToast.getTextOfLatestToast());
        tap(own, "精益生产实战公开课");
        assertEquals(2501, shadowOf(mine).getNextStartedActivity().getIntExtra("publicclassid", 0));
    }
}
