/*
 * Draws a ring sized to the smaller inner side of the view: a full circle in the track colour,
 * then an arc in the progress colour sweeping clockwise from the top by progress/MAX of a turn.
 * The setters store the value and call postInvalidate, which may be called off the main thread, to
 * schedule the redraw.
 */
package com.velvara.nas_phone.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring showing a transfer's progress (0-100): a grey track with the done part drawn clockwise
 * from the top in the progress colour.
 */
public class RoundProgressBar extends View {
    public static final int MAX = 100;

    /**
     * Shared by both strokes; onDraw sets width and colour before each.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mRoundColor = Color.parseColor("#DDDDDD");
    private int mCricleProgressColor = Color.parseColor("#1E88E5");
    private int mProgress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /** Clamped to 0..MAX; redraws. */
    public synchronized void setProgress(int progress) {
        // Example: 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(MAX, progress));
        postInvalidate();
    }

    public void setCricleProgressColor(int color) {
        mCricleProgressColor = color;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // Zero or less before layout or with padding wider than the view; nothing is drawn.
        if (size <= 0) {
            return;
        }
        float stroke = Math.max(2f, size / 10f);
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Half the stroke is taken off so the outer edge stays inside. Example: 100 px gives
        // stroke 10 and radius 45, reaching 50 from the centre.
        float radius = size / 2f - stroke / 2f;
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(mRoundColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setColor(mCricleProgressColor);
        // -90 starts at twelve o'clock; progress 25 sweeps 90 degrees to three o'clock.
        canvas.drawArc(mOval, -90, 360f * getProgress() / MAX, false, mPaint);
    }
}
