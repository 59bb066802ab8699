/*
 * Drives the sleep timer from the drawer while a song plays. press opens the dialog, sets its
 * minute picker and presses one button. The test checks three things: the positive button
 * schedules an alarm at the picked delay, the neutral button leaves no scheduled alarm and
 * playback keeps going, and handing the alarm's intent to the running MusicService stops playback.
 */
package com.music.player.audiomp3.music.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.SystemClock;

import com.afollestad.materialdialogs.DialogAction;
import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.service.MusicService;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/** Drawer > Sleep timer, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerDialogTest {

    private MainActivity activity;

    private void press(DialogAction button, int minutes) {
        // Each press opens a fresh dialog from the drawer.
        AppStart.drawer(activity, R.id.nav_timer);
        ((SleepTimerDialog) activity.getSupportFragmentManager().findFragmentByTag("SET_SLEEP_TIMER")).minutesPicker.setValue(minutes);
        AppStart.dialog(activity, "SET_SLEEP_TIMER").getActionButton(button).performClick();
    }

    @Test
    public void theAlarmStopsPlaybackAfterThePickedMinutesAndCancellingLeavesNone() throws Exception {
        activity = AppStart.launchAndPlay(0, "one");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        press(DialogAction.POSITIVE, 5);
        // Five minutes is 300000 ms past the current elapsed time; the exact match holds because
        // the clock does not advance between the click and this check.
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000, alarms.getNextScheduledAlarm().getTriggerAtMs());
        // The 30 set here has no effect, because the neutral button cancels.
        press(DialogAction.NEUTRAL, 30);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(MusicPlayerRemote.isPlaying());

        press(DialogAction.POSITIVE, 5);
        // When the alarm goes off, the system starts the service with the alarm's intent.
        MusicService service = ReflectionHelpers.getStaticField(MusicPlayerRemote.class, "musicService");
        // The service is read from MusicPlayerRemote's static field and receives the alarm
        // PendingIntent's saved intent, with flags 0 and start id 2.
        service.onStartCommand(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent(), 0, 2);
        assertFalse(MusicPlayerRemote.isPlaying());
    }
}
