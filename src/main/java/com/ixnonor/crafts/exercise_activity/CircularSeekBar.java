/*
 * A custom View that draws a ring meter: a grey track circle with a green arc over it for the
 * progress fraction. Each setter stores its value and invalidates, so onDraw redraws from the
 * current max and progress.
 */
package com.ixnonor.crafts.exercise_activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The exercise ring: a grey circle with an arc for progress out of max (both in seconds). */
public class CircularSeekBar extends View {

    /**
     * Both paints share a 10dp stroke set in the constructor; onDraw reads the track's width to
     * inset the ring.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int max = 100;
    private long progress;

    public CircularSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 10 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xFFE0E0E0);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFF2E7D32);
    }

    public int getMax() {
        return max;
    }

    public long getProgress() {
        return progress;
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = trackPaint.getStrokeWidth() / 2;
        // Insetting by half the stroke keeps the ring's outer edge inside the view instead of
        // clipped.
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, trackPaint);
        if (max > 0) {
            // The arc starts at -90° (twelve o'clock) and sweeps clockwise; max 60 with progress
            // 15 gives 90°, and progress above max is clamped to a full ring. A max of 0 or less
            // draws only the track.
            canvas.drawArc(bounds, -90, 360f * Math.min(progress, max) / max, false, progressPaint);
        }
    }
}
