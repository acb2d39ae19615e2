package com.cms.peixun.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.cms.peixun.ProgramHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * BaseFragmentActivity's update flow: the version check against the server stand-in, the
 * download progress dialog, and the dialog that asks to install a finished download, whose
 * confirm goes to UpdateVersion's install step.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogsTest {
    @Rule
    public final ProgramHost.StandIn standIn = new ProgramHost.StandIn(null);

    @Test
    public void confirmingTheDownloadedVersionGoesToInstall() throws Exception {
        final BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        // The app is as new as the server's version: the check says so.
        activity.checkVersion(true);
        assertTrue(ProgramHost.runUntil(() -> "已是最新版本！".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // A download in progress shows its bytes, then ends.
        activity.showDownloadDialog();
        Message progress = Message.obtain();
        progress.what = 1001;
        Bundle bytes = new Bundle();
        bytes.putString("percentMsg", "40%");
        bytes.putInt("current", 400 * 1024);
        bytes.putInt("total", 1000 * 1024);
        progress.setData(bytes);
        activity.handler.sendMessage(progress);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.ProgressDialog download = (android.app.ProgressDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(40, download.getProgress());
        assertEquals(100, download.getMax());
        activity.cancelDownloadDialog();
        assertFalse(download.isShowing());

        // The download finished: confirm hands it to the system installer through the app's
        // file provider.
        File apk = new File(activity.getCacheDir(), "peixun_32.apk");
        assertTrue(apk.createNewFile());
        Message done = Message.obtain();
        done.what = 1002;
        Bundle file = new Bundle();
        file.putString("filePath", apk.getPath());
        done.setData(file);
        activity.handler.sendMessage(done);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(install);
        assertEquals("新版本已下载，点击确定开始安装！", shadowOf(install).getMessage().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("com.cms.peixun.fileprovider", installer.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }
}
