package com.cms.peixun.widget.spinnerwheel;

import android.os.Looper;

import com.cms.peixun.ProgramHost;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: turns a wheel with a finger, slowly enough to be a drag and not a fling, and lets
 * it settle (in the wheel's package, which knows its item height).
 */
public class WheelDrag {

    /** Drags the wheel up by items item heights (down when negative) and waits for it to settle. */
    public static void drag(AbstractWheel wheel, float items) {
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        ProgramHost.drag(wheel, x, y, x, y - items * wheel.getItemDimension());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
