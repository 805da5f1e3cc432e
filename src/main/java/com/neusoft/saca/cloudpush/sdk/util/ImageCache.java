/*
 * Keeps decoded bitmaps in two in-memory LRU caches, one for full images and one for thumbnails.
 * Each cache is capped in bytes at an eighth of the JVM's maximum heap. On a miss, get and getThn
 * hand the key itself to an ImageUtils decoder at 160 by 160 and store any non-null result. A
 * synchronized getInstance supplies the single instance.
 */
package com.neusoft.saca.cloudpush.sdk.util;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class ImageCache {

	private LruCache<String, Bitmap> cache = null;

	private LruCache<String, Bitmap> cacheThn = null;

	private ImageCache() {
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Weight is the pixel bytes, row bytes times height, to match the byte-sized
				// capacity; for example, 640 row bytes times 160 rows counts 102400.
				return value.getRowBytes() * value.getHeight();
			}
		};
		cacheThn = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {

			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	private static ImageCache imageCache = null;

	public static synchronized ImageCache getInstance() {
		if (imageCache == null) {
			imageCache = new ImageCache();
		}
		return imageCache;
	}

	/**
	 * Stores only in the full-image cache; thumbnails enter cacheThn only through getThn.
	 */
	public Bitmap put(String key, Bitmap bm) {
		return cache.put(key, bm);
	}

	public Bitmap get(String key) {
		Bitmap bm = cache.get(key);
		if (bm == null) {
			bm = ImageUtils.decodeScaleImage(key, 160, 160);
			if (bm != null) {
				cache.put(key, bm);
			}
		}
		return bm;
	}

	public Bitmap getThn(String key) {
		Bitmap bm = cacheThn.get(key);
		if (bm == null) {
			bm = ImageUtils.decodeThumbnailScaleImage(key, 160, 160);
			if (bm != null) {
				cacheThn.put(key, bm);
			}
		}
		return bm;
	}
}
