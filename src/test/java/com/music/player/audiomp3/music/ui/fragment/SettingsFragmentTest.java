/*
 * Adds an accelerometer, starts playback of two songs and opens Settings from the drawer. The
 * tests tap settings rows, work the dialogs they open and read the saved preferences back. The
 * shake test then feeds accelerometer events to check that the saved force threshold, the chosen
 * action and the on/off switch together decide whether a shake skips to the next song.
 */
package com.music.player.audiomp3.music.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.colorpicker.ColorPickerDialog;
import com.music.player.audiomp3.music.model.CategoryInfo;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

/** Drawer > Settings, from the app's start, and the shake control it sets. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainActivity activity;
    private final SensorManager sensorManager =
            (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    /**
     * Created before setUp runs, so setUp can register it before the app starts.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    @Before
    public void setUp() throws Exception {
        // The sensor is registered before launch, so it already exists when the app starts.
        shadowOf(sensorManager).addSensor(accelerometer);
        activity = AppStart.launchAndPlay(0, "one", "two");
        AppStart.drawer(activity, R.id.nav_settings);
    }

    /** Taps the settings row and gives the dialog it shows under the tag. */
    private MaterialDialog tap(int row, String tag) {
        activity.findViewById(row).performClick();
        // Runs the main looper, so the dialog the tap opened is shown before it is looked up by
        // tag.
        ShadowLooper.idleMainLooper();
        return AppStart.dialog(activity, tag);
    }

    /** Gravity, then four turns of the given acceleration (m/s²) along x. */
    private void shake(float acceleration) {
        // The first event at rest sets a baseline, then the x value swings between plus and minus
        // the given value while z stays at 9.8. Every event has timestamp 0.
        for (float x : new float[]{0, acceleration, -acceleration, acceleration, -acceleration}) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setTimestamp(0).setValues(new float[]{x, 0, 9.8f}).build());
        }
    }

    @Test
    public void aShakeStrongerThanTheSavedForceDoesTheChosenActionWhileShakeIsOn() {
        // The first tap on the row turns shake on, and the tap at the end of the test turns it off
        // again.
        activity.findViewById(R.id.linEnableShake).performClick();
        assertTrue(PreferenceUtil.getIsShakeEnable());
        tap(R.id.linShakeAction, "SHAKE_ACTION").findViewById(R.id.radioNext).performClick();
        MaterialDialog dialog = tap(R.id.linShakeForce, "SHAKE_FORCE");
        ((SeekBar) dialog.findViewById(R.id.seekShakeForce)).setProgress(20);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(20, PreferenceUtil.getShakeForce());
        assertEquals("20", ((TextView) activity.findViewById(R.id.txtShakeForce)).getText().toString());

        // With force 20, a 15 shake leaves "one" playing, while a 30 shake does the chosen action,
        // next, and plays "two".
        shake(15);
        assertEquals("one", MusicPlayerRemote.getCurrentSong().title);
        shake(30);
        assertEquals("two", MusicPlayerRemote.getCurrentSong().title);
        activity.findViewById(R.id.linEnableShake).performClick();
        // With shake off, even a 30 shake leaves the song as it is.
        shake(30);
        assertEquals("two", MusicPlayerRemote.getCurrentSong().title);
    }

    private CheckBox tab(MaterialDialog dialog, int position) {
        // Each row of the library-order dialog's RecyclerView is a CheckBox for one tab.
        return (CheckBox) AppStart.row((RecyclerView) dialog.getCustomView(), position);
    }

    @Test
    public void hiddenLibraryTabsAreSavedOnOkAndShownAgain() {
        MaterialDialog dialog = tap(R.id.linLibraryOrder, "LIBRARY_ORDER");
        // Unchecks the third tab, which the next checks show is SONGS.
        tab(dialog, 2).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        List<CategoryInfo> saved = PreferenceUtil.getInstance(activity).getLibraryCategoryInfos();
        assertEquals(CategoryInfo.Category.SONGS, saved.get(2).category);
        assertFalse(saved.get(2).visible);
        // Eight categories stay visible after hiding one.
        assertEquals(8, saved.stream().filter(info -> info.visible).count());
        // Lets the first dialog close before the row is tapped again.
        ShadowLooper.idleMainLooper();
        // Reopening the dialog shows the saved state, with row 2 still unchecked.
        assertFalse(tab(tap(R.id.linLibraryOrder, "LIBRARY_ORDER"), 2).isChecked());
    }

    @Test
    public void privacyPolicyOpensThePolicyPageAndTheColourRowsAPicker() {
        activity.findViewById(R.id.linPrivacyPolicy).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page opened is the URL held in the privacy string resource.
        assertEquals(activity.getString(R.string.privacy), page.getDataString());
        activity.findViewById(R.id.linPrimaryColor).performClick();
        activity.findViewById(R.id.linSecondaryColor).performClick();
        // The primary and secondary colour rows each open a colour picker, and both are still
        // showing.
        assertEquals(2, ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown instanceof ColorPickerDialog && shown.isShowing()).count());
    }
}
