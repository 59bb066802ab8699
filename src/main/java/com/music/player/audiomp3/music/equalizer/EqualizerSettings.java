package com.music.player.audiomp3.music.equalizer;

/**
 * The stored form of the equalizer state, written with Gson under "settings".
 */
public class EqualizerSettings {

    public short bassStrength;
    public int presetPos;
    public short reverbPreset;
    public int[] seekbarpos;
}
