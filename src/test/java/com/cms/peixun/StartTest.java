/*
 * Checks the program's start in a single test whose steps depend on their order. The application's
 * set-ups are checked first: OkGo's retry count, the image loader, the DAO session and the crash
 * handler. The launcher is then started from the manifest, and its first run must leave the
 * default host settings and show the agreement dialog. Accepting the agreement and saving
 * credentials then shape the second LoginActivity start, since the preferences persist across both
 * builds within the test.
 */
package com.cms.peixun;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cms.db.DaoManager;
import com.cms.peixun.activity.LoginActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;
import com.lzy.okgo.OkGo;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The start: BaseApplication's set-ups, then the manifest's launcher activity, LoginActivity, on
 * a first run (agreement dialog, default host) and on the next one (saved credentials).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BaseApplication);
        assertEquals(3, OkGo.getInstance().getRetryCount());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(DaoManager.getInstance().getDaoSession());
        // The handler is checked only by the ending of its class name, so any class whose name
        // ends in CrashHandler passes.
        assertTrue(Thread.currentThread().getUncaughtExceptionHandler().getClass().getName().endsWith("CrashHandler"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the package manager's launch intent, as Android would
        // resolve it, so the instanceof check below also confirms that the manifest names
        // LoginActivity.
        Activity login = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertTrue(login instanceof LoginActivity);
        assertNotNull(login.findViewById(R.id.editview_login_account_name));
        SharedPreferencesUtils prefs = SharedPreferencesUtils.getInstance(app);
        // Once the first launch is set up, the settings hold the default host and port 80, since
        // nothing had been saved before.
        assertEquals("server.example", prefs.getParam("HOST", ""));
        assertEquals("80", prefs.getParam("HTTP_PORT", ""));
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        ((CheckBox) agreement.findViewById(R.id.checkBox)).setChecked(true);
        agreement.findViewById(R.id.clause_submit).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(prefs.getParam("AGREEMENT", false));

        prefs.saveParam("USERNAME", "13800000003");
        prefs.saveParam("PASSWORD", "123456");
        // Clearing the latest dialog means the null below proves that the second start showed
        // none, now that AGREEMENT is stored.
        ShadowDialog.reset();
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("13800000003", ((TextView) again.findViewById(R.id.editview_login_account_name)).getText().toString());
        assertEquals("123456", ((TextView) again.findViewById(R.id.editview_login_account_password)).getText().toString());
        // With both fields filled from USERNAME and PASSWORD, the log-in button is expected to be
        // enabled.
        assertTrue(again.findViewById(R.id.button_login_account_login).isEnabled());
    }
}
