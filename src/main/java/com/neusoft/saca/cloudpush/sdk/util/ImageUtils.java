package com.neusoft.saca.cloudpush.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import com.neusoft.saca.cloudpush.sdk.log.CPLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具: scaled decoding of local images and saving of video thumbnails.
 */
public class ImageUtils {

    private static final String TAG = "ImageUtils";

    /**
     * Decodes the image at path, sub-sampled to about width x height and turned upright by its
     * EXIF orientation.
     *
     * @return the bitmap, or null when the file is no image
     */
    public static Bitmap decodeScaleImage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int degree = readPictureDegree(path);
        if (degree != 0) {
            bitmap = rotateBitmap(bitmap, degree);
        }
        return bitmap;
    }

    /**
     * A thumbnail of exactly width x height, cut from the middle of the scaled image.
     *
     * @return the thumbnail, or null when the file is no image
     */
    public static Bitmap decodeThumbnailScaleImage(String path, int width, int height) {
        Bitmap bitmap = decodeScaleImage(path, width, height);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * @return the rotation (0, 90, 180 or 270) that the image's EXIF orientation asks for
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Saves a width x height thumbnail of bitmap as a PNG file at path.
     *
     * @return true when the file was written
     */
    public static boolean saveVideoThumb(Bitmap bitmap, String path, int width, int height) {
        Bitmap thumb = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            CPLog.e(TAG, "save video thumb error: " + path, e);
            return false;
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);
    }
}
