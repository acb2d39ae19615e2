package com.cms.common.widget;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The search-condition marks: one per text, each with its delete sign, and a tap on one reports
 * its position (the statistics screen then drops that condition).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WrapLayoutTest {

    @Test
    public void aTapOnAMarkReportsItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WrapLayout marks = new WrapLayout(activity);
        final List<Integer> clicked = new ArrayList<>();
        marks.showDelIcon(true);
        marks.setMarkClickListener(new WrapLayout.MarkClickListener() {
            @Override
            public void clickMark(int position) {
                clicked.add(position);
            }
        });
        marks.setData(Arrays.asList("到课率80%", "有效课时10"), activity, 15, 10, 10, 10, 10, 10, 10, 10, 10);

        assertEquals(2, marks.getChildCount());
        assertEquals("有效课时10  ×", ((TextView) marks.getChildAt(1)).getText().toString());
        marks.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), clicked);
    }
}
