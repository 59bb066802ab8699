/*
 * startRippleAnimation runs an endlessly repeating 3-second animator from 0 to 1, and each of its
 * updates invalidates the layout. dispatchDraw reads the current phase and paints the circles
 * before the children, so the circles sit beneath them. stopRippleAnimation, also called on
 * detach, cancels the animator and drops it, which stops the drawing.
 */
package com.music.player.audiomp3.music.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

/**
 * A layout that draws circles growing from its centre and fading out behind its children while
 * the ripple animation runs.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLE_COUNT = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x42, 0xA5, 0xF5));
    }

    public void startRippleAnimation() {
        // An animator that is already running is kept, so repeated starts don't stack animators.
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> invalidate());
        animator.start();
    }

    public void stopRippleAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopRippleAnimation();
        super.onDetachedFromWindow();
    }

    /**
     * Drawing happens in dispatchDraw rather than onDraw because a ViewGroup skips onDraw unless
     * it is set to draw itself.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (animator != null) {
            float phase = (float) animator.getAnimatedValue();
            // The full radius is half the shorter side, so the largest circle just reaches the
            // nearest edges.
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            for (int i = 0; i < RIPPLE_COUNT; i++) {
                // Each circle is a quarter cycle behind the previous one. At phase 0.8 the
                // fractions are 0.8, 0.05, 0.3 and 0.55, and the modulo wraps the largest back to
                // a small circle.
                float fraction = (phase + i / (float) RIPPLE_COUNT) % 1f;
                // Alpha falls from 160 at the centre to 0 at full radius, so each circle fades out
                // as it grows.
                paint.setAlpha((int) (160 * (1 - fraction)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * fraction, paint);
            }
        }
        super.dispatchDraw(canvas);
    }
}
