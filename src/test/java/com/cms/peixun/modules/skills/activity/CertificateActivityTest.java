/*
 * Takes a student's certificate hand-in from the class page to the server's rows, in Robolectric.
 * The SkillTab rule supplies the class page, and the intent the certificate button started is
 * built into CertificateActivity. The test first submits with nothing filled in, then answers the
 * camera intent itself: it writes a PNG to the output path the screen asked for and returns
 * RESULT_OK. It fills the first row's number and submits again. ProgramHost.settle after the photo
 * tap and after the result lets queued work finish before the next step reads its effect. Finally,
 * credential 2601 is checked for the number and a non-empty path, and credential 2602 for having
 * no row.
 */
package com.cms.peixun.modules.skills.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The certificates of the student 13800000003's class, from the class page of the skill
 * tab: nothing filled in is refused; a certificate's photo taken (the camera's part: the test
 * writes the photo where the code asked) and uploaded, with its number, is handed in and waits
 * to be checked.
 */
@RunWith(RobolectricTestRunner.class)
public class CertificateActivityTest {
    /**
     * JUnit runs this rule around the test; classPage and server() below both come from it.
     */
    @Rule
    public final SkillTab tab = new SkillTab("13800000003");

    @Test
    public void aStudentHandsInACertificate() throws Exception {
        PlanListActivity plans = tab.classPage("数控技能提升班");
        View button = plans.findViewById(R.id.btn_Certificate);
        // The certificate button only becomes visible some time after the class page is built, so
        // the test polls for it before clicking.
        assertTrue(ProgramHost.runUntil(() -> button.getVisibility() == View.VISIBLE, 10000));
        button.performClick();

        // Robolectric records the started intent but does not launch it, so the test builds the
        // next screen from that intent.
        CertificateActivity screen = Robolectric.buildActivity(CertificateActivity.class, shadowOf(plans).getNextStartedActivity()).setup().get();
        LinearLayout rows = screen.findViewById(R.id.ll_certificateList);
        // Both certificate rows must be listed; row 0 receives the photo and number below.
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "身份证") && ProgramHost.shows(rows, "数控车工职业资格证"), 10000));
        screen.findViewById(R.id.tv_submit).performClick();
        // A submit with no photo and no number is refused with this toast, and nothing reaches the
        // server.
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

        rows.getChildAt(0).findViewById(R.id.iv_cert).performClick();
        ProgramHost.settle();
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // EXTRA_OUTPUT holds the Uri the screen chose for the photo; the test writes the file at
        // that path, as a camera would.
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The parent directory may not exist yet, and FileOutputStream fails on a missing
        // directory.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent is empty because the screen knows the photo by the path it supplied,
        // not by extras.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        ProgramHost.settle();
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_number)).setText("320102199607210025");
        screen.findViewById(R.id.tv_submit).performClick();
        // The hand-in finishes after the click returns, so the success toast is polled for.
        assertTrue(ProgramHost.runUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(ProgramHost.runUntil(() -> ProgramHost.shows(rows, "待审核"), 10000));
        assertEquals("320102199607210025", tab.server().row("credential", "CredentialsId", 2601).getString("CredentialsValue"));
        assertTrue(tab.server().row("credential", "CredentialsId", 2601).getString("CredentialsPath").length() > 0);
        // Credential 2602's row was left blank, so no row for it exists on the server.
        assertNull(tab.server().row("credential", "CredentialsId", 2602));
    }
}
