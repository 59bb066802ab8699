package com.music.player.audiomp3.music.utils;

import android.widget.SeekBar;

/**
 * A SeekBar listener that does nothing, for callers that override only what they need.
 */
public class SimpleOnSeekbarChangeListener implements SeekBar.OnSeekBarChangeListener {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
