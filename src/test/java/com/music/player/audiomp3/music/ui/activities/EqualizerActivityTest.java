/*
 * Opens the equalizer screen from the main toolbar while "Alpha" plays, so the screen works on the
 * bound service's audio session. The tests check that a chosen preset, a band level, four dials
 * and the on/off switch take effect and are saved through the Extras preferences. They also check
 * that the saved values are shown again on a later visit, and that destroying the screen releases
 * all five of its effects. visit and leave pair up so each visit is a new activity instance.
 */
package com.music.player.audiomp3.music.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.media.audiofx.AudioEffect;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.Toolbar;

import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.utils.Extras;
import com.music.player.audiomp3.music.view.EqView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import phone.BassBoostStandIn;

/**
 * The equalizer screen, opened from the toolbar with a song playing, on the session of the bound MusicService, with
 * the audio effects that Robolectric gives the phone (its bass boost mended by a stand-in). A visit is a tap on the
 * toolbar's Equalizer; the back button leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BassBoostStandIn.class)
public class EqualizerActivityTest {

    private MainActivity main;

    @Before
    public void startPlaying() throws Exception {
        main = AppStart.launchAndPlay(0, "Alpha");
    }

    /**
     * The menu action only starts the activity, and AppStart.started builds the activity that was
     * started.
     */
    private equalizerActivity visit() {
        ((Toolbar) main.findViewById(R.id.topAppBar)).getMenu().performIdentifierAction(R.id.action_equalizer, 0);
        return AppStart.started(equalizerActivity.class);
    }

    private static void leave(equalizerActivity activity) {
        activity.findViewById(R.id.backpress).performClick();
    }

    private static int backgroundOf(equalizerActivity activity, int id) {
        // The shadow records which drawable resource made the background, so chosen and unchosen
        // preset styles can be told apart by resource id.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void presetIsShownAsChosenOnNextVisit() {
        equalizerActivity first = visit();
        first.findViewById(R.id.rock).performClick();
        leave(first);

        equalizerActivity next = visit();
        // On the next visit the chosen preset (rock) has the filled background, while the others,
        // such as normal, have only the border.
        assertEquals(R.drawable.rounded_courner_background, backgroundOf(next, R.id.rock));
        assertEquals(R.drawable.rounded_courner_border_background, backgroundOf(next, R.id.normal));
    }

    @Test
    public void bandSliderSetsItsBandAndSavesIt() {
        equalizerActivity activity = visit();
        // Sets band 1 and its saved value to 600 beforehand, so both writes done by the slider
        // below can be seen.
        activity.mEqualizer.setBandLevel((short) 1, (short) 600);
        Extras.getInstance().saveEq().edit().putInt("level1", 600).apply();

        // Robolectric's equalizer has a level range of 0 to 0, so the only slider position is 0 mB.
        SeekBar band = activity.findViewById(1); // seek_bar2, which initEq gives its band number as id
        // Calls the listener directly with fromUser true, as a drag would, at the slider's current
        // and only position.
        shadowOf(band).getOnSeekBarChangeListener().onProgressChanged(band, band.getProgress(), true);

        assertEquals(0, activity.mEqualizer.getBandLevel((short) 1));
        // The saved level1 becomes 0; had nothing been written, the default of 600 would be read
        // back.
        assertEquals(0, Extras.getInstance().saveEq().getInt("level1", 600));
    }

    private static void assertDials(equalizerActivity activity) {
        // These are the values that dial progress 10 yields. They are checked on this visit and on
        // two later ones, so restoring them on each open does not change them.
        assertEquals(500, activity.mBassBoost.getRoundedStrength());
        assertEquals(500, activity.mVirtualizer.getRoundedStrength());
        assertEquals(50, (int) activity.mLoudnessEnhancer.getTargetGain());
        assertEquals(3, activity.presetReverb.getPreset());
    }

    @Test
    public void dialsChangeTheirEffectsAndAreRestored() {
        equalizerActivity first = visit();
        for (int id : new int[]{R.id.bassboost, R.id.virtualizerboost, R.id.loudboost, R.id.reverb}) {
            ((EqView) first.findViewById(id)).setProgress(10);
        }
        assertDials(first);
        leave(first);

        assertDials(visit());
        assertDials(visit());
    }

    @Test
    public void switchTurnsTheEffectsOffAndOn() {
        equalizerActivity first = visit();
        // The first click turns the effects on, so they start out off.
        first.findViewById(R.id.switch_button).performClick();
        assertEffectsEnabled(first, true);
        leave(first);

        equalizerActivity next = visit();
        assertEffectsEnabled(next, true);
        next.findViewById(R.id.switch_button).performClick();
        assertEffectsEnabled(next, false);
    }

    private static void assertEffectsEnabled(equalizerActivity activity, boolean on) {
        assertEquals(on, Extras.getInstance().geteqSwitch());
        // The enable view is visible only while the effects are off.
        assertEquals(on ? View.GONE : View.VISIBLE, activity.findViewById(R.id.enable).getVisibility());
        assertEquals(on, activity.mEqualizer.getEnabled());
        assertEquals(on, activity.mBassBoost.getEnabled());
        assertEquals(on, activity.mVirtualizer.getEnabled());
        assertEquals(on, activity.mLoudnessEnhancer.getEnabled());
        assertEquals(on, activity.presetReverb.getEnabled());
    }

    @Test
    public void leavingReleasesTheScreensEffects() {
        ((Toolbar) main.findViewById(R.id.topAppBar)).getMenu().performIdentifierAction(R.id.action_equalizer, 0);
        // Builds the activity from the intent main started, so its lifecycle can be driven through
        // to destroy.
        ActivityController<equalizerActivity> screen = Robolectric.buildActivity(equalizerActivity.class,
                shadowOf(main.getApplication()).getNextStartedActivity()).setup();
        equalizerActivity activity = screen.get();
        screen.pause().stop().destroy();
        for (AudioEffect effect : new AudioEffect[]{activity.mEqualizer, activity.mBassBoost, activity.mVirtualizer,
                activity.mLoudnessEnhancer, activity.presetReverb}) {
            // An AudioEffect that has been released throws IllegalStateException when asked
            // whether it is enabled, so every effect here was released.
            assertThrows(IllegalStateException.class, effect::getEnabled);
        }
    }

    @Test
    public void secondVisitWithNothingSavedDoesNotThrow() {
        // Passes as long as the second visit, which finds nothing saved by the first, throws
        // nothing.
        leave(visit());
        visit();
    }
}
