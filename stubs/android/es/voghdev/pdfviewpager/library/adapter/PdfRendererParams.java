// Small stand-in for PdfViewPager (es.voghdev.pdfviewpager), written from this app's calls; not the library's code.
package es.voghdev.pdfviewpager.library.adapter;

import android.graphics.Bitmap;

/**
 * Size and pixel format of the bitmaps pages are rendered into.
 */
public class PdfRendererParams {

    private final int width;
    private final int height;
    private final Bitmap.Config config;

    public PdfRendererParams(int width, int height, Bitmap.Config config) {
        this.width = width;
        this.height = height;
        this.config = config;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap.Config getConfig() {
        return config;
    }
}
