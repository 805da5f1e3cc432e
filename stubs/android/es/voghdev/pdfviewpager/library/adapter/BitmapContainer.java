// Small stand-in for PdfViewPager (es.voghdev.pdfviewpager), written from this app's calls; not the library's code.
package es.voghdev.pdfviewpager.library.adapter;

import android.graphics.Bitmap;

/**
 * Hands out the bitmaps pages are rendered into.
 */
public interface BitmapContainer {

    /** A bitmap for the page at position; it may be one handed out before for another page. */
    Bitmap get(int position);

    /** Frees every bitmap held. */
    void clear();
}
