package com.cms.peixun.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.common.widget.pulltorefresh.PullToRefreshListView;
import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import platform.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log-in: typed into LoginActivity against the server stand-in, it reaches the organisation
 * chooser, which lists the account's organisations and refuses each one as expired.
 */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {
    Server server;

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void logInReachesTheChooserThatRefusesExpiredOrganisations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = ProgramHost.start(app);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.editview_login_account_name)).setText("13800000001");
        ((TextView) login.findViewById(R.id.editview_login_account_password)).setText("123456");
        login.findViewById(R.id.button_login_account_login).performClick();
        assertTrue(ProgramHost.runUntil(login::isFinishing, 10000));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(CompanyListActivity.class.getName(), next.getComponent().getClassName());

        Activity chooser = Robolectric.buildActivity(CompanyListActivity.class, next).setup().get();
        ListView list = ((PullToRefreshListView) chooser.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        assertTrue(ProgramHost.runUntil(() -> list.getAdapter().getCount() == 3, 10000));
        assertTrue(ProgramHost.shows(list, "(已过期)华东智能制造有限公司"));
        assertTrue(ProgramHost.shows(list, "(已过期)江南医疗集团"));
        for (int position = 1; position <= 2; position++) {
            ShadowToast.reset();
            list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
            ProgramHost.runUntil(() -> false, 500);
            assertEquals("组织已过期！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(chooser).getNextStartedActivity());
        }
    }
}
