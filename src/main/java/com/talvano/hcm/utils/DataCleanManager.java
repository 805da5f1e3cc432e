/*
 * Measures and empties the app's internal cache dir and, when external storage is mounted, its
 * external cache dir, each by walking the tree recursively. getTotalCacheSize adds the byte counts
 * and formats the total through getFormatSize. clearAllCache deletes everything inside both dirs
 * but keeps the dirs themselves.
 */
package com.talvano.hcm.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of the app's caches: the internal cache dir and, when external storage is
 * mounted, the external cache dir.
 */
public class DataCleanManager {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        // The storage state is checked on each call. getFolderSize also returns 0 for a null dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            size += getFolderSize(context.getExternalCacheDir());
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteContents(context.getExternalCacheDir());
        }
    }

    /**
     * Deletes depth first. A child dir's contents go before the dir itself, because File.delete
     * fails on a non-empty dir. The root dir is never deleted.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        // listFiles gives null for an unreadable dir or an I/O error. Nothing is deleted then.
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteContents(child);
            // The result of delete is ignored. A file that can't be removed is left in place and
            // the loop goes on.
            child.delete();
        }
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            // A plain file counts as its length in bytes.
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** "0KB" below one kilobyte, else the size in KB, MB, GB or TB with two decimals. */
    private static String getFormatSize(double size) {
        // Example: 1,572,864 bytes is 1536 KB, then 1.5 MB, which is below 1 GB, so the result is
        // "1.50MB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return scaled(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return scaled(megaByte) + "MB";
        }
        double teraByte = gigaByte / 1024;
        if (teraByte < 1) {
            return scaled(gigaByte) + "GB";
        }
        return scaled(teraByte) + "TB";
    }

    private static String scaled(double value) {
        // Going through Double.toString rounds the decimal text. For example, 1.005 becomes
        // "1.01", whereas new BigDecimal(1.005) would hold 1.00499… and round to "1.00".
        // toPlainString avoids exponent notation.
        return new BigDecimal(Double.toString(value)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
