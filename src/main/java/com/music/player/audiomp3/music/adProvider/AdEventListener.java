/*
 * Callbacks telling a caller an ad loaded, closed or failed to load.
 */
package com.music.player.audiomp3.music.adProvider;

public interface AdEventListener {
    void onAdLoaded();

    void onAdClosed();

    void onLoadError(String error);
}
