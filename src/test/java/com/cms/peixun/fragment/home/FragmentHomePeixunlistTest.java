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
import com.cms.peixun.modules.training.activity.TrainingDetailNewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home course list: the banner of the courses live now turns its pages by itself, its title
 * follows the page, and a tap opens the course shown. The test's own server answers the courses:
 * the server stand-in has one course live, and a banner of one page does not turn.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentHomePeixunlistTest {
    private static final String LIVE = "{\"code\":1,\"count\":2,\"data\":["
            + "{\"CourseId\":21,\"CourseName\":\"安全生产直播\",\"ImgUrl\":\"/up/21.png\"},"
            + "{\"CourseId\":22,\"CourseName\":\"设备点检直播\",\"ImgUrl\":\"/up/22.png\"}]}";
    @Rule
    public final ProgramHost.Loopback server = new ProgramHost.Loopback(request -> !request.startsWith("/api/ke/course/") ? null
            : request.contains("isLiveing=true") ? LIVE : "{\"code\":1,\"count\":0,\"data\":[]}");

    /** A finger put down and lifted at the middle of the view. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screen run for ms, drawing a frame every 16 ms as the display does. */
    private static void run(View root, long ms) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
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
        assertEquals("设备点检直播", title.getText().toString());

        tap(banner);
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(TrainingDetailNewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(22, opened.getIntExtra("CourseId", 0));
    }
}
