package com.music.player.audiomp3.music.utils;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.AttrRes;

public final class ColorUtil {

    private ColorUtil() {
    }

    /** The colour that the context's theme gives the attribute, or 0 when it gives none. */
    public static int resolveThemeColor(Context context, @AttrRes int attr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }
}
