package com.cms.common.widget;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lists and grids inside a scrolling page show all their rows, and a tap on the empty part of a
 * grid goes to its blank-position listener instead of being lost.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-mdpi")
public class NoScrollViewsTest {

    private Activity activity;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Cells of exactly 50 px. */
    private BaseAdapter cells(int count) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            items.add("item " + i);
        }
        return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = new View(activity);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return view;
            }
        };
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aListInsideAScrollViewIsAsTallAsAllItsRows() {
        NoScrollListView list = new NoScrollListView(activity);
        list.setDividerHeight(0);
        list.setAdapter(cells(20));
        ScrollView page = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        page.addView(column);
        activity.setContentView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        idle();

        assertEquals(20 * 50, list.getHeight());
        assertEquals(20, list.getChildCount());
    }

    @Test
    public void aTapOnTheBlankPartOfAGridGoesToItsListenerAndATapOnACellToTheItemListener() {
        NoScrollGridView grid = new NoScrollGridView(activity);
        grid.setNumColumns(3);
        grid.setAdapter(cells(2));
        grid.setOnItemClickListener((parent, view, position, id) -> calls.add("item " + position));
        grid.setOnTouchBlankPositionListener(() -> {
            calls.add("blank");
            return true;
        });
        activity.setContentView(grid, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        idle();

        tap(grid, 250, 25);  // third column: no cell there
        tap(grid, 50, 25);   // first cell
        assertEquals(Arrays.asList("blank", "item 0"), calls);
    }

    private void tap(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }
}
