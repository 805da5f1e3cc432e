// Small stand-in for PdfViewPager (es.voghdev.pdfviewpager), written from this app's calls; not the library's code.
package es.voghdev.pdfviewpager.library.subscaleview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a page bitmap fitted to the view's width, keeping its aspect ratio.
 */
public class SubsamplingScaleImageView extends ImageView {

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }

    public void setImage(ImageSource source) {
        setImageBitmap(source.getBitmap());
    }
}
