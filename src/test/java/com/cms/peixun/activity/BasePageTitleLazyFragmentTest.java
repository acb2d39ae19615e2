/*
 * Checks the slide animations that BasePageTitleLazyFragment sets when it starts an activity. A
 * minimal subclass is attached headlessly with commitNow, so startActivity runs from an attached
 * fragment. The pending enter and exit animation resources that Robolectric records on the host
 * activity are then loaded. Each one is sampled for its horizontal offset at its start and at its
 * end. A plain Application is configured, so the app's own start-up code does not run.
 */
package com.cms.peixun.activity;

import android.app.Application;
import android.content.Intent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen opened from a paged tab slides in from the right while the tab's screen moves off to
 * the left.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasePageTitleLazyFragmentTest {

    /**
     * Has an empty lazy-load hook, so only the base class's navigation behaviour is exercised.
     */
    public static class Page extends BasePageTitleLazyFragment {
        public Page() {
            super("page");
        }

        @Override
        public void onLazyLoad() {
        }
    }

    /** Horizontal offset of the animation at the given fraction, on a 100 px view in a 100 px parent. */
    private static float dxAt(Animation anim, float fraction) {
        // Giving view and parent sizes of 100 turns percent-based translations into pixels; for
        // example, a translate from 100% to 0 yields 100 at fraction 0 and 0 at fraction 1.
        anim.initialize(100, 100, 100, 100);
        // With start time 0, the time passed to getTransformation is the elapsed time, so a
        // fraction of 0.5 on a 300 ms animation samples it at 150 ms.
        anim.setStartTime(0);
        Transformation t = new Transformation();
        anim.getTransformation((long) (anim.getDuration() * fraction), t);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // Index 2 of the 3x3 matrix values is the X translation.
        return m[2];
    }

    @Test
    public void openingAScreenSlidesItInFromTheRight() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Page page = new Page();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();

        page.startActivity(new Intent(activity, FragmentActivity.class));

        ShadowActivity shadow = shadowOf(activity);
        Animation enter = AnimationUtils.loadAnimation(activity, shadow.getPendingTransitionEnterAnimationResourceId());
        Animation exit = AnimationUtils.loadAnimation(activity, shadow.getPendingTransitionExitAnimationResourceId());
        // Enter begins at least one view width to the right and ends in place; exit begins in
        // place and ends at a negative, leftward offset.
        assertTrue(dxAt(enter, 0) >= 100);
        assertEquals(0, dxAt(enter, 1), 0.01);
        assertEquals(0, dxAt(exit, 0), 0.01);
        assertTrue(dxAt(exit, 1) < 0);
    }
}
