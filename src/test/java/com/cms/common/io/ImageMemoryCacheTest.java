package com.cms.common.io;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A recycling drawable leaving the image cache gives its bitmap up only when nothing shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageMemoryCacheTest {

    private static RecyclingBitmapDrawable drawable() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        return new RecyclingBitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
    }

    @Test
    public void aBitmapIsRecycledWhenItLeavesTheCacheAndIsNoLongerShown() {
        ImageMemoryCache cache = new ImageMemoryCache();
        RecyclingBitmapDrawable stillShown = drawable();
        RecyclingBitmapDrawable noLongerShown = drawable();
        cache.addBitmapToCache("a", stillShown);
        cache.addBitmapToCache("b", noLongerShown);
        stillShown.setIsDisplayed(true);
        noLongerShown.setIsDisplayed(true);
        noLongerShown.setIsDisplayed(false);
        // Still held by the cache.
        assertFalse(noLongerShown.getBitmap().isRecycled());

        cache.clearCache();

        assertFalse(stillShown.getBitmap().isRecycled());
        assertTrue(noLongerShown.getBitmap().isRecycled());
    }
}
