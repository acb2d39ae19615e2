/*
 * Puts a NoScrollListView of 20 fixed-height rows in a vertical LinearLayout inside a 300 px tall
 * ScrollView. It lets the main looper run layout, then checks that the list grew to the full
 * height of its rows and built a child for each row. A ScrollView measures its child with an
 * unspecified height, so the list's own measurement decides how tall it becomes.
 */
package com.cms.common.widget;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A list inside a scrolling page (as the pages of some 190 layouts hold them) shows all its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NoScrollViewsTest {

    @Test
    public void aListInsideAScrollViewIsAsTallAsAllItsRows() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoScrollListView list = new NoScrollListView(activity);
        // With no dividers, the expected height is exactly rows × 50, with no gap pixels added to
        // the sum.
        list.setDividerHeight(0);
        // Rows of exactly 50 px.
        list.setAdapter(new ArrayAdapter<String>(activity, 0, Collections.nCopies(20, "row")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call returns a fresh view. The adapter's resource id 0 is never inflated
                // because getView is overridden.
                View view = new View(activity);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return view;
            }
        });
        ScrollView page = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(column);
        // The page is only 300 px tall, far less than the 1000 px of rows. A list that sized
        // itself to the viewport would hold about six rows and fail both checks.
        activity.setContentView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        // Advancing the main looper lets the pending measure and layout pass run before the sizes
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // 20 rows × 50 px = 1000 px.
        assertEquals(20 * 50, list.getHeight());
        // All 20 rows are attached as children, with none left off-screen for recycling.
        assertEquals(20, list.getChildCount());
    }
}
