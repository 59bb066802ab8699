package com.music.player.audiomp3.music.interfaces;

/**
 * An activity that can tell the colour of what it shows, passed on to the tag editor.
 */
public interface PaletteColorHolder {
    int getPaletteColor();
}
