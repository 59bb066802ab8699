package com.music.player.audiomp3.music.equalizer;

/**
 * The equalizer state kept for the running app. seekbarpos starts with one level per slider, so
 * the first visit can apply it while presetPos is 0.
 */
public class Settings {

    public static EqualizerModel equalizerModel;
    public static boolean isEqualizerEnabled;
    public static boolean isEqualizerReloaded;
    public static short bassStrength;
    public static int presetPos;
    public static short reverbPreset;
    public static int[] seekbarpos = new int[5];
}
