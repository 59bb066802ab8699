package com.music.player.audiomp3.music.utils;

import android.content.SharedPreferences;

/**
 * The equalizer's stored state: the on/off switch, the chosen preset position and, through
 * saveEq(), the effect values. It keeps them in the app's preferences, which
 * PreferenceUtil.getInstance(context) sets up; equalizerActivity calls that first.
 */
public class Extras {

    private static final String EQ_SWITCH = "eq_switch";
    private static final String PRESET_POS = "preset_pos";

    private static final Extras sInstance = new Extras();

    public static Extras getInstance() {
        return sInstance;
    }

    public SharedPreferences saveEq() {
        return PreferenceUtil.mPreferences;
    }

    public boolean geteqSwitch() {
        return saveEq().getBoolean(EQ_SWITCH, false);
    }

    public void eqSwitch(boolean on) {
        saveEq().edit().putBoolean(EQ_SWITCH, on).apply();
    }

    public int getPresetPos() {
        return saveEq().getInt(PRESET_POS, 0);
    }

    public void savePresetPos(int pos) {
        saveEq().edit().putInt(PRESET_POS, pos).apply();
    }
}
