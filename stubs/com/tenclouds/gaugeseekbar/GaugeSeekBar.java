/*
 * Replacement for com.tenclouds.gaugeseekbar.GaugeSeekBar (not served here): a round seek bar
 * whose progress 0..1 runs clockwise over a 270 degree arc that opens at the bottom. A touch
 * sets the progress and calls progressChangedCallback; setProgress from code does not.
 */
package com.tenclouds.gaugeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class GaugeSeekBar extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;

    private float progress;
    private Function1<Float, Unit> progressChangedCallback;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public GaugeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public Function1<Float, Unit> getProgressChangedCallback() {
        return progressChangedCallback;
    }

    public void setProgressChangedCallback(Function1<Float, Unit> progressChangedCallback) {
        this.progressChangedCallback = progressChangedCallback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.GRAY);
        canvas.drawArc(bounds, START_ANGLE, SWEEP, false, paint);
        paint.setColor(Color.rgb(255, 152, 0));
        canvas.drawArc(bounds, START_ANGLE, SWEEP * progress, false, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Angle of the touch from the centre, measured clockwise from the arc's start.
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        double fromStart = (angle - START_ANGLE + 720) % 360;
        if (fromStart > SWEEP) {
            // In the gap at the bottom: snap to the nearer end.
            fromStart = fromStart - SWEEP < (360 - SWEEP) / 2 ? SWEEP : 0;
        }
        setProgress((float) (fromStart / SWEEP));
        if (progressChangedCallback != null) {
            progressChangedCallback.invoke(progress);
        }
        return true;
    }
}
