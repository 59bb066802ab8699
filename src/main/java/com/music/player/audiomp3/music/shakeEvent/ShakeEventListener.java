package com.music.player.audiomp3.music.shakeEvent;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

/**
 * Detects a shake from the events of an accelerometer it is registered for: the acceleration less gravity must exceed MIN_FORCE
 * (m/s²) and turn back at least MIN_DIRECTION_CHANGES times, with no pause over
 * MAX_PAUSE_BETWEEN_DIRECTION_CHANGE and within MAX_TOTAL_DURATION_OF_SHAKE in all.
 */
public class ShakeEventListener implements SensorEventListener {

    public interface OnShakeListener {
        void onShake();
    }

    /**
     * The threshold, set from the shake force setting (0 to 150).
     */
    public static int MIN_FORCE = 10;

    private static final int MIN_DIRECTION_CHANGES = 3;
    private static final long MAX_PAUSE_BETWEEN_DIRECTION_CHANGE = 300;
    private static final long MAX_TOTAL_DURATION_OF_SHAKE = 1000;
    // Weight of the old value in the low-pass filter that follows gravity.
    private static final float GRAVITY_SMOOTHING = 0.8f;

    private final float[] gravity = new float[3];
    private boolean hasGravity;
    private float[] direction;
    private int directionChanges;
    private long firstMoveTime;
    private long lastMoveTime;
    private OnShakeListener onShakeListener;

    public void setOnShakeListener(OnShakeListener onShakeListener) {
        this.onShakeListener = onShakeListener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!hasGravity) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
            return;
        }
        float[] linear = new float[3];
        for (int i = 0; i < 3; i++) {
            gravity[i] = GRAVITY_SMOOTHING * gravity[i] + (1 - GRAVITY_SMOOTHING) * event.values[i];
            linear[i] = event.values[i] - gravity[i];
        }
        float force = (float) Math.sqrt(linear[0] * linear[0] + linear[1] * linear[1] + linear[2] * linear[2]);
        if (force <= MIN_FORCE) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (direction != null && now - lastMoveTime > MAX_PAUSE_BETWEEN_DIRECTION_CHANGE) {
            direction = null;
        }
        lastMoveTime = now;
        if (direction == null) {
            direction = linear;
            directionChanges = 0;
            firstMoveTime = now;
            return;
        }
        // A negative dot product means the movement turned back.
        if (direction[0] * linear[0] + direction[1] * linear[1] + direction[2] * linear[2] < 0) {
            direction = linear;
            directionChanges++;
            if (directionChanges >= MIN_DIRECTION_CHANGES) {
                if (now - firstMoveTime <= MAX_TOTAL_DURATION_OF_SHAKE && onShakeListener != null) {
                    onShakeListener.onShake();
                }
                direction = null;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
