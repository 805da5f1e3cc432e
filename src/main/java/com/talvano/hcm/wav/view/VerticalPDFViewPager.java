/*
 * Shows a PDF as a vertically scrolling list, with each page drawn into a bitmap inside a zoomable
 * image view in a RecyclerView row. A subclass of the library pager adapter opens the PdfRenderer
 * and provides a factory for bitmaps of one fixed size. A RecyclerView adapter wraps it and asks
 * it for the page count, the renderer and new bitmaps. Each view holder keeps the bitmap it was
 * created with. Binding redraws that bitmap with the page at the bound position: on the calling
 * thread for the first bind, and on one background thread after that.
 */
package com.talvano.hcm.wav.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvano.hcm.R;

import es.voghdev.pdfviewpager.library.adapter.BitmapContainer;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.adapter.PdfRendererParams;
import es.voghdev.pdfviewpager.library.adapter.SimpleBitmapPool;
import es.voghdev.pdfviewpager.library.subscaleview.ImageSource;
import es.voghdev.pdfviewpager.library.subscaleview.SubsamplingScaleImageView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class VerticalPDFViewPager extends RecyclerView {

    protected Context context;

    /**
     * The context field is assigned before init runs because initAdapter reads it.
     */
    public VerticalPDFViewPager(Context context, String pdfPath) {
        super(context);
        this.context = context;
        init(pdfPath);
    }

    public VerticalPDFViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs);
    }

    protected void init(String pdfPath) {
        initAdapter(context, pdfPath);
    }

    /**
     * In the layout editor only a placeholder background is shown. Outside it, an adapter is set
     * only when the assetFileName attribute is present and non-empty; otherwise the view has no
     * adapter.
     */
    protected void init(AttributeSet attrs) {
        if (isInEditMode()) {
            setBackgroundResource(R.drawable.flaticon_pdf_dummy);
            return;
        }
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PDFViewPager);
            String assetFileName = array.getString(R.styleable.PDFViewPager_assetFileName);
            if (assetFileName != null && assetFileName.length() > 0) {
                initAdapter(context, assetFileName);
            }
            array.recycle();
        }
    }

    /**
     * The vertical LinearLayoutManager stacks the pages top to bottom, one row per page.
     */
    protected void initAdapter(Context context, String pdfPath) {
        XPDFPagerAdapter adapter = new XPDFPagerAdapter(context, pdfPath);
        PDFAdapter pdfAdapter = new PDFAdapter(adapter, context);
        setAdapter(pdfAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        setLayoutManager(manager);
    }


    /**
     * Overrides the library's init so that it also builds bitmapSupplier. Every call to the
     * supplier creates a new bitmap with the same width, height and config, taken from the
     * renderer parameters.
     */
    static class XPDFPagerAdapter extends PDFPagerAdapter {

        Supplier<Bitmap> bitmapSupplier;

        public XPDFPagerAdapter(Context context, String pdfPath) {
            super(context, pdfPath);
        }

        @Override
        protected void init() {
            // If an IOException is thrown, the error handler is told, and every field that would
            // have been set after the failing step stays unassigned, bitmapSupplier included.
            try {
                renderer = new PdfRenderer(getSeekableFileDescriptor(pdfPath));
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                PdfRendererParams rendererParams = extractPdfParamsFromFirstPage(renderer, renderQuality);
                bitmapSupplier = () -> Bitmap.createBitmap(rendererParams.getWidth(), rendererParams.getHeight(), rendererParams.getConfig());
                bitmapContainer = new SimpleBitmapPool(rendererParams);
            } catch (IOException e) {
                errorHandler.onPdfError(e);
            }
        }

        public BitmapContainer getBitmapContainer() {
            return bitmapContainer;
        }

        /**
         * Pager-style page creation: a new bitmap is attached to the image view and then filled.
         * The page is closed right after rendering because PdfRenderer allows only one open page
         * at a time.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View layout = inflater.inflate(R.layout.view_pdf_page, null, false);

            SubsamplingScaleImageView image = layout.findViewById(R.id.subsamplingImageView);
            Bitmap bitmap = bitmapSupplier.get();
            PdfRenderer.Page pdfPage = getPDFPage(renderer, position);
            image.setImage(ImageSource.bitmap(bitmap));
            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
            pdfPage.close();

            container.addView(layout);

            return layout;
        }

        @Override
        public PdfRenderer.Page getPDFPage(PdfRenderer renderer, int position) {
            return renderer.openPage(position);
        }

        public PdfRenderer getRenderer() {
            return renderer;
        }
    }



    static class PDFAdapter extends RecyclerView.Adapter<PDFViewHolder> {
        protected LayoutInflater inflater;
        Context context;
        XPDFPagerAdapter adapter;

        /**
         * With a single thread, queued renders run one after another in the order they were bound.
         */
        ExecutorService executorService = Executors.newFixedThreadPool(1);

        /**
         * Only the very first bind for the adapter's whole life renders synchronously, whichever
         * position it is.
         */
        boolean first = true;


        PDFAdapter(XPDFPagerAdapter adapter,Context context) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.adapter = adapter;
        }


        /**
         * Each holder gets its own bitmap, so the number of bitmaps equals the number of holders
         * created, not the number of pages.
         */
        @Override
        public PDFViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layout = inflater.inflate(R.layout.view_pdf_page, parent, false);

            SubsamplingScaleImageView image = layout.findViewById(R.id.subsamplingImageView);
            Bitmap bitmap = adapter.bitmapSupplier.get();
            image.setImage(ImageSource.bitmap(bitmap));

            return new PDFViewHolder(layout,bitmap);
        }

        @Override
        public void onBindViewHolder(PDFViewHolder holder, final int position) {
            final Bitmap bitmap = holder.bitmap;
            // Clearing here stops a recycled holder from showing its previous page while the new
            // one renders.
            bitmap.eraseColor(Color.TRANSPARENT);
            // the first page is rendered synchronously, the rest on a background thread
            if (first) {
                first = false;
                PdfRenderer.Page pdfPage = adapter.getPDFPage(adapter.getRenderer(), position);
                pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                pdfPage.close();
            }else {
                final View image = holder.itemView.findViewById(R.id.subsamplingImageView);
                executorService.execute(() -> {
                    try {
                        // Example: a holder bound to page 3 and then rebound to page 7 queues two
                        // tasks on the same bitmap. They run in order, so page 7 is the one left
                        // on screen.
                        synchronized (bitmap) {
                            bitmap.eraseColor(Color.TRANSPARENT);
                            PdfRenderer.Page pdfPage = adapter.getPDFPage(adapter.getRenderer(), position);
                            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                            pdfPage.close();
                        }
                        // The view drew the erased bitmap at bind; it draws the page once told.
                        image.postInvalidate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                });
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the pager adapter's page count.
            return adapter.getCount();
        }




    }

    /**
     * Holds the bitmap for this row, which is reused for every page the row is bound to.
     */
    static class PDFViewHolder extends RecyclerView.ViewHolder {

        Bitmap bitmap;

        public PDFViewHolder(View itemView, Bitmap bitmap) {
            super(itemView);
            this.bitmap = bitmap;
        }
    }
}
