/*
 * Draws a play triangle or two pause bars in a square whose side is half the bounds' shorter side,
 * centred in the bounds. togglePlayPause flips showsPlay, and invalidateSelf makes draw rebuild
 * the path for the new shape.
 */
package com.music.player.audiomp3.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A white play/pause icon. It starts as pause bars, for a song that is playing, and each
 * togglePlayPause switches between the bars and the play triangle.
 */
public class PlayPauseDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean showsPlay;

    public PlayPauseDrawable(Context context) {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public void togglePlayPause() {
        showsPlay = !showsPlay;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        // For 96 by 64 bounds, size is 32, and the icon fills 32 by 32 around the centre from left
        // 48 - 16 = 32 and top 32 - 16 = 16.
        float size = Math.min(bounds.width(), bounds.height()) / 2f;
        float left = bounds.exactCenterX() - size / 2;
        float top = bounds.exactCenterY() - size / 2;
        // The path object is reused across draws, so it is cleared before each shape is added.
        path.reset();
        if (showsPlay) {
            // The triangle's left edge sits a tenth of size in, to balance it optically, and its
            // tip is at the right edge, mid-height.
            path.moveTo(left + size * 0.1f, top);
            path.lineTo(left + size, top + size / 2);
            path.lineTo(left + size * 0.1f, top + size);
            path.close();
        } else {
            // Each bar is a third of size wide, which leaves the middle third as the gap between
            // them.
            float bar = size / 3;
            path.addRect(left, top, left + bar, top + size, Path.Direction.CW);
            path.addRect(left + size - bar, top, left + size, top + size, Path.Direction.CW);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent, because the shape leaves most of the bounds uncovered and its alpha can be
        // lowered.
        return PixelFormat.TRANSLUCENT;
    }
}
