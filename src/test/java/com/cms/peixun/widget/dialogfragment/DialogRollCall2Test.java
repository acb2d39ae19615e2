package com.cms.peixun.widget.dialogfragment;

import android.app.Application;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.Screens;
import com.cms.peixun.modules.training.activity.PlanRollCallTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The roll-call dialogs on a screen of their own, on a phone whose camera preview never starts
 * (so a photo comes from the camera app), with 王芳 (user 3) signed in to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogRollCall2Test {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000003");

    private Application app;
    private FragmentActivity screen;

    @Before
    public void setUp() throws Exception {
        app = Screens.begin(RuntimeEnvironment.getApplication());
        PlanRollCallTest.cameraWithoutPreview(app);
        screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** A one-second roll-call the screen closes at once: its count-down ends with it, so nothing
     *  runs on for the closed dialog (no crash on the timer's thread, no run-out told). */
    @Test
    public void aRollCallClosedWhileCountingDownCountsNoFurther() throws Exception {
        List<Object> after = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> after.add(e));
        try {
            DialogFragment[] calls = {
                    DialogRollCall2.getInstance("sign", "g1", "0", "", 1, "", 1, 1, "", t -> { }, () -> { }, () -> after.add("ran out")),
                    DialogRollCall2New.getInstance("sign", "g1", "0", "", 1, "", 1, 1, "", t -> { }, () -> { }, () -> after.add("ran out"), c -> { })};
            for (DialogFragment call : calls) {
                call.show(screen.getSupportFragmentManager(), "");
                screen.getSupportFragmentManager().executePendingTransactions();
                call.dismiss();
            }
            ProgramHost.runUntil(() -> false, 2500);
            assertEquals("[]", after.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** Accepting a roll-call that asks for a code before typing it only asks for the code: the
     *  roll-call can still be refused, which tells the screen and closes the dialog. */
    @Test
    public void aRollCallAcceptedBeforeItsCodeIsTypedCanStillBeRefused() throws Exception {
        boolean[] refused = {false};
        DialogRollCall2 call = DialogRollCall2.getInstance("sign", "g1", "0", "", 60, "", 1, 1, "1234",
                t -> { }, () -> refused[0] = true, () -> { });
        call.show(screen.getSupportFragmentManager(), "");
        screen.getSupportFragmentManager().executePendingTransactions();
        call.getDialog().findViewById(R.id.btn_takePhoto).performClick();
        PlanRollCallTest.photo(screen, () -> call.imagePath, Files.readAllBytes(Screens.picture(app).toPath()));
        assertTrue(ProgramHost.runUntil(() -> "请输入验证码！".equals(ShadowToast.getTextOfLatestToast()), 5000));
        call.getDialog().findViewById(R.id.btn_refusedPhoto).performClick();
        assertTrue(ProgramHost.runUntil(() -> refused[0] && call.getDialog() == null, 10000));
    }
}
