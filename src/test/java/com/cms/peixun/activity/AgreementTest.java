/*
 * Drives three LoginActivity starts in order within one test, with the preferences carrying over
 * between them. The first start's dialog opens ShowXieyiActivity for each link, and the test
 * builds that screen from the started intent to read its text. Declining the first start shows a
 * toast and finishes the screen three seconds later. The second start checks that submitting is
 * refused unless the box is ticked at the moment of the tap. The third start checks that no dialog
 * shows once AGREEMENT has been saved.
 */
package com.cms.peixun.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.activity.xieyi.ShowXieyiActivity;
import com.cms.peixun.common.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The agreement LoginActivity asks for on a first run: its links open the agreement texts,
 * declining closes the log-in screen after 3 s, and agreeing (the box ticked) is remembered.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementTest {

    @Test
    public void linksDecliningAndAgreeing() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.tv_xieyi).performClick();
        // The link only records a started intent, so the agreement screen is built from it by hand
        // to see what it shows.
        Intent link = shadowOf(login).getNextStartedActivity();
        Activity text = Robolectric.buildActivity(ShowXieyiActivity.class, link).setup().get();
        assertTrue(ProgramHost.shows(text.getWindow().getDecorView(), "用户协议"));
        assertTrue(ProgramHost.shows(text.findViewById(R.id.tv_content), text.getString(R.string.yonghu_xieyi)));
        agreement.findViewById(R.id.tv_yinsi).performClick();
        text = Robolectric.buildActivity(ShowXieyiActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        assertTrue(ProgramHost.shows(text.findViewById(R.id.tv_content), text.getString(R.string.yinsi_xieyi)));

        agreement.findViewById(R.id.clause_cancel).performClick();
        assertEquals("您必须同意《用户协议》和《隐私政策》后才能使用本程序！", ShadowToast.getTextOfLatestToast());
        // Idling 2900 ms and then 100 ms pins the close to the 3000 ms mark: the screen is not
        // finishing at 2.9 s but is finishing by 3.0 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(login.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(login.isFinishing());

        // A fresh start shows the dialog again, because declining stored no AGREEMENT.
        Robolectric.buildActivity(LoginActivity.class).setup();
        agreement = ShadowDialog.getLatestDialog();
        CheckBox consent = agreement.findViewById(R.id.checkBox);
        agreement.findViewById(R.id.clause_submit).performClick();
        // Ticking and then unticking the box checks that submitting reads the box as it is now,
        // not whether it was ever ticked.
        consent.setChecked(true);
        consent.setChecked(false);
        agreement.findViewById(R.id.clause_submit).performClick();
        assertTrue(agreement.isShowing());
        assertFalse(SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).getParam("AGREEMENT", false));
        consent.setChecked(true);
        agreement.findViewById(R.id.clause_submit).performClick();
        assertFalse(agreement.isShowing());
        assertTrue(SharedPreferencesUtils.getInstance(RuntimeEnvironment.getApplication()).getParam("AGREEMENT", false));
        // Clearing the latest dialog makes the null below mean that the stored AGREEMENT stopped
        // the third start from asking again.
        ShadowDialog.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
