package com.iqiyi.vr.assistant.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.iqiyi.vr.assistant.R;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 1, with a marker dot on
 * the ring at the marker progress. Values above 1 wrap round (2.25 shows as 0.25), so animating
 * "progress" to a large value keeps the ring turning.
 */
public class ConnectingProgressBar extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private final float strokeWidth;
    private float progress;
    private float markerProgress;

    public ConnectingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setColor(getResources().getColor(R.color.controller_ring));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(getResources().getColor(R.color.controller_progress));
        markerPaint.setColor(getResources().getColor(R.color.controller_marker));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = wrap(progress);
        invalidate();
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = wrap(markerProgress);
        invalidate();
    }

    /** Keeps 1 as a full ring; above it only the fraction counts. */
    private static float wrap(float value) {
        return value > 1 ? value % 1 : value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(ringBounds, ringPaint);
        canvas.drawArc(ringBounds, -90, progress * 360, false, progressPaint);
        double angle = 2 * Math.PI * markerProgress - Math.PI / 2;
        canvas.drawCircle(cx + radius * (float) Math.cos(angle),
                cy + radius * (float) Math.sin(angle), strokeWidth, markerPaint);
    }
}
