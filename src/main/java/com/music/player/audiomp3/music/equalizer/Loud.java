package com.music.player.audiomp3.music.equalizer;

import android.media.audiofx.LoudnessEnhancer;

import com.music.player.audiomp3.music.utils.Extras;

/**
 * The loudness enhancer kept on the playing session, on while the equalizer switch is on. Its
 * target gain in millibels is saved under "Loud", where equalizerActivity reads it back.
 */
public class Loud {

    private static LoudnessEnhancer loudnessEnhancer;

    public static void initLoudnessEnhancer(int sessionId) {
        if (loudnessEnhancer != null) loudnessEnhancer.release();
        loudnessEnhancer = new LoudnessEnhancer(sessionId);
        loudnessEnhancer.setEnabled(Extras.getInstance().geteqSwitch());
    }

    public static void saveLoudnessEnhancer(int gain) {
        Extras.getInstance().saveEq().edit().putInt("Loud", gain).apply();
        loudnessEnhancer.setTargetGain(gain);
    }
}
