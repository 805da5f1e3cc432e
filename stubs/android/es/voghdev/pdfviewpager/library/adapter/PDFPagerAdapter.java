// Small stand-in for PdfViewPager (es.voghdev.pdfviewpager), written from this app's calls; not the library's code.
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.talvano.hcm.R;

import es.voghdev.pdfviewpager.library.subscaleview.ImageSource;
import es.voghdev.pdfviewpager.library.subscaleview.SubsamplingScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A ViewPager adapter showing one page of a PDF per item, rendered with the platform PdfRenderer.
 * pdfPath is a file path, a content:// or file:// URI, or the name of a file in the app's assets.
 */
public class PDFPagerAdapter extends PagerAdapter {

    private static final String TAG = "PDFPagerAdapter";
    /** Rendered bitmaps are this many times the page size in PDF points (1/72 inch). */
    private static final float DEFAULT_QUALITY = 2.0f;

    protected Context context;
    protected String pdfPath;
    protected PdfRenderer renderer;
    protected LayoutInflater inflater;
    protected float renderQuality;
    protected BitmapContainer bitmapContainer;
    protected PdfErrorHandler errorHandler;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        this.pdfPath = pdfPath;
        this.renderQuality = DEFAULT_QUALITY;
        this.errorHandler = t -> Log.e(TAG, "Cannot open PDF " + this.pdfPath, t);
        init();
    }

    /** Opens the PDF and sets up the inflater and the bitmaps; errors go to errorHandler. */
    protected void init() {
        try {
            renderer = new PdfRenderer(getSeekableFileDescriptor(pdfPath));
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bitmapContainer = new SimpleBitmapPool(extractPdfParamsFromFirstPage(renderer, renderQuality));
        } catch (IOException | RuntimeException e) {
            errorHandler.onPdfError(e);
        }
    }

    /**
     * A seekable descriptor for path, as PdfRenderer needs. An asset is copied to the cache folder
     * first, since a (possibly compressed) asset stream cannot seek.
     */
    protected ParcelFileDescriptor getSeekableFileDescriptor(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("No PDF path");
        }
        Uri uri = Uri.parse(path);
        if ("content".equals(uri.getScheme()) || "file".equals(uri.getScheme())) {
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            if (pfd == null) {
                throw new IOException("Cannot open " + path);
            }
            return pfd;
        }
        File file = new File(path);
        if (!file.isAbsolute()) {
            file = copyAssetToCache(path);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private File copyAssetToCache(String assetName) throws IOException {
        File out = new File(context.getCacheDir(), new File(assetName).getName());
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
        return out;
    }

    /** Bitmap size from the first page's size times quality, in ARGB_8888. */
    protected PdfRendererParams extractPdfParamsFromFirstPage(PdfRenderer renderer, float quality) {
        PdfRenderer.Page page = getPDFPage(renderer, 0);
        try {
            int width = Math.max(1, (int) (page.getWidth() * quality));
            int height = Math.max(1, (int) (page.getHeight() * quality));
            return new PdfRendererParams(width, height, Bitmap.Config.ARGB_8888);
        } finally {
            page.close();
        }
    }

    /** Opens page position; the caller closes it. */
    protected PdfRenderer.Page getPDFPage(PdfRenderer renderer, int position) {
        return renderer.openPage(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View layout = inflater.inflate(R.layout.view_pdf_page, container, false);
        SubsamplingScaleImageView image = layout.findViewById(R.id.subsamplingImageView);
        Bitmap bitmap = bitmapContainer.get(position);
        bitmap.eraseColor(Color.WHITE);
        PdfRenderer.Page page = getPDFPage(renderer, position);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        image.setImage(ImageSource.bitmap(bitmap));
        container.addView(layout, 0);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return renderer != null ? renderer.getPageCount() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Frees the bitmaps and closes the PDF. */
    public void close() {
        if (bitmapContainer != null) {
            bitmapContainer.clear();
        }
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }
}
