package com.cms.peixun.fragment.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home course list: the banner of the courses live now turns its pages by itself, its title
 * follows the page, and a tap opens the course shown. The stand-in's organisation 1001 has two
 * courses live now (2 and 2401).
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomePeixunlistTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");

    /** A finger put down and lifted at the middle of the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen run for ms of the looper's clock, drawing a frame every 16 ms as the
     *  display does (drawing the list's rows moves the clock on too, so the clock is read). */
    private static void run(View root, long ms) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long end = SystemClock.uptimeMillis() + ms; SystemClock.uptimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    private FragmentHomePeixunlist open(FragmentActivity host) {
        FragmentHomePeixunlist page = FragmentHomePeixunlist.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void liveBannerTurnsItsPagesAndOpensTheCourseTapped() throws Exception {
        ProgramHost.enter(RuntimeEnvironment.getApplication(), 1001, false);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FragmentHomePeixunlist page = open(host);
        View container = page.view.findViewById(R.id.rl_banner_contrainer);
        assertTrue(ProgramHost.runUntil(() -> container.getVisibility() == View.VISIBLE, 5000));
        View banner = page.view.findViewById(R.id.banner);
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) banner).getChildAt(0);
        TextView title = page.view.findViewById(R.id.tv_banner_title);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        run(host.getWindow().getDecorView(), 3000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("数控编程直播课", title.getText().toString());

        tap(banner);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(TrainingDetailNewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2401, opened.getIntExtra("CourseId", 0));
        Screens.unanswered(standIn.server);
    }
}
