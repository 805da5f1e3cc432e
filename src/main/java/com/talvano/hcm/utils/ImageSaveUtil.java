/*
 * Writes a Bitmap into the shared gallery through MediaStore. It inserts an image row named by the
 * current time in milliseconds, opens that row's output stream and compresses the bitmap into it.
 * Every failure after the insert deletes the row again, so no empty entry remains. When recycle is
 * true, the bitmap is recycled at the end whether or not the save worked.
 */
package com.talvano.hcm.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.OutputStream;

/**
 * Saves bitmaps into the system gallery (MediaStore images, folder Pictures).
 */
public class ImageSaveUtil {

    /** Returns the new image's Uri, or null when it could not be written. */
    public static Uri saveAlbum(Context context, Bitmap bitmap, Bitmap.CompressFormat format,
                                int quality, boolean recycle) {
        // A null or already recycled bitmap returns null before anything is inserted.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Only PNG gets the .png name and image/png type. Any other format gets .jpg and
        // image/jpeg.
        boolean png = format == Bitmap.CompressFormat.PNG;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        values.put(MediaStore.Images.Media.MIME_TYPE, png ? "image/png" : "image/jpeg");
        // RELATIVE_PATH exists from Android 10 on. Below that the column isn't set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return null;
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null || !bitmap.compress(format, quality, out)) {
                resolver.delete(uri, null, null);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            resolver.delete(uri, null, null);
            return null;
        } finally {
            // Runs after the stream is closed, on failure as well as on success.
            if (recycle) {
                bitmap.recycle();
            }
        }
        return uri;
    }
}
