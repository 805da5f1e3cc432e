// Small stand-in for PdfViewPager (es.voghdev.pdfviewpager), written from this app's calls; not the library's code.
package es.voghdev.pdfviewpager.library.adapter;

import android.graphics.Bitmap;

/**
 * A few bitmaps of one size, reused by page: page n gets bitmap n % POOL_SIZE, so a page and its
 * neighbours (the pages a ViewPager keeps) never share one.
 */
public class SimpleBitmapPool implements BitmapContainer {

    private static final int POOL_SIZE = 3;

    private final PdfRendererParams params;
    private final Bitmap[] bitmaps = new Bitmap[POOL_SIZE];

    public SimpleBitmapPool(PdfRendererParams params) {
        this.params = params;
    }

    @Override
    public Bitmap get(int position) {
        int index = position % POOL_SIZE;
        Bitmap bitmap = bitmaps[index];
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(params.getWidth(), params.getHeight(), params.getConfig());
            bitmaps[index] = bitmap;
        }
        return bitmap;
    }

    @Override
    public void clear() {
        for (int i = 0; i < POOL_SIZE; i++) {
            if (bitmaps[i] != null) {
                bitmaps[i].recycle();
                bitmaps[i] = null;
            }
        }
    }
}
