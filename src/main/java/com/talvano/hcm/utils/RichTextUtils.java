/*
 * Renders an HTML string into a TextView with tappable links and loaded images. HtmlCompat calls
 * the ImageGetter once per img tag. Each call returns an empty UrlDrawable at once and starts a
 * Glide load. When the bitmap arrives, it is scaled down to the text area's width if it is wider,
 * stored in that placeholder with bounds set, and the text is set again so the layout measures the
 * new size.
 */
package com.talvano.hcm.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Shows HTML in a TextView, images included: each &lt;img&gt; starts as an empty placeholder that
 * Glide fills once the picture has loaded (scaled down to the view's width), then the text is
 * laid out again.
 */
public class RichTextUtils {

    public static void showRichHtmlWithImageContent(final TextView textView, String html) {
        // LinkMovementMethod makes link spans respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Null HTML is shown as empty text.
        textView.setText(HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY,
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        final UrlDrawable drawable = new UrlDrawable();
                        Glide.with(textView.getContext()).asBitmap().load(source)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource,
                                                                @Nullable Transition<? super Bitmap> transition) {
                                        // The width inside the padding. It is 0 or less before the
                                        // view is laid out, and the picture then keeps its own
                                        // size.
                                        int maxWidth = textView.getWidth() - textView.getPaddingLeft()
                                                - textView.getPaddingRight();
                                        int width = resource.getWidth();
                                        int height = resource.getHeight();
                                        if (maxWidth > 0 && width > maxWidth) {
                                            // Keeps the aspect ratio with integer math,
                                            // multiplying first. Example: a 1200x800 picture with
                                            // 600 px available gives height 800*600/1200 = 400 and
                                            // width 600.
                                            height = height * maxWidth / width;
                                            width = maxWidth;
                                        }
                                        drawable.image = new BitmapDrawable(textView.getResources(), resource);
                                        drawable.image.setBounds(0, 0, width, height);
                                        // The placeholder's bounds are the space the text layout
                                        // reserves, so they match the image's bounds.
                                        drawable.setBounds(0, 0, width, height);
                                        // Setting the same text again makes the TextView lay out
                                        // anew with the placeholder's new size.
                                        textView.setText(textView.getText());
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }
                                });
                        return drawable;
                    }
                }, null));
    }

    /** Placeholder span drawable; draws the loaded image once there is one. */
    private static class UrlDrawable extends BitmapDrawable {
        /**
         * Null until Glide delivers the bitmap. Until then draw paints nothing.
         */
        private Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }
    }
}
