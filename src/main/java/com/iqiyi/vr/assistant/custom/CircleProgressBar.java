/*
 * Draws a clamped integer progress on one square ring: a full grey track, then a teal arc from the
 * top that covers progress percent of the circle, with the value as centred text. setProgress
 * clamps the value and calls invalidate, and onDraw works out the ring bounds from the current
 * size on every frame.
 */
package com.iqiyi.vr.assistant.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a progress of 0 to 100 as a ring filling clockwise from the top, with the percentage in
 * its middle.
 */
public class CircleProgressBar extends View {
    private static final int MAX = 100;
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        textPaint.setColor(0xff00caa7);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        // The square with side min(width, height) is centred and then inset by half the stroke so
        // the stroke stays inside; for 200x100 with a 6 px stroke the oval is 53,3 to 147,97.
        oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
                (getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
        ringPaint.setColor(0xffdddddd);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(0xff00caa7);
        // -90 starts at twelve o'clock; progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);
        // Shifting the baseline by half of ascent (negative) plus descent centres the glyphs
        // vertically.
        float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
