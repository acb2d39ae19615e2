/*
 * Attaches FragmentAddressbookKnow for organisation 1001 to a bare FragmentActivity and checks its
 * contact rows and its letter side bar. friends() builds the host and the page, stores both in
 * fields, and waits until the list holds two contacts, so each test must call it first. The tests
 * then bind rows straight from the adapter, read the intent Robolectric records when a row is
 * tapped, and send raw touch events to the side bar while driving the main looper's clock.
 */
package com.cms.peixun.fragment.addressbook;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.activity.User.UserDetailActivity;
import com.cms.peixun.fragment.addressbook.contacts.SideBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The friends page of the address book, for the teacher 13800000002, with the friends from the
 * server stand-in: each letter is headed once and a tapped contact opens that user's page; the
 * letter touched on the side bar shows in the page's bubble, which the page hides two seconds
 * later.
 */
@RunWith(RobolectricTestRunner.class)
public class FragmentAddressbookKnowTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    private FragmentActivity host;
    private FragmentAddressbookKnow page;

    /**
     * commitNow attaches the fragment synchronously, so page.getView() is non-null on the next
     * line. The count then grows only as the answer comes in; if it never reaches exactly two
     * within 10 s the assertion fails.
     */
    private ListView friends() throws InterruptedException {
        host = Robolectric.setupActivity(FragmentActivity.class);
        page = FragmentAddressbookKnow.newInstance(1001);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        ListView friends = page.getView().findViewById(R.id.lv_contacts);
        assertTrue(ProgramHost.runUntil(() -> friends.getAdapter().getCount() == 2, 10000));
        return friends;
    }

    @Test
    public void aTappedContactOpensTheirPage() throws Exception {
        ListView list = friends();
        ListAdapter adapter = list.getAdapter();
        // Sorted by letter, so the C contact comes before 张敏.
        assertEquals("C", ((TextView) adapter.getView(0, null, list).findViewById(R.id.catalog)).getText().toString());
        // A null convertView inflates a fresh row, so the header's state comes only from binding
        // position 1.
        View zhang = adapter.getView(1, null, list);
        TextView letter = (TextView) zhang.findViewById(R.id.catalog);
        // The header shows because position 1 starts a new letter after the C row at position 0.
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("Z", letter.getText().toString());
        assertEquals("张敏", ((TextView) zhang.findViewById(R.id.tv_name)).getText().toString());

        // The row is not inside the ListView, so no item-click listener runs; only a listener the
        // adapter set on the row view itself can start the activity.
        zhang.performClick();
        // Robolectric records started intents instead of launching them. This returns null if none
        // was started, and the next line would then throw.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("张敏", opened.getStringExtra("realName"));
    }

    @Test
    public void theLetterTouchedShowsInTheBubbleUntilThePageHidesIt() throws Exception {
        friends();
        SideBar sideBar = page.getView().findViewById(R.id.sidrbar);
        TextView bubble = page.getView().findViewById(R.id.dialog);
        // A zero height would make every y below zero, so the bar must already be laid out.
        assertTrue(sideBar.getHeight() > 0);
        // Z, the 26th of the 27 letters (张敏).
        float y = sideBar.getHeight() * 25.5f / SideBar.LETTERS.length;
        touch(sideBar, MotionEvent.ACTION_DOWN, y);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        assertEquals("Z", bubble.getText().toString());
        touch(sideBar, MotionEvent.ACTION_UP, y);
        // Advances the looper clock by 2000 ms, running every delayed task due by then, including
        // the hide posted after the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, bubble.getVisibility());
    }

    /**
     * The coordinates are the view's own, because the event goes straight to this view. x is its
     * horizontal middle, and recycle returns the event to the pool once dispatch is done.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
