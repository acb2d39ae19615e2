package com.cms.peixun;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cms.peixun.common.utils.SharedPreferencesUtils;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * The device and a finger on the screens in the tests: the program's start, tapping a main
 * screen's bottom tab, the row of a list or grid that shows a text, and finding the view that
 * reads a text.
 */
public final class Screens {
    private Screens() {
    }

    /** The device as the program starts on it: its permissions granted, its services bound and
     *  the agreement accepted on an earlier run. */
    public static Application started() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProgramHost.device(app);
        SharedPreferencesUtils.getInstance(app).saveParam("AGREEMENT", true);
        return app;
    }

    /** Taps a main screen's bottom tab once its bar is filled; the tab's page. */
    public static Fragment tab(FragmentActivity main, int tab) throws InterruptedException {
        ViewGroup bar = main.findViewById(R.id.navigationBar);
        assertTrue(ProgramHost.runUntil(() -> bar.getChildCount() == 5, 10000));
        bar.getChildAt(tab).performClick();
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
    }

    /** The position of the row of an adapter view showing text, or -1. */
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

    /** The view under root reading text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
