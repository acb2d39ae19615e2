package com.cms.peixun;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cms.activity.ReplyActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import platform.Server;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What a user does on the program's screens in the job tests: the main screen opened behind the
 * organisation chooser and its tabs tapped, the screen a tap started, rows and texts read, rows
 * of a list or grid tapped by their text, dialogs and action sheets, a picture picked from the
 * gallery, a reply written in the reply editor, and no request left unanswered.
 */
public final class Screens {
    private Screens() {
    }

    /** The main screen of the organisation's type, with the session the chooser stores on
     *  entering it, on a device that granted the permissions and agreed to the terms. */
    public static <T extends FragmentActivity> T main(Application app, Class<T> type, int rootId, boolean newTrainingOrganization) throws Exception {
        begin(app);
        ProgramHost.enter(app, rootId, newTrainingOrganization);
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The device ready and the user agreement accepted on an earlier start. */
    public static Application begin(Application app) throws Exception {
        ProgramHost.device(app);
        SharedPreferencesUtils.getInstance(app).saveParam("AGREEMENT", true);
        return app;
    }

    /** The page of the main screen's tab, tapped in the bottom bar, once it is built (the pager
     *  may build its pages on a layout pass after the bar is there). */
    public static View tab(FragmentActivity main, int index) throws InterruptedException {
        ViewGroup bar = main.findViewById(R.id.navigationBar);
        assertTrue(ProgramHost.runUntil(() -> bar.getChildCount() == 5, 10000));
        bar.getChildAt(index).performClick();
        ViewPager pager = main.findViewById(R.id.view_pager);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        assertTrue("page " + index + " built", ProgramHost.runUntil(() -> page.getView() != null, 10000));
        return page.getView();
    }

    /** The view of the screen with the id, once the screen has it (a page of the main screen is
     *  built some time after the screen). */
    public static <T extends View> T view(Activity screen, int id) throws InterruptedException {
        assertTrue("view " + id, ProgramHost.runUntil(() -> screen.findViewById(id) != null, 10000));
        return screen.findViewById(id);
    }

    /** The screen the last tap on from started, of the type, created. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The rows of a list, without its header and footer rows. */
    public static int count(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Whether the row at position (without the header rows) shows text. */
    public static boolean rowShows(ListView list, int position, String text) {
        return count(list) > position && ProgramHost.shows(list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list), text);
    }

    /** "从相册选择" in the picture menu the screen shows, and a picture picked in the gallery. */
    public static void pickPicture(Application app, Activity screen) throws Exception {
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.bottom_popup_menu_lv);
        items.getAdapter().getView(position(items, "从相册选择"), null, items).findViewById(R.id.tv_1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue(pick.intent.getAction(), Intent.ACTION_GET_CONTENT.equals(pick.intent.getAction()) || Intent.ACTION_PICK.equals(pick.intent.getAction()));
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(app))));
    }

    /** A picture in the device's gallery. */
    public static File picture(Application app) throws Exception {
        File picture = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /** The position of the row of an adapter view (a list or grid) showing text, or -1. */
    public static int position(AdapterView<?> view, String text) {
        ListAdapter adapter = (ListAdapter) view.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (ProgramHost.shows(adapter.getView(i, null, view), text)) return i;
        }
        return -1;
    }

    /** Taps the row of an adapter view showing text; false while there is none. */
    public static boolean tap(AdapterView<?> view, String text) {
        int i = position(view, text);
        ListAdapter adapter = (ListAdapter) view.getAdapter();
        return i >= 0 && view.performItemClick(adapter.getView(i, null, view), i, adapter.getItemId(i));
    }

    /** Waits until the screen shows the text. */
    public static void sees(Activity screen, String text) throws InterruptedException {
        assertTrue("shows " + text, ProgramHost.runUntil(() -> ProgramHost.shows(screen.getWindow().getDecorView(), text), 10000));
    }

    /** The view of the dialog fragment the screen shows, once it shows. */
    public static View dialog(FragmentActivity screen) throws InterruptedException {
        View[] shown = {null};
        assertTrue("a dialog shows", ProgramHost.runUntil(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments())
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing())
                    shown[0] = ((DialogFragment) f).getDialog().getWindow().getDecorView();
            return shown[0] != null;
        }, 5000));
        return shown[0];
    }

    /** The rows of the action sheet (ComplexPopup) showing now, laid out. */
    public static RecyclerView sheet(Application app) {
        RecyclerView rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_complex);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 480, rows.getMeasuredHeight());
        return rows;
    }

    /** The fifth item of the reply row's menu (a reply author's 重发 or 撤销重发), shown as item,
     *  chosen and its dialog confirmed. */
    public static void confirm(FragmentActivity screen, View row, String item) throws InterruptedException {
        row.findViewById(R.id.ll_view).performClick();
        RecyclerView menu = sheet(RuntimeEnvironment.getApplication());
        assertTrue(ProgramHost.shows(menu.getChildAt(4), item));
        menu.getChildAt(4).findViewById(R.id.ll_complex_item).performClick();
        dialog(screen).findViewById(R.id.okBtn).performClick();
    }

    /** Writes text in the reply editor the screen started last for a result and hands it back. */
    public static void write(Activity screen, String text) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        ReplyActivity editor = Robolectric.buildActivity(ReplyActivity.class, started.intent).setup().get();
        ((TextView) editor.findViewById(R.id.et_input)).setText(text);
        editor.findViewById(R.id.tv_ok).performClick();
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
    }

    /** The quoted replies a reply row lists once its quote ("引用第(N)条") is tapped. */
    public static ViewGroup quotes(View row) {
        row.findViewById(R.id.tv_ref).performClick();
        return row.findViewById(R.id.ll_ref);
    }

    /** The shown TextView under root whose text starts with a prefix, or null. */
    public static TextView find(View root, String prefix) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), prefix);
            if (found != null) return found;
        }
        return null;
    }

    /** The row of a list that holds a view. */
    public static View rowOf(View view) {
        while (!(view.getParent() instanceof AdapterView)) view = (View) view.getParent();
        return view;
    }

    /** No request went unanswered but the pictures of users without one (the site's root). */
    public static void unanswered(Server server) {
        assertFalse(server.log().stream().anyMatch(l -> l.startsWith("no route") && !l.endsWith(" /")));
    }
}
