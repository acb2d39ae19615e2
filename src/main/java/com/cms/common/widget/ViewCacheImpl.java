/*
 * Implements ViewCache by holding bitmaps in an ImageMemoryCache and views in Hashtables keyed by
 * URL, with a separate bounded LRU store for recycled views. The stores are independent: a put
 * into one does not affect another, and the two list stores keep separate entries under the same
 * key.
 */
package com.cms.common.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.collection.LruCache;

import com.cms.common.io.ImageMemoryCache;

import java.util.Hashtable;
import java.util.List;

public class ViewCacheImpl implements ViewCache {
    private ImageMemoryCache imageMemoryCache = new ImageMemoryCache();
    /**
     * Hashtable rejects null keys and values, so a put or get with a null url, or a put with a
     * null view, throws NullPointerException.
     */
    private Hashtable<String, View> viewCache = new Hashtable<String, View>();
    private Hashtable<String, List<View>> arrayViewCache = new Hashtable<String, List<View>>();
    private Hashtable<String, List<View>> arrayViewCache2 = new Hashtable<String, List<View>>();
    private RecyceView recyceView = new RecyceView();


    @Override
    public void putCacheBitmap(String url, Bitmap bitmap) {
        // Bitmaps are stored wrapped in a BitmapDrawable. getCacheBitmap unwraps them and returns
        // null when nothing is cached under the url.
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        imageMemoryCache.addBitmapToCache(url, bd);
    }

    @Override
    public Bitmap getCacheBitmap(String url) {
        BitmapDrawable bd = imageMemoryCache.getBitmapFromMemCache(url);
        return bd == null ? null : bd.getBitmap();
    }

    @Override
    public void putCacheView(String url, View view) {
        viewCache.put(url, view);
    }

    @Override
    public void putArrayCacheView(String url, List<View> view) {
        arrayViewCache.put(url, view);
    }

    @Override
    public List<View> getArrayCacheView(String url) {
        return arrayViewCache.get(url);
    }

    @Override
    public void clearArrayCacheView(String url) {
        arrayViewCache.remove(url);
    }

    @Override
    public View getCacheView(String url) {
        return viewCache.get(url);
    }

    @Override
    public void clearAll() {
        // Clears the image cache and the three Hashtables; the recycled-view LRU is left as it is.
        imageMemoryCache.clearCache();
        viewCache.clear();
        arrayViewCache.clear();
        arrayViewCache2.clear();
    }

    @Override
    public void putArrayCacheView2(String url, List<View> view) {
        arrayViewCache2.put(url, view);
    }

    @Override
    public List<View> getArrayCacheView2(String url) {
        return arrayViewCache2.get(url);
    }

    @Override
    public RecyceView getRecyceView() {
        return recyceView;
    }

    public class RecyceView {
        private int DEFAULT_CAPACITY = 5;
        /**
         * Holds at most 5 views, since LruCache counts each entry as 1 by default. Adding a sixth
         * tag evicts the least recently used one.
         */
        private LruCache<String, View> recyceView = new LruCache<String, View>(DEFAULT_CAPACITY);

        public void add(String tag, View view) {
            recyceView.put(tag, view);
        }

        public View get(String tag) {
            return recyceView.get(tag);
        }
    }
}
