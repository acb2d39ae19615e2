package com.cms.common.croppic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.cms.common.croppic.util.BitmapUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card picture crop, set up as CropCardPicActivity sets it: a 5:3 frame that keeps its ratio
 * while dragged and after a rotation, cut from the picture at its own resolution; the picture is
 * first turned by its EXIF orientation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-mdpi")
public class CropImageViewTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theCropKeepsFiveToThreeWhenDraggedAndRotated() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView crop = new CropImageView(activity);
        activity.setContentView(crop, new ViewGroup.LayoutParams(500, 300));
        crop.setAspectRatio(5, 3);
        crop.setGuidelines(2);
        crop.setFixedAspectRatio(true);
        // Drawn at half size: 500 x 300; the frame starts at 80 %, 400 x 240 from (50, 30).
        crop.setImageBitmap(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888));
        idle();

        // The bottom-right corner dragged in to (350, 210).
        long down = SystemClock.uptimeMillis();
        touch(crop, down, MotionEvent.ACTION_DOWN, 450, 270);
        touch(crop, down, MotionEvent.ACTION_MOVE, 400, 240);
        touch(crop, down, MotionEvent.ACTION_MOVE, 350, 210);
        touch(crop, down, MotionEvent.ACTION_UP, 350, 210);
        Bitmap cropped = crop.getCroppedImage();
        assertEquals(600, cropped.getWidth());
        assertEquals(360, cropped.getHeight());

        // Turned, the picture is 600 x 1000, drawn 180 x 300; the new frame is 144 x 86.4.
        crop.rotateImage(90);
        cropped = crop.getCroppedImage();
        assertEquals(480, cropped.getWidth());
        assertEquals(288, cropped.getHeight());
    }

    @Test
    public void thePictureDegreeComesFromItsExifOrientation() throws Exception {
        File photo = folder.newFile("photo.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        assertEquals(0, BitmapUtils.readPictureDegree(photo.getPath()));

        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        assertEquals(270, BitmapUtils.readPictureDegree(photo.getPath()));

        assertEquals(0, BitmapUtils.readPictureDegree(new File(folder.getRoot(), "missing.jpg").getPath()));
    }

    private static void touch(CropImageView view, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
