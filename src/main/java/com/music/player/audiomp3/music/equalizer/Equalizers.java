package com.music.player.audiomp3.music.equalizer;

import android.media.audiofx.Equalizer;

import com.music.player.audiomp3.music.utils.Extras;

/**
 * The equalizer kept on the playing session, on while the equalizer switch is on. Each band level
 * is saved under "level" + band, where equalizerActivity reads it back.
 */
public class Equalizers {

    private static Equalizer equalizer;

    public static void initEq(int sessionId) {
        if (equalizer != null) equalizer.release();
        equalizer = new Equalizer(0, sessionId);
        equalizer.setEnabled(Extras.getInstance().geteqSwitch());
    }

    public static void savePrefs(short band, int level) {
        Extras.getInstance().saveEq().edit().putInt("level" + band, level).apply();
        equalizer.setBandLevel(band, (short) level);
    }
}
