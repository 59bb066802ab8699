package com.music.player.audiomp3.music.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.ShakeActionDialog;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShakeControlTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private SensorManager sensorManager;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private Song one, two;

    @Before
    public void setUp() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(accelerometer);
        MusicServiceTest.bind();
        one = MusicServiceTest.song(folder, 1, "one", 3);
        two = MusicServiceTest.song(folder, 2, "two", 3);
        PreferenceUtil.setShakeEnable(true);
        ShakeActionDialog dialog = ShakeActionDialog.create();
        dialog.show(activity.getSupportFragmentManager(), "SHAKE_ACTION");
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) dialog.getDialog()).findViewById(R.id.radioNext).performClick();
        MusicPlayerRemote.openQueue(Arrays.asList(one, two), 0, true);
    }

    /** Gravity, then four turns of the given acceleration (m/s²) along x. */
    private void shake(float acceleration) {
        for (float x : new float[]{0, acceleration, -acceleration, acceleration, -acceleration}) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(0).setValues(new float[]{x, 0, 9.8f}).build());
        }
    }

    @Test
    public void aStrongShakePlaysTheNextSongAndAWeakOneNothing() {
        shake(5);
        assertEquals(one, MusicPlayerRemote.getCurrentSong());
        shake(30);
        assertEquals(two, MusicPlayerRemote.getCurrentSong());
    }

    @Test
    public void shakeTurnedOffDoesNothing() {
        PreferenceUtil.setShakeEnable(false);
        shake(30);
        assertEquals(one, MusicPlayerRemote.getCurrentSong());
    }
}
