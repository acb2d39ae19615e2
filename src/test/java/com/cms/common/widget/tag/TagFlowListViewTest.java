package com.cms.common.widget.tag;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tags in a TagFlowListView run on one row and wrap onto the next when the width runs out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-mdpi")
public class TagFlowListViewTest {

    /** Each tag is a fixed 100 x 40 px box with 10 px right margin. */
    static class Tags extends TagFlowAdapter<String, TextView> {
        Tags(Activity context) {
            super(context, Arrays.asList("a", "b", "c", "d"));
        }

        @Override
        protected View getView(int position) {
            TextView view = new TextView(mContext);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(100, 40);
            lp.rightMargin = 10;
            view.setLayoutParams(lp);
            view.setTag(view);
            return view;
        }

        @Override
        protected void fillView(TextView rowView, String item, int position) {
            rowView.setText(item);
        }
    }

    @Test
    public void tagsWrapOntoTheNextRowWhenTheWidthRunsOut() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TagFlowListView flow = new TagFlowListView(activity);
        flow.setAdapter(new Tags(activity));
        // Room for three tags of 110 px on a row.
        activity.setContentView(flow, new ViewGroup.LayoutParams(340, ViewGroup.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(4, flow.getChildCount());
        assertEquals(0, flow.getChildAt(0).getLeft());
        assertEquals(110, flow.getChildAt(1).getLeft());
        assertEquals(220, flow.getChildAt(2).getLeft());
        assertEquals(0, flow.getChildAt(2).getTop());
        assertEquals(0, flow.getChildAt(3).getLeft());
        assertEquals(40, flow.getChildAt(3).getTop());
        assertEquals(80, flow.getHeight());
    }
}
