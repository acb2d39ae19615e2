package com.cms.peixun.activity;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The app's open activities, in the order they were first resumed, and the one in front.
 * Activities are held weakly; one that is finishing or destroyed no longer counts.
 */
public class ActivityStack {

    private static final ActivityStack instance = new ActivityStack();

    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private WeakReference<Activity> current;

    public static ActivityStack getInstance() {
        return instance;
    }

    private ActivityStack() {
    }

    public synchronized void addActivity(Activity activity) {
        purge();
        for (WeakReference<Activity> ref : activities) {
            if (ref.get() == activity) {
                return;
            }
        }
        activities.add(new WeakReference<>(activity));
    }

    public synchronized void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /**
     * The activity in front is leaving the front (paused); it stays on the stack.
     */
    public synchronized void remoreCurrentActivity() {
        current = null;
    }

    public synchronized int getActivityCount() {
        purge();
        return activities.size();
    }

    public synchronized void finishAllActivity() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
        current = null;
    }

    private void purge() {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity activity = it.next().get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                it.remove();
            }
        }
    }
}
