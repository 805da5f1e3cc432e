/*
 * Encodes a text into a 500-pixel square QR bitmap, writes it as a PNG file and reports the result
 * through a callback. saveQRCode creates the directory when needed, calls createQRCode, writes the
 * bitmap and then recycles it. Any exception inside the try is printed and leaves the result null.
 * All of this runs synchronously on the caller's thread.
 */
package com.talvano.hcm.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns a text into a QR code image (zxing) and saves it as PNG.
 */
public class StringToQRCode {

    private static final int SIZE = 500;

    public interface SaveCallback {
        /** The saved file, or null when encoding or writing failed. */
        void callback(File file);
    }

    /** Encodes the text, writes dirPath/fileName and reports the file on the calling thread. */
    public static void saveQRCode(String content, String dirPath, String fileName, SaveCallback callback) {
        // Stays null unless the PNG was fully written, so every failure reaches the callback as
        // null.
        File file = null;
        try {
            Bitmap bitmap = createQRCode(content, SIZE);
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File target = new File(dir, fileName);
            try (FileOutputStream out = new FileOutputStream(target)) {
                // compress returns false when it cannot encode; the file then exists but is not
                // reported.
                if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    file = target;
                }
            }
            // Frees the pixel memory once the PNG has been written; the bitmap must not be used
            // afterwards.
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.callback(file);
        }
    }

    private static Bitmap createQRCode(String content, int size) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text be encoded; MARGIN 1 keeps a one-module white border inside
        // the 500 pixels.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: x=3, y=2 with width 500 lands at 1003.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
