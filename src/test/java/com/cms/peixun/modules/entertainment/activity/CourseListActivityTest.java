/*
 * Runs the short-video publish flow on CourseListActivity under Robolectric. Files are written
 * into the Download folder of external storage, and the publish button is pressed twice: once with
 * the permission prompt denied, then with it granted. The granted path opens the publish dialog;
 * its video item starts the file picker for result, and the picker is built from that recorded
 * intent. The picker's result is then handed back to the screen, and the upload tip must move from
 * its in-progress text to 上传完成.
 */
package com.cms.peixun.modules.entertainment.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.leon.lfilepickerlibrary.FilePickerActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing a short video: the storage permission is asked through PermissionUtils, a denial is
 * reported to the screen, a grant opens the publish dialog, whose "add video" opens the file
 * picker on the Download folder; the .mp4 picked there is read back by the screen and uploaded
 * to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseListActivityTest {
    /**
     * The permissions granted to the shadow application before the prompt is answered as granted.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn("13800000002");

    /** Answers the system's permission prompt the activity started, as the system does. */
    private static void answerPrompt(Activity activity, int grant) {
        // Robolectric records requestPermissions as an activity started for result with
        // ACTION_REQUEST_PERMISSIONS. The answer echoes the asked names with one result per name,
        // all set to the same grant value.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, prompt.intent.getAction());
        String[] asked = prompt.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] grants = new int[asked.length];
        java.util.Arrays.fill(grants, grant);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grants));
        // Runs the queued work of the permission callback, such as the toast or the dialog, before
        // the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedVideoIsReadBackAfterTheStoragePermissionIsGranted() throws Exception {
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        File clip = new File(download, "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // Gives clip.mp4 eight bytes of content, so the picked file is not empty.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // An empty non-video file in the same folder, which the picker must leave out of its list.
        new File(download, "notes.txt").createNewFile();

        CourseListActivity screen = Robolectric.buildActivity(CourseListActivity.class).setup().get();
        screen.findViewById(R.id.tv_publish).performClick();
        answerPrompt(screen, PackageManager.PERMISSION_DENIED);
        assertEquals("需要打开手机的存储权限", ShadowToast.getTextOfLatestToast());
        // A denial shows the toast and must not create the publish dialog.
        assertNull(screen.dialog);

        screen.findViewById(R.id.tv_publish).performClick();
        // Grants the permissions on the shadow application as well as in the result array, so a
        // later permission check by the screen also sees them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answerPrompt(screen, PackageManager.PERMISSION_GRANTED);
        assertNotNull(screen.dialog);
        // The dialog's view exists only after its show transaction runs.
        screen.getSupportFragmentManager().executePendingTransactions();

        screen.dialog.getView().findViewById(R.id.rl_video).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FilePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The screen asks the picker for its result with request code 1000, and the same intent is
        // used to deliver the result back.
        assertEquals(1000, started.requestCode);

        // The picker lists the way up and the .mp4 of the Download folder only.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup().get();
        // Relies on the picker's layout: the list is the first child of the first child of the
        // content view.
        ListView list = (ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("clip.mp4", list.getAdapter().getItem(1));
        // Clicks position 1, the video, and the picker must set RESULT_OK.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TextView tip = screen.dialog.getView().findViewById(R.id.tv_update_tip);
        // The tip changes as soon as the result arrives and then waits up to 10000 ms for the
        // upload to finish.
        assertEquals("正在上传,请稍等...", tip.getText().toString());
        assertTrue(ProgramHost.runUntil(() -> "上传完成".equals(tip.getText().toString()), 10000));
    }
}
