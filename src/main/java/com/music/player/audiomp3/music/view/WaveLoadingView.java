/*
 * Draws a round gauge whose water level follows a 0 to 100 progress value, with a moving sine wave
 * on its surface. startAnimation sweeps a phase angle through one full turn every 1.5 s and
 * redraws on each frame, so the wave slides sideways. onDraw clips to the circle, fills the
 * background and the water, then restores the clip to stroke a ring and write the three titles.
 * onDetachedFromWindow stops the animator and clears it, so a later startAnimation builds a new
 * one.
 */
package com.music.player.audiomp3.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A circle filled with moving water up to a level of 0 to 100, with a title at the top, centre and
 * bottom.
 */
public class WaveLoadingView extends View {

    /**
     * One Paint serves every shape and text, so each drawing step in onDraw sets the style, colour
     * and size it needs rather than relying on an earlier step.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both paths are fields that onDraw resets and rebuilds, so no path is allocated on each
     * frame.
     */
    private final Path circle = new Path();
    private final Path wave = new Path();
    private ValueAnimator animator;
    /**
     * Angle in radians from 0 to 2π, written by the animator and read by onDraw to shift the wave.
     */
    private float phase;
    private int progressValue;
    private String topTitle = "";
    private String centerTitle = "";
    private String bottomTitle = "";

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts moving the wave; it runs until the view is detached.
     */
    public void startAnimation() {
        // A second call while the animator exists does nothing, so only one animator ever drives
        // the phase.
        if (animator != null) {
            return;
        }
        // One cycle covers a full period of the sine, so the jump from 2π back to 0 on repeat
        // draws the same wave and shows no seam.
        animator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void setProgressValue(int progressValue) {
        // Values outside the range are clamped: 150 becomes 100 and -5 becomes 0.
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
        invalidate();
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Setting the field to null lets startAnimation start again after the view is attached
        // again.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The 4 px inset leaves room for the ring's 4 px stroke. For example, a 200 x 300 view
        // gives a radius of 96 and a centre at (100, 150).
        float radius = Math.min(w, h) / 2f - 4;
        float cx = w / 2f;
        float cy = h / 2f;

        canvas.save();
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(circle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0xE3, 0xF2, 0xFD));
        canvas.drawCircle(cx, cy, radius, paint);
        // The surface's y runs from the bottom of the circle at 0 to the top at 100. With cy 150,
        // radius 96 and progress 25, it is 150 + 96 - 48 = 198.
        float level = cy + radius - 2 * radius * progressValue / 100f;
        float amplitude = radius * 0.06f;
        wave.reset();
        // The outline starts at the bottom left, traces the surface left to right in 4 px steps,
        // then drops to the bottom right and closes, so the fill covers everything below the
        // surface.
        wave.moveTo(cx - radius, cy + radius);
        for (float x = cx - radius; x <= cx + radius; x += 4) {
            // (x - cx) / radius runs from -1 to 1, so the diameter holds two full sine periods
            // that the phase shifts.
            wave.lineTo(x, level + amplitude * (float) Math.sin(phase + 2 * Math.PI * (x - cx) / radius));
        }
        wave.lineTo(cx + radius, cy + radius);
        wave.close();
        paint.setColor(Color.rgb(0x64, 0xB5, 0xF6));
        canvas.drawPath(wave, paint);
        // Restoring removes the clip, so the ring drawn next is not cut in half at the edge.
        canvas.restore();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x21, 0x21, 0x21));
        paint.setTextAlign(Paint.Align.CENTER);
        // Text sizes scale with the radius: with radius 96, the top and bottom titles are 15.36 px
        // and the centre title is 19.2 px.
        paint.setTextSize(radius * 0.16f);
        canvas.drawText(topTitle, cx, cy - radius * 0.45f, paint);
        canvas.drawText(bottomTitle, cx, cy + radius * 0.55f, paint);
        paint.setTextSize(radius * 0.2f);
        // A long song title is cut to the width of the circle.
        int count = paint.breakText(centerTitle, true, radius * 1.8f, null);
        // The baseline sits a third of the text size below the centre, so the text looks about
        // vertically centred.
        canvas.drawText(centerTitle, 0, count, cx, cy + paint.getTextSize() / 3, paint);
    }
}
