package com.cms.peixun.fragment.addressbook.contacts;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SideBarTest {

    @Test
    public void touchingALetterReportsItOnceAndShowsItUntilRelease() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        SideBar sideBar = new SideBar(activity);
        TextView dialog = new TextView(activity);
        dialog.setVisibility(View.INVISIBLE);
        root.addView(sideBar, new LinearLayout.LayoutParams(40, 27 * 20));
        root.addView(dialog);
        activity.setContentView(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 800);

        final List<String> reported = new ArrayList<String>();
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                reported.add(s);
            }
        });

        // Each letter has 20 pixels: C is the third, # the last.
        touch(sideBar, MotionEvent.ACTION_DOWN, 45);
        touch(sideBar, MotionEvent.ACTION_MOVE, 55);
        assertEquals(View.VISIBLE, dialog.getVisibility());
        assertEquals("C", dialog.getText().toString());
        touch(sideBar, MotionEvent.ACTION_MOVE, 26 * 20 + 5);
        touch(sideBar, MotionEvent.ACTION_UP, 26 * 20 + 5);

        assertEquals("[C, #]", reported.toString());
        assertEquals(View.INVISIBLE, dialog.getVisibility());
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 20, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
