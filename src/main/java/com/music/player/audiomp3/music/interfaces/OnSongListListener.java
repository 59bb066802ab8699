package com.music.player.audiomp3.music.interfaces;

/**
 * Handed to the library pages, which report the item picked on them.
 */
public interface OnSongListListener {
    void onClick(Object o);
}
