/*
 * Wraps the Croller dial so that callers register a one-method listener.
 * setOnProgressChangedListener installs an OnCrollerChangeListener that forwards only progress
 * changes and ignores the start and end of a touch.
 */
package com.music.player.audiomp3.music.view;

import android.content.Context;
import android.util.AttributeSet;

import com.music.player.audiomp3.music.crollerView.Croller;
import com.music.player.audiomp3.music.crollerView.OnCrollerChangeListener;

/**
 * The equalizer screen's effect dial, with positions 1 to 20.
 */
public class EqView extends Croller {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress);
    }

    public EqView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        setOnCrollerChangeListener(new OnCrollerChangeListener() {
            @Override
            public void onProgressChanged(Croller croller, int progress) {
                // The anonymous class captures the given listener, so a null listener throws here
                // on the first dial change.
                listener.onProgressChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(Croller croller) {
            }

            @Override
            public void onStopTrackingTouch(Croller croller) {
            }
        });
    }
}
