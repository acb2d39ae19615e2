/*
 * Declares an in-memory store of bitmaps, single views and lists of views keyed by URL strings,
 * plus access to a small cache of recycled views. Lists can be held in two separate stores.
 */
package com.cms.common.widget;

import android.graphics.Bitmap;
import android.view.View;

import java.util.List;

public interface ViewCache {

    void putCacheBitmap(String url, Bitmap bitmap);

    Bitmap getCacheBitmap(String url);

    void putCacheView(String url, View view);

    View getCacheView(String url);

    void putArrayCacheView(String url, List<View> view);

    List<View> getArrayCacheView(String url);

    void clearArrayCacheView(String url);

    void clearAll();

    void putArrayCacheView2(String url, List<View> view);

    List<View> getArrayCacheView2(String url);

    ViewCacheImpl.RecyceView getRecyceView();
}
