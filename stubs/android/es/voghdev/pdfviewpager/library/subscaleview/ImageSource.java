// Small stand-in for PdfViewPager (es.voghdev.pdfviewpager), written from this app's calls; not the library's code.
package es.voghdev.pdfviewpager.library.subscaleview;

import android.graphics.Bitmap;

/**
 * What a SubsamplingScaleImageView shows: here, a bitmap already in memory.
 */
public final class ImageSource {

    private final Bitmap bitmap;

    private ImageSource(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static ImageSource bitmap(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException("Bitmap must not be null");
        }
        return new ImageSource(bitmap);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
