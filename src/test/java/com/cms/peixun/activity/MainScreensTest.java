/*
 * Enters an organisation with ProgramHost.enter under the rule's signed-in account, builds one of
 * the two main activities, and walks its five-tab bottom bar with tabs. Each tapped tab must
 * select the matching ViewPager position, hold the expected fragment class there, set the title,
 * and, once resumed, show one text loaded from the server. The last test reads the screens'
 * private listener and manager fields by reflection. It checks that destroying a main screen
 * removes its listener from the push manager's list.
 */
package com.cms.peixun.activity;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cms.activity.chat.fragment.FragmentChatList;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.Screens;
import com.cms.peixun.R;
import com.cms.peixun.activity.organization.fragment.HomeFragment;
import com.cms.peixun.activity.organization.fragment.MineFragment;
import com.cms.peixun.activity.organization.fragment.WorkcircleFragment;
import com.cms.peixun.fragment.FragmentAddressBook;
import com.cms.peixun.fragment.FragmentHome;
import com.cms.peixun.fragment.FragmentMine;
import com.cms.peixun.fragment.FragmentSkill;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The two main screens behind the organisation chooser, with the session it stores for the
 * teacher 13800000002: each of the five tabs, tapped in the bottom bar, shows its fragment with
 * what it loaded from the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");
    Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Runs in each test before ProgramHost.enter and before any main activity is built.
        Screens.begin(app);
    }

    /**
     * titles, pages and shown are read at the same index, one entry per tab, so each array must
     * hold five entries in bar order.
     */
    private void tabs(FragmentActivity main, String[] titles, Class<?>[] pages, String[] shown) throws Exception {
        ViewGroup bar = main.findViewById(R.id.navigationBar);
        // The bar is filled after setup, so its five children are awaited before any of them is
        // clicked.
        assertTrue(ProgramHost.runUntil(() -> bar.getChildCount() == 5, 10000));
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int i = 0; i < 5; i++) {
            bar.getChildAt(i).performClick();
            // The adapter is asked for the item at the pager's current position after the click;
            // the next asserts check that the click moved the pager to i and put the expected
            // class there.
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            assertEquals(i, pager.getCurrentItem());
            assertEquals(pages[i], page.getClass());
            assertEquals(titles[i], ((TextView) main.findViewById(R.id.tv_title)).getText().toString());
            String text = shown[i];
            // The message names the fragment and the text, so a failing tab can be identified; the
            // wait covers both the fragment being resumed and its data arriving.
            assertTrue(pages[i].getSimpleName() + " shows " + text,
                    ProgramHost.runUntil(() -> page.isResumed() && ProgramHost.shows(page.getView(), text), 10000));
        }
    }

    @Test
    public void enterpriseMainScreen() throws Exception {
        // The enterprise screen is entered with these arguments, while the organisation test
        // passes 1002 and true.
        ProgramHost.enter(app, 1001, false);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tabs(main, new String[]{"首页", "通讯录", "管理中心", "技能提升", "聊天"},
                new Class<?>[]{FragmentHome.class, FragmentAddressBook.class, FragmentMine.class, FragmentSkill.class, FragmentChatList.class},
                new String[]{"车间安全生产直播课堂", "培训部", "专业领域：制造业", "数控技能提升班", "培训部群"});
    }

    @Test
    public void organisationMainScreen() throws Exception {
        ProgramHost.enter(app, 1002, true);
        FragmentActivity main = Robolectric.buildActivity(com.cms.peixun.activity.organization.MainActivity.class).setup().get();
        tabs(main, new String[]{"首页", "通讯录", "师生圈", "我的", "聊天"},
                new Class<?>[]{HomeFragment.class, FragmentAddressBook.class, WorkcircleFragment.class, MineFragment.class, FragmentChatList.class},
                new String[]{"新护士内训一班", "陈洁", "静脉穿刺的三个要点", "新护士内训一班学习交流", "陈洁"});
    }

    /** Each main screen, closed once it has loaded and started listening to the push service,
     *  stops listening to it. */
    @Test
    public void aClosedMainScreenStopsListeningToThePushService() throws Exception {
        // screens and roots are paired by index, and i == 1 passes true only for the organisation
        // screen, as in organisationMainScreen.
        Class<?>[] screens = {MainActivity.class, com.cms.peixun.activity.organization.MainActivity.class};
        int[] roots = {1001, 1002};
        for (int i = 0; i < 2; i++) {
            ProgramHost.enter(app, roots[i], i == 1);
            ActivityController<? extends FragmentActivity> controller =
                    Robolectric.buildActivity(screens[i].asSubclass(FragmentActivity.class)).setup();
            FragmentActivity main = controller.get();
            // The listener field is still null right after setup, so it is awaited before being
            // read.
            assertTrue(ProgramHost.runUntil(() -> ReflectionHelpers.getField(main, "messageArrivedListener") != null, 10000));
            Object listener = ReflectionHelpers.getField(main, "messageArrivedListener");
            // The same list object is kept and checked again after destroy, so the final assertion
            // sees removals made by the manager.
            List<?> listeners = ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mqttManager"), "listeners");
            assertTrue(listeners.contains(listener));
            // the screen's own requests answered first, so none comes back to it closed
            assertNull(ProgramHost.settle());
            // pause, stop and destroy are driven in lifecycle order; the removal checked next has
            // to happen in these callbacks.
            controller.pause().stop().destroy();
            // The screen's class name is the failure message, telling which of the two screens
            // kept its listener.
            assertFalse(screens[i].getName(), listeners.contains(listener));
        }
    }
}
