package com.music.player.audiomp3.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * Bars of the spectrum of an audio session, drawn from the FFT that an
 * {@link android.media.audiofx.Visualizer} on that session captures.
 */
public class BarVisualizer extends View {

    private static final String TAG = "BarVisualizer";
    private static final int BAR_COUNT = 32;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Visualizer visualizer;
    private byte[] fft;

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x42, 0xA5, 0xF5));
    }

    /**
     * Attaches to the given session, replacing the visualizer of any earlier session.
     */
    public void setAudioSessionId(int audioSessionId) {
        release();
        try {
            visualizer = new Visualizer(audioSessionId);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                @Override
                public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                }

                @Override
                public void onFftDataCapture(Visualizer v, byte[] data, int samplingRate) {
                    fft = data;
                    invalidate();
                }
            }, Visualizer.getMaxCaptureRate() / 2, false, true);
            visualizer.setEnabled(true);
        } catch (RuntimeException e) {
            // The session may already be gone, or the device may offer no visualizer.
            Log.e(TAG, "setAudioSessionId: " + e.getMessage());
            release();
        }
    }

    public void release() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
        fft = null;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / (float) BAR_COUNT;
        int height = getHeight();
        for (int i = 0; i < BAR_COUNT; i++) {
            // Bin k of the FFT holds its real and imaginary parts at 2k and 2k + 1; bin 0 is DC.
            float level = 0;
            int k = i + 1;
            if (fft != null && 2 * k + 1 < fft.length) {
                level = Math.min(1f, (float) Math.hypot(fft[2 * k], fft[2 * k + 1]) / 64f);
            }
            // A silent bar keeps a thin line so the view stays visible.
            float top = height - Math.max(2f, level * height);
            canvas.drawRect(i * barWidth + 1, top, (i + 1) * barWidth - 1, height, paint);
        }
    }
}
