package com.cms.peixun.modules.entertainment.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The short videos are paged vertically: pushing the page up shows the next video and its title,
 * pulling it down the one before; a sideways swipe turns nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    /** A slow finger drag across the view, from (x0, y0) to (x1, y1) as fractions of its size. */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        float w = view.getWidth(), h = view.getHeight();
        ProgramHost.drag(view, x0 * w, y0 * h, x1 * w, y1 * h);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void verticalSwipesTurnTheVideos() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class)
                .putExtra("videos", "[{\"VideoNumberId\":1,\"Title\":\"机床保养\"},{\"VideoNumberId\":2,\"Title\":\"叉车安全\"},"
                        + "{\"VideoNumberId\":3,\"Title\":\"消防演练\"}]");
        VideoListActivity screen = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
        VerticalViewPager pager = screen.findViewById(R.id.verticalviewpager);
        TextView title = screen.findViewById(R.id.title_bar).findViewById(R.id.tv_title);
        assertEquals("机床保养", title.getText().toString());

        drag(pager, 0.5f, 0.9f, 0.5f, 0.1f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("叉车安全", title.getText().toString());

        drag(pager, 0.9f, 0.5f, 0.1f, 0.5f);
        assertEquals(1, pager.getCurrentItem());

        drag(pager, 0.5f, 0.1f, 0.5f, 0.9f);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("机床保养", title.getText().toString());
    }
}
