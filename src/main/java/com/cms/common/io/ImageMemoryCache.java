package com.cms.common.io;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps decoded images in memory, with each entry's size counted in kilobytes. On Honeycomb and
 * later, bitmaps of plain drawables leaving the cache are kept in a set for reuse.
 */
public class ImageMemoryCache
{
	private String TAG = "ImageMemoryCache";
	//Bitmap对象,占用内存很多.因此通常都声称20M的内存.
	//这里创建20M的内存.
	private static final int DEFAULT_MEM_CACHE_SIZE = 1024 * 20; // 20M
	/**
	 * Only created on Honeycomb and later and is null otherwise, so every use must be behind the
	 * same version check.
	 */
	private Set<SoftReference<Bitmap>> mReusableBitmaps;
	private LruCache<String, BitmapDrawable> mMemoryCache;

	// Creates a memory cache of DEFAULT_MEM_CACHE_SIZE KB
	public ImageMemoryCache() 
	{
		if (Utils.hasHoneycomb()) 
		{
			mReusableBitmaps =
					Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
		}
		// The limit is 20480 because sizeOf reports kilobytes, which makes 20 MB in all.
		mMemoryCache = new LruCache<String, BitmapDrawable>(DEFAULT_MEM_CACHE_SIZE) 
		{
			@Override
			protected int sizeOf(String key, BitmapDrawable value)
			{
				// A 100x100 ARGB_8888 bitmap is 40000 bytes, which counts as 39 KB.
				int size = ImageMemoryCache.getBitmapSize(value) / 1024;
				// Bitmaps under 1 KB still count as 1, so they take up room in the limit.
				return size == 0 ? 1 : size;  //size of KB 
			}

			// LruCache calls this on eviction, explicit removal, replacement under the same key,
			// and for each entry in evictAll.
			@Override
			protected void entryRemoved(boolean evicted, String key, 
					BitmapDrawable oldValue, BitmapDrawable newValue) 
			{
				if (RecyclingBitmapDrawable.class.isInstance(oldValue)) 
				{
					((RecyclingBitmapDrawable) oldValue).setIsCached(false);
				} 
				else 
				{
					if (Utils.hasHoneycomb())
						mReusableBitmaps.add
						(new SoftReference<Bitmap>(oldValue.getBitmap()));
				}
			}
		};
	}

	/**
	 * Get the size in bytes of a bitmap in a BitmapDrawable.
	 * @param value
	 * @return size in bytes
	 */
	public static int getBitmapSize(BitmapDrawable value) 
	{
		Bitmap bitmap = value.getBitmap();

		// Allocation size can be larger than the image when the bitmap's memory was reused for a
		// smaller one.
		if (Utils.hasKitKat()) 
		{
			return bitmap.getAllocationByteCount();
		}

		if (Utils.hasHoneycombMR1()) 
		{
			return bitmap.getByteCount();
		}

		// Before Honeycomb MR1 there is no byte-count call, so the size is computed as row bytes
		// times height.
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	/**
	 * 清空缓存
	 */
	public void clearCache()
	{
		mMemoryCache.evictAll();
	}
	/**
	 * Get a bitmap from memory cache,The bitmap was put into cache
	 * by least recently used algorithm
	 * @param key
	 * 			the URL of image
	 * @return bitmap from memory cache
	 */
	public BitmapDrawable getBitmapFromMemCache(String key) 
	{
		// A null key makes LruCache.get throw, so callers must not pass one here.
		return mMemoryCache != null ? mMemoryCache.get(key) : null;
	}

	/**
	 * Add a bitmap into memory cache
	 * @param key the cache key
	 * @param value which will be put in storage
	 */
	public void addBitmapToCache(final String key, BitmapDrawable value) 
	{
		if (key == null || value == null || mMemoryCache == null) 
		{
			return;
		}

		// BitmapDrawable, put it in cache
		if (RecyclingBitmapDrawable.class.isInstance(value)) 
		{
			((RecyclingBitmapDrawable) value).setIsCached(true);
		}
		// The flag is set before put, so if put evicts or replaces the entry at once, entryRemoved
		// can still clear it.
		mMemoryCache.put(key, value);
	}

}
