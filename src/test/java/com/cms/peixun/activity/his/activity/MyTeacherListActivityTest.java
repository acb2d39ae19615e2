package com.cms.peixun.activity.his.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cms.base.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.R;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.common.utils.StandInSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import platform.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A list screen on the pull-to-refresh view of com.cms.base.widget.pulltorefresh, whose listener
 * takes that package's type: pulled down and then up, it reloads the student's teachers, and each
 * load ends the refresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class MyTeacherListActivityTest {
    private Server server;

    @Before
    public void start() throws Exception {
        server = Server.start(0);
        SharedPreferencesUtils prefs = StandInSettings.pointAt(server);
        prefs.saveParam("USERNAME", "13800000003");
        prefs.saveParam("PASSWORD", "123456");
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void pullingDownAndUpReloadsTheTeachers() throws Exception {
        MyTeacherListActivity screen = Robolectric.buildActivity(MyTeacherListActivity.class).setup().get();
        PullToRefreshListView list = screen.findViewById(R.id.pullToRefreshListView);
        idleUntil(() -> screen.teacherAdapter.getCount() == 1);

        for (float[] pull : new float[][]{{100, 400}, {400, 100}}) {
            drag(list, pull[0], pull[1]);
            assertTrue(list.isRefreshing());
            idleUntil(() -> !list.isRefreshing() && list.getScrollY() == 0);
            assertEquals(1, screen.teacherAdapter.getCount());
            assertEquals("李强", screen.teacherAdapter.getItem(0).username);
        }
    }

    private static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        send(view, down, MotionEvent.ACTION_DOWN, fromY);
        for (int i = 1; i <= 20; i++) send(view, down, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) * i / 20);
        send(view, down, MotionEvent.ACTION_UP, toY);
    }

    private static void send(View view, long downTime, int action, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
