package com.cms.peixun.widget.dialogfragment;

import android.Manifest;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.cms.peixun.common.camera2.rhcamera2.Camera2Fragment;
import com.cms.peixun.common.utils.Preferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The roll-call dialog on a device without a camera: its camera reports that it could not start,
 * the dialog passes that on to the screen that opened it (which then carries on as if no roll call
 * had come) and closes.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own: the screen writes the learning log through DaoUtilsStore, whose single
// instance keeps the database of the test that first used it, and later tests in a shared sandbox
// would write into this test's closed database.
@Config(instrumentedPackages = "com.cms.db")
public class RollCallCameraTest {

    @After
    public void forgetPreferences() throws Exception {
        Preferences.forget();
    }

    @Test
    public void withoutACameraTheRollCallReportsItAndCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<Integer> reported = new ArrayList<>();
        DialogRollCall2New dialog = DialogRollCall2New.getInstance("sign", "group", "1700000000", "", 120000, "", 0, 1, "",
                null, null, null, new DialogRollCall2New.OnCameraInitListener() {
                    @Override
                    public void init(int code) {
                        reported.add(code);
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[" + Camera2Fragment.INIT_NO_CAMERA + "]", reported.toString());
        assertFalse(dialog.isAdded());
    }
}
