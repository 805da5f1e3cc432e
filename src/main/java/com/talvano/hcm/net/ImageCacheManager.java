/*
 * Builds the app's single Volley ImageLoader over a cache chosen in init, so getImageLoader
 * returns null until init has run. Volley asks the cache with its key before a download and stores
 * the decoded bitmap there afterwards. The memory cache weighs entries by their bitmap bytes. The
 * disk cache names each file by the MD5 of its key, refreshes a file's time on each hit, and after
 * each write deletes the least recently used files until the folder fits the limit.
 */
package com.talvano.hcm.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One Volley ImageLoader for the app, over a cache of the given size: DISK keeps the pictures as
 * files (in the given format and quality) in a folder of the app's cache dir and drops the
 * oldest files beyond the size; MEMORY keeps them in an LRU map.
 */
public class ImageCacheManager {

    public enum CacheType {
        DISK, MEMORY
    }

    /**
     * Created eagerly with the class. Each init call replaces the loader, so calling it again
     * drops the earlier cache.
     */
    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    private ImageLoader imageLoader;

    private ImageCacheManager() {
    }

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String uniqueName, int cacheSize, Bitmap.CompressFormat compressFormat,
                     int quality, CacheType type, RequestQueue requestQueue) {
        ImageLoader.ImageCache cache;
        if (type == CacheType.DISK) {
            // Every character other than a letter, digit, dot, underscore or dash becomes an
            // underscore. For example, "img/cache" gives the folder "img_cache".
            File dir = new File(context.getCacheDir(), uniqueName.replaceAll("[^A-Za-z0-9._-]", "_"));
            // cacheSize counts bytes for both types: file lengths on disk, bitmap byte counts in
            // memory.
            cache = new DiskCache(dir, cacheSize, compressFormat, quality);
        } else {
            cache = new MemoryCache(cacheSize);
        }
        imageLoader = new ImageLoader(requestQueue, cache);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    private static class MemoryCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

        /**
         * maxBytes caps the total of getByteCount over all entries; LruCache evicts the least
         * recently used ones beyond it.
         */
        MemoryCache(int maxBytes) {
            super(maxBytes);
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Must be in the same unit as maxBytes; with the default sizeOf of 1 the limit would
            // count entries. For example, a 100×100 ARGB_8888 bitmap counts 40,000.
            return value.getByteCount();
        }

        @Override
        public Bitmap getBitmap(String url) {
            return get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            put(url, bitmap);
        }
    }

    private static class DiskCache implements ImageLoader.ImageCache {
        private final File dir;
        /**
         * Enforced only after a write, by trim, so the folder can exceed it between writes.
         */
        private final long maxBytes;
        private final Bitmap.CompressFormat format;
        private final int quality;

        DiskCache(File dir, long maxBytes, Bitmap.CompressFormat format, int quality) {
            this.dir = dir;
            this.maxBytes = maxBytes;
            this.format = format;
            this.quality = quality;
            dir.mkdirs();
        }

        /** The file of a URL: the MD5 of the URL in hex. */
        private File fileFor(String key) {
            try {
                // The 16-byte digest, with each byte written as two hex digits, gives a fixed
                // 32-character file name for any key.
                byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
                StringBuilder name = new StringBuilder();
                for (byte b : digest) {
                    name.append(String.format("%02x", b));
                }
                return new File(dir, name.toString());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public synchronized Bitmap getBitmap(String url) {
            File file = fileFor(url);
            if (!file.isFile()) {
                return null;
            }
            // Touching the file marks it as recently used, so trim deletes it last; without this,
            // eviction would follow write time only.
            file.setLastModified(System.currentTimeMillis());
            // BitmapFactory returns null for an unreadable file, which the loader takes as a miss.
            return BitmapFactory.decodeFile(file.getPath());
        }

        @Override
        public synchronized void putBitmap(String url, Bitmap bitmap) {
            // Overwrites any earlier file for the same key; an exception is only printed.
            try (OutputStream out = new FileOutputStream(fileFor(url))) {
                bitmap.compress(format, quality, out);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even after a failed write, keeping the folder within maxBytes.
            trim();
        }

        private void trim() {
            // listFiles gives null when the folder is missing or unreadable, and then nothing is
            // trimmed.
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            // Sorted oldest last-modified first, so the loop below removes the least recently used
            // files first.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            // Stops as soon as the total fits. For example, with a 10 MB limit and files of 4, 5
            // and 3 MB from oldest to newest (12 MB), deleting the 4 MB file leaves 8 MB and the
            // loop ends.
            for (int i = 0; i < files.length && total > maxBytes; i++) {
                total -= files[i].length();
                files[i].delete();
            }
        }
    }
}
