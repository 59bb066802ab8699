/*
 * Callbacks a Croller fires as its progress changes and as touch tracking starts or stops.
 */
package com.music.player.audiomp3.music.crollerView;

public interface OnCrollerChangeListener {
    public void onProgressChanged(Croller croller, int progress);

    public void onStartTrackingTouch(Croller croller);

    public void onStopTrackingTouch(Croller croller);
}
