package com.cms.base.widget.slidement;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The department tree of the user picker sits in the menu, shown first; a tap on the strip of the
 * person list left in view closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-mdpi")
public class SlidingMenuTest {

    @Test
    public void theMenuShownFirstClosesOnATapOnTheContentStrip() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container, new ViewGroup.LayoutParams(360, 600));
        SlidingMenu menu = new SlidingMenu(activity);
        container.addView(menu);
        View tree = new View(activity);
        View persons = new View(activity);
        menu.setMenu(tree);
        menu.setContent(persons);
        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // A framework dimension stands in for the app's offset (48 px at mdpi).
        menu.setBehindOffsetRes(android.R.dimen.app_icon_size);
        final List<String> calls = new ArrayList<>();
        menu.setOnOpenedListener(() -> calls.add("opened"));
        menu.setOnCloseListener(() -> calls.add("close"));
        menu.showMenu(false);
        idle();

        int offset = activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        assertEquals(360 - offset, tree.getWidth());
        assertEquals(360 - offset, (int) persons.getTranslationX());
        assertEquals(Arrays.asList("opened"), calls);

        long down = SystemClock.uptimeMillis();
        dispatch(menu, MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 350, 300, 0));
        dispatch(menu, MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 350, 300, 0));
        idle();
        assertEquals(0, (int) persons.getTranslationX());
        assertEquals(Arrays.asList("opened", "close"), calls);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void dispatch(View view, MotionEvent event) {
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
