package com.cms.peixun;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.common.utils.SharedPreferencesUtils;

import org.robolectric.Robolectric;

import platform.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the user's steps through the screens come to in the job tests: the screen a tap opened,
 *  a text looked for on a screen, the row of a list a view is in. */
public final class Steps {
    private Steps() {
    }

    /** The device ready and the user agreement accepted on an earlier start. */
    public static Application begin(Application app) throws Exception {
        ProgramHost.device(app);
        SharedPreferencesUtils.getInstance(app).saveParam("AGREEMENT", true);
        return app;
    }

    /** Taps a tab of a main screen's bottom bar. */
    public static void tab(FragmentActivity main, int index) throws InterruptedException {
        ViewGroup bar = main.findViewById(R.id.navigationBar);
        assertTrue(ProgramHost.runUntil(() -> bar.getChildCount() == 5, 10000));
        bar.getChildAt(index).performClick();
    }

    /** The screen from started last, which must be screen, opened with its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the screen shows the text. */
    public static void sees(Activity screen, String text) throws InterruptedException {
        assertTrue("shows " + text, ProgramHost.runUntil(() -> ProgramHost.shows(screen.getWindow().getDecorView(), text), 10000));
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
