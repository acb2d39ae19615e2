package com.cms.common.io;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable whose bitmap belongs to the memory caches it is put in: it counts how often it is
 * in one ({@link #setIsCached}), and once it has left every cache it was put in while no view
 * holds it, the bitmap's memory is freed.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int mCacheRefCount = 0;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * Call with true when the drawable is put in a cache, with false when it leaves one.
     */
    public synchronized void setIsCached(boolean isCached) {
        mCacheRefCount += isCached ? 1 : -1;
        Bitmap bitmap = getBitmap();
        if (mCacheRefCount <= 0 && getCallback() == null && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
