package com.cms.common;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

/**
 * Recording timer: while started, tells its event the time since the start time as "mm:ss"
 * once a second, on the main thread.
 */
public class TimeTip {

    public abstract static class TimeTipEvent {
        public abstract void onTip(String time);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long startTime;
    private TimeTipEvent event;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            long seconds = Math.max(0, (System.currentTimeMillis() - startTime) / 1000);
            if (event != null) {
                event.onTip(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            }
            handler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
        }
    };

    /** Wall-clock time (ms) the timer counts from. */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimeTipEvent(TimeTipEvent event) {
        this.event = event;
    }

    public void start() {
        stop();
        running = true;
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
