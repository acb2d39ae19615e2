package com.cms.peixun.widget.spinnerwheel;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: turns a wheel with a finger, slowly enough to be a drag and not a fling, and lets
 * it settle.
 */
public class WheelDrag {

    /**
     * Drags the wheel up by items item heights (down when negative), rests, releases and waits
     * for it to settle.
     */
    public static void drag(AbstractWheel wheel, float items) {
        float distance = items * wheel.getItemDimension();
        float y = wheel.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        send(wheel, down, down, MotionEvent.ACTION_DOWN, y);
        for (int i = 1; i <= 10; i++) {
            send(wheel, down, down + i * 100, MotionEvent.ACTION_MOVE, y - distance * i / 10);
        }
        send(wheel, down, down + 2000, MotionEvent.ACTION_MOVE, y - distance);
        send(wheel, down, down + 2000, MotionEvent.ACTION_UP, y - distance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void send(AbstractWheel wheel, long downTime, long time, int action, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, time, action, wheel.getWidth() / 2f, y, 0);
        wheel.dispatchTouchEvent(event);
        event.recycle();
    }
}
