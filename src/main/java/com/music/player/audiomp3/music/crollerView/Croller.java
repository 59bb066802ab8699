/*
 * Draws a rotary dial and turns touches into a progress value. The progress is kept between min
 * and max, which are 1 and 20 here. The progress decides both how much of the arc is filled and
 * which way the indicator points. On touch, the finger's angle around the centre is mapped back
 * onto the arc. The result goes through setProgress, which clamps it, redraws and reports it. The
 * listener also hears when a drag starts and stops. Disabled dials are drawn at half opacity and
 * ignore touches.
 */
package com.music.player.audiomp3.music.crollerView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A rotary dial: an arc of 270 degrees, open at the bottom, that fills from min to max, a knob
 * with an indicator pointing at the progress, and a label in the opening. Touching or dragging
 * around the centre turns the dial to the angle touched.
 */
public class Croller extends View {

    /**
     * Canvas angles run clockwise from three o'clock. Starting at 135 and sweeping 270 ends at 45,
     * leaving a 90-degree gap at the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    private int min = 1;
    private int max = 20;
    private int progress = 1;
    private String label = "";
    private int labelSize = 30;
    private int indicatorColor = Color.DKGRAY;
    private int progressPrimaryColor = Color.DKGRAY;
    private int progressSecondaryColor = Color.LTGRAY;
    private int accentColor = Color.DKGRAY;
    private OnCrollerChangeListener onCrollerChangeListener;

    public Croller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the progress, kept within min and max, and reports it to the listener.
     */
    public void setProgress(int progress) {
        // For example 25 becomes 20 and 0 becomes 1. The listener hears every call, even when the
        // value is unchanged.
        this.progress = Math.max(min, Math.min(max, progress));
        invalidate();
        if (onCrollerChangeListener != null) {
            onCrollerChangeListener.onProgressChanged(this, this.progress);
        }
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /**
     * Label text size in pixels.
     */
    public void setLabelSize(int labelSize) {
        this.labelSize = labelSize;
        invalidate();
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setProgressPrimaryColor(int progressPrimaryColor) {
        this.progressPrimaryColor = progressPrimaryColor;
        invalidate();
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        invalidate();
    }

    public void setOnCrollerChangeListener(OnCrollerChangeListener onCrollerChangeListener) {
        this.onCrollerChangeListener = onCrollerChangeListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For a 200 by 300 view the radius is 85 and the stroke 10.2.
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.85f;
        float stroke = radius * 0.12f;
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setColor(progressSecondaryColor);
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, paint);
        paint.setColor(progressPrimaryColor);
        // Float arithmetic: progress 10 on 1 to 20 gives 270 * 9 / 19, about 127.9 degrees.
        float sweep = SWEEP_ANGLE * (progress - min) / (max - min);
        canvas.drawArc(arcBounds, START_ANGLE, sweep, false, paint);

        // The knob: a light disc with a ring in the accent colour.
        float knob = radius * 0.7f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xF2, 0xF2, 0xF2));
        canvas.drawCircle(cx, cy, knob, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke / 3);
        paint.setColor(accentColor);
        canvas.drawCircle(cx, cy, knob, paint);

        // The indicator points at the end of the filled arc, drawn as a line from 30% to 85% of
        // the knob radius.
        double angle = Math.toRadians(START_ANGLE + sweep);
        paint.setStrokeWidth(stroke / 2);
        paint.setColor(indicatorColor);
        canvas.drawLine(cx + (float) Math.cos(angle) * knob * 0.3f, cy + (float) Math.sin(angle) * knob * 0.3f,
                cx + (float) Math.cos(angle) * knob * 0.85f, cy + (float) Math.sin(angle) * knob * 0.85f, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits just below the circle, so the label falls in the arc's opening.
        canvas.drawText(label, cx, cy + radius + labelSize / 3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go to other views.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A pager around the dial must not take the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (onCrollerChangeListener != null) {
                    onCrollerChangeListener.onStartTrackingTouch(this);
                }
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                turnTo(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gives intercepting back to the parent once the drag ends.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (onCrollerChangeListener != null) {
                    onCrollerChangeListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void turnTo(float x, float y) {
        // atan2 gives -180 to 180 degrees; y grows downward, so angles run clockwise as in
        // drawArc.
        double degrees = Math.toDegrees(Math.atan2(y - getHeight() / 2f, x - getWidth() / 2f));
        // Angle from the start of the arc, clockwise; a touch in the opening goes to the nearer end.
        double fromStart = (degrees - START_ANGLE + 720) % 360;
        // The gap's midpoint is (270 + 360) / 2 = 315. A touch at 100 degrees gives (100 - 135 +
        // 720) % 360 = 325, above 315, so it snaps to the start. Straight down gives exactly 315
        // and snaps to the end.
        if (fromStart > SWEEP_ANGLE) {
            fromStart = fromStart > (SWEEP_ANGLE + 360) / 2 ? 0 : SWEEP_ANGLE;
        }
        // Halfway, at fromStart 135: 1 + round(0.5 * 19) = 1 + 10 = 11.
        int newProgress = min + (int) Math.round(fromStart / SWEEP_ANGLE * (max - min));
        // Skips repeated listener calls while the finger stays within one step.
        if (newProgress != progress) {
            setProgress(newProgress);
        }
    }
}
