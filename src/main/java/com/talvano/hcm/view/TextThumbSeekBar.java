/*
 * Draws the bar as usual, then paints the current percentage centered on the thumb, or on the view
 * center when there is no thumb. onTouchEvent refuses all touches, so progress changes only
 * through code.
 */
package com.talvano.hcm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar that writes its progress ("42%") on the thumb. It shows progress only: touches don't
 * move it.
 */
public class TextThumbSeekBar extends AppCompatSeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextThumbSeekBar(Context context) {
        this(context, null);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer percent: progress 37 of max 80 gives 3700/80 = 46, shown as "46%"; a max of 0
        // shows "0%".
        String text = (getMax() > 0 ? getProgress() * 100 / getMax() : 0) + "%";
        float x;
        float y;
        if (getThumb() != null) {
            Rect bounds = getThumb().getBounds();
            // Thumb bounds are relative to the track, so padding left minus the thumb offset moves
            // them into view coordinates.
            x = getPaddingLeft() - getThumbOffset() + bounds.exactCenterX();
            y = getPaddingTop() + bounds.exactCenterY();
        } else {
            x = getWidth() / 2f;
            y = getHeight() / 2f;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent centers the glyphs vertically;
        // ascent -10 and descent 3 draw at y + 3.5.
        canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2, textPaint);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        // Returning false leaves the event unconsumed, so taps and drags never move the thumb.
        return false;
    }
}
