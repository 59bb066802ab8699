package com.music.player.audiomp3.music.equalizer;

import android.media.audiofx.Virtualizer;

import com.music.player.audiomp3.music.utils.Extras;

/**
 * The virtualizer kept on the playing session, on while the equalizer switch is on. Its strength
 * is saved under "VirtualBoost", where equalizerActivity reads it back.
 */
public class Virtualizers {

    private static Virtualizer virtualizer;

    public static void initVirtualizer(int sessionId) {
        if (virtualizer != null) virtualizer.release();
        virtualizer = new Virtualizer(0, sessionId);
        virtualizer.setEnabled(Extras.getInstance().geteqSwitch());
    }

    public static void saveVirtual(short strength) {
        Extras.getInstance().saveEq().edit().putInt("VirtualBoost", strength).apply();
        virtualizer.setStrength(strength);
    }
}
