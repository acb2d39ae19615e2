/*
 * Drives the log-in screen end to end under Robolectric, with the StandIn rule's server answering
 * its requests. logIn fills the account and password fields and taps the button, and each test
 * then waits with runUntil for what that request brings. With the right password, LoginActivity
 * must finish and start the organisation chooser, which is built from that same intent, waited on
 * until its list fills, then tapped row by row and searched. With the wrong password, the screen
 * must stay open and its button must be enabled again.
 */
package com.cms.peixun.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log-in: typed into LoginActivity against the server stand-in, it reaches the organisation
 * chooser, which lists (and searches) the account's organisations and refuses each one as
 * expired; a wrong password stays on the screen with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn(null);

    /** The admin 13800000001 typed in with the password and the log-in button tapped. */
    private static Activity logIn(String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.editview_login_account_name)).setText("13800000001");
        ((TextView) login.findViewById(R.id.editview_login_account_password)).setText(password);
        // Only the click happens here; the request it starts is answered later, so callers wait
        // with runUntil instead of asserting at once.
        login.findViewById(R.id.button_login_account_login).performClick();
        return login;
    }

    @Test
    public void logInReachesTheChooserThatRefusesExpiredOrganisations() throws Exception {
        Activity login = logIn("123456");
        // The started intent is read only after the screen is finishing, because the log-in answer
        // has to be handled before the chooser is started.
        assertTrue(ProgramHost.runUntil(login::isFinishing, 10000));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CompanyListActivity.class.getName(), next.getComponent().getClassName());

        // The chooser is built from the intent LoginActivity started, so whatever the log-in put
        // in it reaches the chooser.
        Activity chooser = Robolectric.buildActivity(CompanyListActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) chooser.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // The adapter count includes one entry besides the two organisations, which is why the
        // taps below use positions 1 and 2.
        assertTrue(ProgramHost.runUntil(() -> list.getAdapter().getCount() == 3, 10000));
        assertTrue(ProgramHost.shows(list, "(已过期)华东智能制造有限公司"));
        assertTrue(ProgramHost.shows(list, "(已过期)江南医疗集团"));
        for (int position = 1; position <= 2; position++) {
            // Resetting keeps the toast read after each tap from being the one left over from the
            // previous round.
            ShadowToast.reset();
            list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
            // settle lets the click's handling run so its toast is there to read.
            ProgramHost.settle();
            assertEquals("组织已过期！", ShadowToast.getTextOfLatestToast());
            // An expired organisation must not open any further screen.
            assertNull(shadowOf(chooser).getNextStartedActivity());
        }

        // The search lists the organisation whose name holds the keyword.
        TextView search = chooser.findViewById(R.id.et_search);
        search.setText("医疗");
        // The search runs on the editor action, as the keyboard's search key would send it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A count of 2 is one organisation plus the extra entry counted above, so only the
        // matching name remains.
        assertTrue(ProgramHost.runUntil(() -> list.getAdapter().getCount() == 2, 10000));
        assertTrue(ProgramHost.shows(list, "(已过期)江南医疗集团"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Activity login = logIn("654321");
        View button = login.findViewById(R.id.button_login_account_login);
        // The server's refusal text has to reach the user as the latest toast.
        assertTrue(ProgramHost.runUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Waiting for the button to be enabled checks that the screen can take another attempt
        // after the failed one.
        assertTrue(ProgramHost.runUntil(button::isEnabled, 2000));
        // A failed log-in keeps the user on this screen, with nothing started.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
