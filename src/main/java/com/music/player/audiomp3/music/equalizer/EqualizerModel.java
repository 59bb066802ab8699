/*
 * Mutable holder with the same four fields as EqualizerSettings, read and written through plain
 * getters and setters; Settings keeps one in its static equalizerModel field.
 */
package com.music.player.audiomp3.music.equalizer;

/**
 * The equalizer state while the app runs: bass strength, preset, reverb preset and band levels.
 */
public class EqualizerModel {

    private short bassStrength;
    private int presetPos;
    private short reverbPreset;
    /**
     * Kept by reference: the setter stores the caller's array and the getter hands back that same
     * array, so an edit on either side shows through.
     */
    private int[] seekbarpos;

    public short getBassStrength() {
        return bassStrength;
    }

    public void setBassStrength(short bassStrength) {
        this.bassStrength = bassStrength;
    }

    public int getPresetPos() {
        return presetPos;
    }

    public void setPresetPos(int presetPos) {
        this.presetPos = presetPos;
    }

    public short getReverbPreset() {
        return reverbPreset;
    }

    public void setReverbPreset(short reverbPreset) {
        this.reverbPreset = reverbPreset;
    }

    public int[] getSeekbarpos() {
        return seekbarpos;
    }

    public void setSeekbarpos(int[] seekbarpos) {
        this.seekbarpos = seekbarpos;
    }
}
