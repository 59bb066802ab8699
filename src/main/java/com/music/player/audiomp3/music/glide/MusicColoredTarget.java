package com.music.player.audiomp3.music.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.utils.ColorUtil;

/**
 * Shows a cover in an ImageView and reports its colour: the average of the image, or the theme's
 * primary colour when no image loads.
 */
public abstract class MusicColoredTarget extends BitmapImageViewTarget {

    public MusicColoredTarget(ImageView view) {
        super(view);
    }

    @Override
    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
        super.onResourceReady(resource, transition);
        onColorReady(Bitmap.createScaledBitmap(resource, 1, 1, true).getPixel(0, 0));
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        onColorReady(ColorUtil.resolveThemeColor(getView().getContext(), R.attr.colorPrimary));
    }

    public abstract void onColorReady(int color);
}
