/*
 * Draws a count-down badge: a translucent dark disk, a white arc whose sweep is progress over
 * progressMax, and the seconds left in its center. Both setters invalidate the view so the next
 * frame redraws it, and setProgressMax also refills the count. The value drawn is clamped, so a
 * progress outside the range never draws a broken arc.
 */
package com.belvovik.mobileads.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The count-down over the video: a ring for the share of the time left and the seconds left in
 * it, white on a dark disk so that it reads on any picture.
 */
public class CircleProgress extends View {
    private final Paint diskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    public int progressMax;
    // seconds left
    public int progress;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Black at half alpha, so the picture shows through the disk.
        diskPaint.setColor(0x80000000);
        ringPaint.setColor(Color.WHITE);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The count-down starts full.
     */
    public void setProgressMax(int progressMax) {
        this.progressMax = progressMax;
        this.progress = progressMax;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // Clamped into 0..progressMax for both arc and text, so an overrun shows a full ring and a
        // negative value shows 0.
        int left = Math.max(0, Math.min(progress, progressMax));

        canvas.drawCircle(centerX, centerY, size / 2, diskPaint);
        ringPaint.setStrokeWidth(stroke);
        // The ring's path is inset by one stroke width; since a stroke straddles its path, half a
        // stroke of disk stays visible outside the ring.
        ringBounds.set(centerX - size / 2 + stroke, centerY - size / 2 + stroke,
                centerX + size / 2 - stroke, centerY + size / 2 - stroke);
        if (progressMax > 0) {
            // Starts at -90 degrees, the top, and sweeps clockwise: 3 of 12 seconds left sweeps
            // 360*3/12 = 90 degrees. The guard avoids dividing by a zero max.
            canvas.drawArc(ringBounds, -90, 360f * left / progressMax, false, ringPaint);
        }
        textPaint.setTextSize(size / 2.5f);
        // ascent is negative, so shifting the baseline by half of descent plus ascent centers the
        // digits vertically on centerY.
        canvas.drawText(String.valueOf(left), centerX, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
