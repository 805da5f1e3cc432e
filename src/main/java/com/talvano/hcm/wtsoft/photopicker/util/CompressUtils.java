package com.talvano.hcm.wtsoft.photopicker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.neusoft.saca.cloudpush.sdk.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks photos before upload and measures file sizes.
 */
public class CompressUtils {
    /** Longest side, in pixels, of a compressed photo. */
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    public static final int SIZETYPE_B = 1;
    public static final int SIZETYPE_KB = 2;
    public static final int SIZETYPE_MB = 3;
    public static final int SIZETYPE_GB = 4;

    /**
     * Writes a JPEG copy of the photo, at most MAX_SIDE pixels on its longest side and turned
     * upright by its EXIF orientation, into the app's cache dir.
     *
     * @return the compressed copy; the file itself when it is no decodable image or can't be
     * written; null when it does not exist
     */
    public static File compress(File file, Context context) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return file;
        }
        int inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIDE * 2) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }
        Matrix matrix = new Matrix();
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        int degrees = ImageUtils.readPictureDegree(file.getPath());
        if (degrees != 0) {
            matrix.postRotate(degrees);
        }
        if (!matrix.isIdentity()) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        File dir = new File(context.getCacheDir(), "compress");
        dir.mkdirs();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        File out = new File(dir, System.currentTimeMillis() + "_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(out);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos)) {
                return file;
            }
            return out;
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Size of a file, or of everything in a directory, in the given unit.
     *
     * @param sizeType SIZETYPE_B (1), SIZETYPE_KB (2), SIZETYPE_MB (3) or SIZETYPE_GB (4)
     */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = filePath == null ? 0 : sizeOf(new File(filePath));
        switch (sizeType) {
            case SIZETYPE_KB:
                return size / 1024d;
            case SIZETYPE_MB:
                return size / (1024d * 1024d);
            case SIZETYPE_GB:
                return size / (1024d * 1024d * 1024d);
            default:
                return size;
        }
    }

    private static long sizeOf(File file) {
        if (file.isDirectory()) {
            long size = 0;
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    size += sizeOf(child);
                }
            }
            return size;
        }
        return file.length();
    }
}
