/*
 * Checks that the card picture crop screen shows a sideways photo upright and returns a 5:3 cut of
 * it. The photo is a 300x200 JPEG tagged with EXIF orientation 90 and passed as a file Uri under
 * INTENT_EXTRA_URI. Pressing the button labelled "确定" should make the screen set RESULT_OK, put
 * the cut file's path in the "data" extra and finish. Native graphics mode makes Robolectric
 * really decode and draw the bitmaps, and the fixed 360x640 dp mdpi screen sets the size the crop
 * frame is measured against.
 */
package com.cms.peixun.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card picture crop: a photo taken turned (EXIF says 90 degrees) is shown upright, and the
 * picture confirmed is a 5:3 cut of it, handed back as a file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class CropCardPicActivityTest {

    /**
     * TemporaryFolder deletes the photo after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theUprightPhotoIsCutFiveToThree() throws Exception {
        File photo = folder.newFile("photo.jpg");
        // The pixels are all black; only the 300x200 size matters.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // ImageIO writes no orientation, so ExifInterface adds it afterwards and saveAttributes
        // rewrites the file.
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropCardPicActivity.class)
                .putExtra(CropCardPicActivity.INTENT_EXTRA_URI, Uri.fromFile(photo));
        CropCardPicActivity crop = Robolectric.buildActivity(CropCardPicActivity.class, intent).setup().get();
        // Idling the main looper runs the queued load and layout before the button is searched for
        // and pressed.
        shadowOf(Looper.getMainLooper()).idle();
        button(crop.getWindow().getDecorView(), "确定").performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        BufferedImage cut = ImageIO.read(new File(shadowOf(crop).getResultIntent().getStringExtra("data")));
        // Upright the photo is 200 wide: the frame takes 80 % of its width.
        assertEquals(160, cut.getWidth());
        // The cut is 160 × 3 / 5 = 96 high, which is the 5:3 ratio.
        assertEquals(96, cut.getHeight());
        assertTrue(crop.isFinishing());
    }

    /**
     * Searches the view tree depth first and returns the first Button whose text equals the given
     * text exactly. It returns null if none matches, and the caller's click would then throw
     * NullPointerException.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
