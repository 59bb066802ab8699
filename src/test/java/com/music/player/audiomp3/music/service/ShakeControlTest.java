package com.music.player.audiomp3.music.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/** Shake control, turned on in drawer > Settings. */
@RunWith(RobolectricTestRunner.class)
public class ShakeControlTest {

    private final SensorManager sensorManager =
            (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** Gravity, then four turns of the given acceleration (m/s²) along x. */
    private void shake(float acceleration) {
        for (float x : new float[]{0, acceleration, -acceleration, acceleration, -acceleration}) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(0).setValues(new float[]{x, 0, 9.8f}).build());
        }
    }

    @Test
    public void aStrongShakePlaysTheNextSongAndAWeakOneOrOneWithShakeOffNothing() throws Exception {
        shadowOf(sensorManager).addSensor(accelerometer);
        TestMusic.mp3(AppStart.musicFolder(), "1.mp3", "one", "Ann", "Sky", 3.0);
        TestMusic.mp3(AppStart.musicFolder(), "2.mp3", "two", "Ann", "Sky", 3.0);
        MainActivity activity = AppStart.launch().get();
        AppStart.drawer(activity, R.id.nav_settings);
        activity.findViewById(R.id.linEnableShake).performClick();
        activity.findViewById(R.id.linShakeAction).performClick();
        ShadowLooper.idleMainLooper();
        AppStart.dialog(activity, "SHAKE_ACTION").findViewById(R.id.radioNext).performClick();
        MusicPlayerRemote.openQueue(SongLoader.getAllSongs(activity), 0, true);

        shake(5);
        assertEquals("one", MusicPlayerRemote.getCurrentSong().title);
        shake(30);
        assertEquals("two", MusicPlayerRemote.getCurrentSong().title);
        activity.findViewById(R.id.linEnableShake).performClick();
        shake(30);
        assertEquals("two", MusicPlayerRemote.getCurrentSong().title);
    }
}
