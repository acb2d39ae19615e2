package com.cms.common.widget.tag;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A person's task tags (TeacherInfoActivity): TaskTagAdapter fills a FlowLayout, the tags stay
 * inside its width on as many rows as they need, and a tap on one hands its TagInfo back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-mdpi")
public class TaskTagAdapterTest {

    @Test
    public void tagsFillRowsWithinTheWidthAndATapGivesTheTag() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlowLayout layout = new FlowLayout(activity);
        activity.setContentView(layout, new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        List<TaskTagAdapter.TagInfo> tags = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            TaskTagAdapter.TagInfo tag = new TaskTagAdapter.TagInfo();
            tag.id = 100 + i;
            tag.name = "课程设计" + i;
            tags.add(tag);
        }
        TaskTagAdapter adapter = new TaskTagAdapter(activity);
        final List<Integer> clicked = new ArrayList<>();
        adapter.setOnTagClickListener(info -> clicked.add(info.id));
        adapter.fill(layout, tags);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(12, layout.getChildCount());
        int bottom = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View tag = layout.getChildAt(i);
            assertTrue("tag " + i + " inside the width", tag.getRight() <= 200);
            bottom = Math.max(bottom, tag.getBottom());
        }
        View last = layout.getChildAt(11);
        assertTrue("the last tag is on a lower row", last.getTop() > layout.getChildAt(0).getTop());
        assertTrue("the layout holds every row", layout.getHeight() >= bottom);

        last.performClick();
        assertEquals(111, (int) clicked.get(0));
    }
}
