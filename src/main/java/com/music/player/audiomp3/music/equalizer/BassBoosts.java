package com.music.player.audiomp3.music.equalizer;

import android.media.audiofx.BassBoost;

import com.music.player.audiomp3.music.utils.Extras;

/**
 * The bass boost kept on the playing session, on while the equalizer switch is on. Its strength
 * is saved under "BassBoost", where equalizerActivity reads it back.
 */
public class BassBoosts {

    private static BassBoost bassBoost;

    public static void initBass(int sessionId) {
        if (bassBoost != null) bassBoost.release();
        bassBoost = new BassBoost(0, sessionId);
        bassBoost.setEnabled(Extras.getInstance().geteqSwitch());
    }

    public static void saveBass(short strength) {
        Extras.getInstance().saveEq().edit().putInt("BassBoost", strength).apply();
        bassBoost.setStrength(strength);
    }
}
