package com.cms.peixun.fragment.addressbook;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.R;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.cms.peixun.common.utils.StandInSettings;
import com.cms.peixun.fragment.addressbook.contacts.SideBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import platform.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The friends page of the address book, for the teacher 13800000002: once the friends are
 * loaded, the letter touched on the side bar shows in the page's bubble, which the page hides
 * two seconds later.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentAddressbookKnowTest {
    private Server server;

    @Before
    public void start() throws Exception {
        server = Server.start(0);
        SharedPreferencesUtils prefs = StandInSettings.pointAt(server);
        prefs.saveParam("USERNAME", "13800000002");
        prefs.saveParam("PASSWORD", "123456");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void theLetterTouchedShowsInTheBubbleUntilThePageHidesIt() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        FragmentAddressbookKnow page = FragmentAddressbookKnow.newInstance(1001);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView friends = page.getView().findViewById(R.id.lv_contacts);
        long end = System.currentTimeMillis() + 10000;
        while (friends.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(2, friends.getAdapter().getCount());

        SideBar sideBar = page.getView().findViewById(R.id.sidrbar);
        TextView bubble = page.getView().findViewById(R.id.dialog);
        assertTrue(sideBar.getHeight() > 0);
        // Z, the 26th of the 27 letters (张敏).
        float y = sideBar.getHeight() * 25.5f / SideBar.LETTERS.length;
        touch(sideBar, MotionEvent.ACTION_DOWN, y);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("Z", bubble.getText().toString());
        touch(sideBar, MotionEvent.ACTION_UP, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, bubble.getVisibility());
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
