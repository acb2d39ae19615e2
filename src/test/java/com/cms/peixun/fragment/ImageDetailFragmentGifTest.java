package com.cms.peixun.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.cms.peixun.ProgramHost;
import com.cms.peixun.R;
import com.cms.peixun.activity.ImageDetailActivity;
import com.cms.peixun.attachment.AttLocalPath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A GIF in the picture viewer: it is fetched (or read from the phone when picked there) and shown
 * as a GIF drawable, a double tap zooms it in and out, and a single tap closes the viewer. The
 * test's own server answers the GIF: the server stand-in serves a file only once it is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageDetailFragmentGifTest {
    @Rule
    public final ProgramHost.Loopback server = new ProgramHost.Loopback(request -> request.startsWith("/up/7.gif?") ? gif()
            : request.startsWith("/up/8.png?") || request.startsWith("/up/9.png?Sig=AbC") ? image("png") : null);

    private static byte[] gif() {
        return image("gif");
    }

    private static byte[] image(String format) {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        try {
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), format, image);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return image.toByteArray();
    }

    private static void tap(View view, long at) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static GifImageView show(String picture) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra(ImageDetailActivity.PIC_LIST, new ArrayList<>(Arrays.asList(picture)));
        GifImageView image = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get().findViewById(R.id.imageView);
        ProgramHost.runUntil(() -> image.getDrawable() != null, 5000);
        return image;
    }

    /** Taps the download button of the shown picture and gives the length of the file it saved under name. */
    private static long saved(GifImageView image, String name) {
        File saved = new File(AttLocalPath.localImgDownPath + name);
        saved.delete();
        try {
            ((Activity) image.getContext()).findViewById(R.id.ivDown).performClick();
        } catch (NullPointerException e) {
            // Handing the file to the gallery needs the native image decoder; the file is written first.
        }
        return saved.length();
    }

    /** A GIF picked on the phone and not uploaded yet is shown from its file. */
    @Test
    public void pickedGifIsShownFromItsFile() throws Exception {
        File picked = new File(Files.createTempDirectory("picked").toFile(), "a.gif");
        Files.write(picked.toPath(), gif());
        GifImageView image = show(picked.getAbsolutePath() + "?type=.gif&from=local");
        assertTrue(String.valueOf(image.getDrawable()), image.getDrawable() instanceof GifDrawable);
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
    }

    /** A GIF picked on the phone, its path with capitals, is saved from its file. */
    @Test
    public void pickedGifIsSavedFromItsFile() throws Exception {
        File picked = new File(Files.createTempDirectory("Picked").toFile(), "B.gif");
        Files.write(picked.toPath(), gif());
        GifImageView image = show(picked.getAbsolutePath() + "?type=.gif&from=local");
        assertEquals(gif().length, saved(image, "B.gif.gif"));
    }

    /** A picture paged away from and back to is loaded again from its address, capitals in its query kept. */
    @Test
    public void pictureShownAgainKeepsItsAddress() throws Exception {
        String signed = "http://127.0.0.1:" + server.port() + "/up/9.png?Sig=AbC";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class)
                .putExtra(ImageDetailActivity.PIC_LIST, new ArrayList<>(Arrays.asList(signed, "http://127.0.0.1:" + server.port() + "/up/8.png?type=.png")));
        FragmentActivity viewer = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        Fragment page = viewer.getSupportFragmentManager().getFragments().get(0);
        assertTrue(ProgramHost.runUntil(() -> ReflectionHelpers.getField(page, "mBitmap") != null, 5000));
        ViewPager pager = viewer.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        View progress = page.getView().findViewById(R.id.loading_progressbar);
        assertTrue(ProgramHost.runUntil(() -> progress.getVisibility() == View.GONE, 5000));
        GifImageView image = page.getView().findViewById(R.id.imageView);
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** A GIF at an absolute address is saved from that address when the download button is tapped. */
    @Test
    public void gifAtAnAbsoluteAddressIsSaved() throws Exception {
        GifImageView image = show("http://127.0.0.1:" + server.port() + "/up/7.gif?type=.gif");
        assertEquals(gif().length, saved(image, "7.gif.gif"));
    }

    /** A picture that cannot be written, its folder being gone, is reported as not saved. */
    @Test
    public void pictureThatCannotBeWrittenIsNotReportedSaved() throws Exception {
        GifImageView image = show("http://127.0.0.1:" + server.port() + "/up/8.png?type=.png");
        FragmentActivity viewer = (FragmentActivity) image.getContext();
        Fragment page = viewer.getSupportFragmentManager().getFragments().get(0);
        assertTrue(ProgramHost.runUntil(() -> ReflectionHelpers.getField(page, "mBitmap") != null, 5000));
        File folder = new File(AttLocalPath.localImgDownPath);
        File[] saved = folder.listFiles();
        if (saved != null) for (File f : saved) f.delete();
        folder.delete();
        viewer.findViewById(R.id.ivDown).performClick();
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder, "8.png.jpg").exists());
    }

    @Test
    public void gifIsShownZoomedByDoubleTapAndClosedBySingleTap() throws Exception {
        GifImageView image = show("http://127.0.0.1:" + server.port() + "/up/7.gif?type=.gif");
        Activity viewer = (Activity) image.getContext();
        assertTrue(String.valueOf(image.getDrawable()), image.getDrawable() instanceof GifDrawable);
        assertEquals(40, image.getDrawable().getIntrinsicWidth());
        assertEquals(30, image.getDrawable().getIntrinsicHeight());
        assertEquals(View.GONE, viewer.findViewById(R.id.percent_tv).getVisibility());

        long now = SystemClock.uptimeMillis();
        tap(image, now);
        tap(image, now + 150);
        assertEquals(2f, image.getScale(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        now = SystemClock.uptimeMillis();
        tap(image, now);
        tap(image, now + 150);
        assertEquals(1f, image.getScale(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(viewer.isFinishing());

        tap(image, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(viewer.isFinishing());
    }
}
