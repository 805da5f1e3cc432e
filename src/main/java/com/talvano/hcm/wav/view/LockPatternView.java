/*
 * Turns touches over a 3x3 grid into an ordered list of cells and draws it. onTouchEvent feeds
 * each touch point, historical ones included, to handleMove, which hit-tests it with hitCell and
 * appends new cells through addCell. mPattern and mSelected always change together, so a cell is
 * added at most once and a pattern holds at most nine cells. onDraw reads the same state plus
 * mDisplayMode and the last touch point. setPattern and clearPattern replace that state from
 * outside without calling the listener.
 */
package com.talvano.hcm.wav.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pattern view. A finger drawn over the grid selects cells; lifting it ends the pattern
 * and reports it through OnPatternListener.onPatternDetected.
 */
public class LockPatternView extends View {

    /** One cell of the 3x3 grid; instances are shared, so cells compare by identity. */
    public static class Cell {
        /**
         * Filled once in the static block below; of() only indexes into it, so row and column must
         * each be 0 to 2 or the array access throws.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    CELLS[i][j] = new Cell(i, j);
                }
            }
        }

        final int row, column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /** Correct: normal colour; Animate: the set pattern is replayed cell by cell; Wrong: red. */
    public enum DisplayMode {
        Correct, Animate, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();
        void onPatternCleared();
        void onPatternCellAdded(List<Cell> pattern);
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Length of one replay step in onDraw; redraws are requested every quarter step (150 ms), so a
     * new cell shows up within that delay.
     */
    private static final int ANIMATE_STEP_MS = 600;

    /**
     * Cells in the order they were chosen; mSelected mirrors the same cells by row and column for
     * constant-time lookup.
     */
    private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
    private final boolean[][] mSelected = new boolean[3][3];
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private OnPatternListener mListener;
    private boolean mInProgress = false;
    private boolean mTactileFeedback = true;
    /**
     * Last touch point, used by onDraw to run the path on from the last cell to the finger while a
     * gesture is in progress.
     */
    private float mTouchX = -1, mTouchY = -1;
    /**
     * elapsedRealtime when Animate was last set; onDraw counts replay steps from it.
     */
    private long mAnimateStart;

    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(2 * density);
        mDotPaint.setStyle(Paint.Style.FILL);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeWidth(4 * density);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        setClickable(true);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        mListener = listener;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        mTactileFeedback = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        mDisplayMode = mode;
        if (mode == DisplayMode.Animate) {
            mAnimateStart = SystemClock.elapsedRealtime();
        }
        invalidate();
    }

    /** Shows the given pattern in the given mode (e.g. Animate to demonstrate a gesture). */
    public void setPattern(DisplayMode mode, List<Cell> pattern) {
        // Clears the previous cells first so the given list becomes the whole pattern; no listener
        // is told about the change.
        resetPattern();
        for (Cell cell : pattern) {
            mPattern.add(cell);
            mSelected[cell.row][cell.column] = true;
        }
        setDisplayMode(mode);
    }

    public void clearPattern() {
        resetPattern();
        // Unlike setPattern, this always drops back to Correct, so a Wrong or Animate display does
        // not linger over an empty grid.
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    private void resetPattern() {
        mPattern.clear();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                mSelected[i][j] = false;
            }
        }
        mInProgress = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Squares the view to its smaller side; if one side measured as 0, the larger one is used
        // instead, so the view does not collapse to nothing.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    // Cell centres split the view's width and height (less padding) into thirds.
    private float centerX(int column) {
        // Example: width 300 with no padding gives centres at 50, 150 and 250.
        return getPaddingLeft() + (column + 0.5f) * (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float centerY(int row) {
        return getPaddingTop() + (row + 0.5f) * (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float radius() {
        // Circle radius is 60% of half a cell: in a 300 px view with no padding the first centre
        // is 50 px in, so r = 30.
        return Math.min(centerX(0) - getPaddingLeft(), centerY(0) - getPaddingTop()) * 0.6f;
    }

    /** The cell whose circle contains (x, y), or null. */
    private Cell hitCell(float x, float y) {
        float r = radius();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float dx = x - centerX(j), dy = y - centerY(i);
                // Compares squared distances and needs no square root; at 60% of half a cell the
                // circles never overlap, so at most one cell matches.
                if (dx * dx + dy * dy <= r * r) {
                    return Cell.of(i, j);
                }
            }
        }
        return null;
    }

    private void addCell(Cell cell) {
        if (!mPattern.isEmpty()) {
            // A straight move over a middle cell (e.g. corner to corner) selects that cell too.
            Cell last = mPattern.get(mPattern.size() - 1);
            int dr = cell.row - last.row, dc = cell.column - last.column;
            // Only even steps of two rows and/or two columns qualify: (0,0)->(2,2) adds (1,1) and
            // (0,0)->(0,2) adds (0,1), while (0,0)->(2,1) adds nothing. Because -2 % 2 is 0, moves
            // in either direction count.
            if (dr % 2 == 0 && dc % 2 == 0 && (Math.abs(dr) == 2 || Math.abs(dc) == 2)) {
                Cell middle = Cell.of(last.row + dr / 2, last.column + dc / 2);
                // The middle cell goes in before the target, so the list keeps the drawn order; a
                // middle cell that is already chosen is passed over.
                if (!mSelected[middle.row][middle.column]) {
                    mSelected[middle.row][middle.column] = true;
                    mPattern.add(middle);
                }
            }
        }
        mSelected[cell.row][cell.column] = true;
        mPattern.add(cell);
        if (mTactileFeedback) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (mListener != null) {
            // Each callback gets a fresh copy, so listeners can keep it while the view goes on
            // changing mPattern.
            mListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
        }
    }

    private void handleMove(float x, float y) {
        Cell cell = hitCell(x, y);
        // Points over no cell, or over a cell already chosen, only move the trailing line.
        if (cell != null && !mSelected[cell.row][cell.column]) {
            // onPatternStart fires on the first cell hit, not on ACTION_DOWN, so a touch that
            // never reaches a cell starts no pattern.
            if (!mInProgress) {
                mInProgress = true;
                mDisplayMode = DisplayMode.Correct;
                if (mListener != null) {
                    mListener.onPatternStart();
                }
            }
            addCell(cell);
        }
        mTouchX = x;
        mTouchY = y;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // onPatternCleared is sent here only when an earlier pattern was on screen.
                boolean hadPattern = !mPattern.isEmpty();
                resetPattern();
                mDisplayMode = DisplayMode.Correct;
                if (hadPattern && mListener != null) {
                    mListener.onPatternCleared();
                }
                handleMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                // Batched historical points are replayed in order, so a fast swipe does not skip
                // cells lying between two events.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    handleMove(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                handleMove(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // The pattern stays on screen after lifting until the next touch; if no cell was
                // hit, nothing is reported.
                if (!mPattern.isEmpty()) {
                    mInProgress = false;
                    invalidate();
                    if (mListener != null) {
                        mListener.onPatternDetected(new ArrayList<Cell>(mPattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Unlike ACTION_DOWN, cancel tells the listener the pattern was cleared even when
                // no cell had been chosen.
                resetPattern();
                invalidate();
                if (mListener != null) {
                    mListener.onPatternCleared();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int shown = mPattern.size();
        if (mDisplayMode == DisplayMode.Animate && shown > 0) {
            // Replays the pattern three times: one more cell every step, then a pause with all
            // cells shown; afterwards the whole pattern stays.
            long steps = (SystemClock.elapsedRealtime() - mAnimateStart) / ANIMATE_STEP_MS;
            // Example with 4 cells: each cycle is 6 steps, showing 1, 2, 3 and 4 cells and then 4
            // twice more. After 18 steps (10.8 s) this test fails and redraw requests stop.
            if (steps < 3L * (shown + 2)) {
                shown = (int) Math.min(shown, steps % (shown + 2) + 1);
                // Keeps redrawing while the replay runs, since nothing else invalidates the view
                // during it.
                postInvalidateDelayed(ANIMATE_STEP_MS / 4);
            }
        }
        int color = mDisplayMode == DisplayMode.Wrong ? Color.rgb(0xE5, 0x39, 0x35) : Color.rgb(0x1E, 0x88, 0xE5);
        mCirclePaint.setColor(Color.rgb(0xB0, 0xB0, 0xB0));
        float r = radius();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                canvas.drawCircle(centerX(j), centerY(i), r, mCirclePaint);
            }
        }
        mPath.reset();
        mCirclePaint.setColor(color);
        mDotPaint.setColor(color);
        mPathPaint.setColor(color);
        // Set after setColor, which also sets alpha, so the line is drawn partly transparent over
        // the dots.
        mPathPaint.setAlpha(160);
        for (int k = 0; k < shown; k++) {
            Cell cell = mPattern.get(k);
            float cx = centerX(cell.column), cy = centerY(cell.row);
            canvas.drawCircle(cx, cy, r, mCirclePaint);
            canvas.drawCircle(cx, cy, r / 3, mDotPaint);
            if (k == 0) {
                mPath.moveTo(cx, cy);
            } else {
                mPath.lineTo(cx, cy);
            }
        }
        // The path runs on to the finger only while a gesture is active; mInProgress is false
        // after ACTION_UP or setPattern, so the path then ends at the last shown cell.
        if (mInProgress && shown > 0) {
            mPath.lineTo(mTouchX, mTouchY);
        }
        canvas.drawPath(mPath, mPathPaint);
    }
}
