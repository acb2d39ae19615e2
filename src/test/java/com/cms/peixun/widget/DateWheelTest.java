package com.cms.peixun.widget;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cms.peixun.widget.datepicker.YearAdapter;
import com.cms.peixun.widget.spinnerwheel.AbstractWheel;
import com.cms.peixun.widget.spinnerwheel.OnWheelChangedListener;
import com.cms.peixun.widget.spinnerwheel.WheelVerticalView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateWheelTest {

    @Test
    public void draggingTheYearWheelUpTwoItemsChoosesTheYearTwoLater() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Calendar current = Calendar.getInstance();
        current.set(2024, Calendar.MAY, 10);
        Calendar max = (Calendar) current.clone();
        max.set(Calendar.YEAR, 2030);
        Calendar min = (Calendar) current.clone();
        min.set(Calendar.YEAR, 2020);
        YearAdapter years = new YearAdapter(activity, current, max, min);

        WheelVerticalView wheel = new WheelVerticalView(activity);
        wheel.setViewAdapter(years);
        wheel.setCurrentItem(years.getPosition(2024));
        activity.setContentView(wheel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        final int[] told = {0};
        wheel.addOnWheelChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel w, int oldValue, int newValue) {
                told[0] = (Integer) w.getItem(newValue);
            }
        });

        int itemHeight = wheel.getHeight() / 5;
        float y = wheel.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        send(wheel, down, down, MotionEvent.ACTION_DOWN, y);
        // Slowly, so that it is a drag and not a fling: 2.4 items up, a rest, then release.
        for (int i = 1; i <= 12; i++) {
            send(wheel, down, down + i * 100, MotionEvent.ACTION_MOVE, y - i * 0.2f * itemHeight);
        }
        send(wheel, down, down + 2400, MotionEvent.ACTION_MOVE, y - 2.4f * itemHeight);
        send(wheel, down, down + 2400, MotionEvent.ACTION_UP, y - 2.4f * itemHeight);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(2026, ((Integer) wheel.getItem(wheel.getCurrentItem())).intValue());
        assertEquals(2026, told[0]);
    }

    private static void send(View view, long downTime, long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
