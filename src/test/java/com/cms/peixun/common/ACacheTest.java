package com.cms.peixun.common;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The disk cache: a value put with a lifetime is returned until it expires (as NetManager keeps
 * the session cookie for an hour), objects come back as stored (CacheUploadFiles' map), and
 * clear (log-out) removes everything.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ACacheTest {

    @Test
    public void valueIsReturnedUntilItExpires() throws Exception {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("cookie_cache_key.host.80.1.7", "mosoa=abc", 1);
        cache.put("kept", "forever");
        assertEquals("mosoa=abc", cache.getAsString("cookie_cache_key.host.80.1.7"));
        Thread.sleep(1100);
        assertNull(cache.getAsString("cookie_cache_key.host.80.1.7"));
        assertEquals("forever", cache.getAsString("kept"));
    }

    @Test
    public void objectsRoundTripAndClearEmptiesTheCache() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "record/upload.dat");
        ACache cache = ACache.get(dir);
        HashMap<String, String> files = new HashMap<>();
        files.put("f1", "/sdcard/a.mp3");
        cache.put("CACHE_FILES", files);
        assertEquals(files, ACache.get(dir).getAsObject("CACHE_FILES"));
        cache.clear();
        assertNull(cache.getAsObject("CACHE_FILES"));
    }
}
