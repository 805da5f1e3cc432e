package com.talvano.hcm.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the watermark camera screens.
 */
public class ImageTools {

	/**
	 * Decodes the photo at path down-sampled (by powers of two) to about the requested size, otherwise
	 * a full camera shot could run out of memory (否则oom). The photo is shown turned by 90°, so its
	 * long side is matched against the long side requested.
	 */
	public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int shortSide = Math.min(options.outWidth, options.outHeight);
		int reqLong = Math.max(reqWidth, reqHeight);
		int reqShort = Math.min(reqWidth, reqHeight);
		int inSampleSize = 1;
		while (longSide / (inSampleSize * 2) >= reqLong && shortSide / (inSampleSize * 2) >= reqShort) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Overwrites the file at path with the bitmap as a JPEG.
	 *
	 * @return 1 when the file was written, 0 otherwise
	 */
	public static int saveBitmap(String path, Bitmap bitmap) {
		if (path == null || bitmap == null) {
			return 0;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? 1 : 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
