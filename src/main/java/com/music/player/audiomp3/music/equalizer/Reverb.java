package com.music.player.audiomp3.music.equalizer;

import android.media.audiofx.PresetReverb;
import android.util.Log;

import com.music.player.audiomp3.music.utils.Extras;

/**
 * The preset reverb kept on the output mix (session 0), on while the equalizer switch is on. Its
 * preset is saved under "PresetReverb", where equalizerActivity reads it back. Where the device
 * has no preset reverb, creation fails, nothing is kept and saveReverb throws to its caller.
 */
public class Reverb {

    private static PresetReverb presetReverb;

    public static void initReverb() {
        try {
            if (presetReverb != null) presetReverb.release();
            presetReverb = new PresetReverb(0, 0);
            presetReverb.setEnabled(Extras.getInstance().geteqSwitch());
        } catch (Exception e) {
            Log.e("Reverb", "initReverb: " + e.getMessage());
        }
    }

    public static void saveReverb(short preset) {
        Extras.getInstance().saveEq().edit().putInt("PresetReverb", preset).apply();
        presetReverb.setPreset(preset);
    }
}
