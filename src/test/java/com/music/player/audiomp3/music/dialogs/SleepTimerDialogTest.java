package com.music.player.audiomp3.music.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;

import com.afollestad.materialdialogs.DialogAction;
import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.service.MusicService;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Drawer > Sleep timer, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SleepTimerDialogTest {

    private MainActivity activity;
    private MusicService service;

    private void press(DialogAction button, int minutes) {
        AppStart.drawer(activity, R.id.nav_timer);
        ((SleepTimerDialog) activity.getSupportFragmentManager().findFragmentByTag("SET_SLEEP_TIMER")).minutesPicker.setValue(minutes);
        AppStart.dialog(activity, "SET_SLEEP_TIMER").getActionButton(button).performClick();
    }

    @Test
    public void theAlarmStopsPlaybackAfterThePickedMinutesAndCancellingLeavesNone() throws Exception {
        TestMusic.mp3(AppStart.musicFolder(), "1.mp3", "one", "Ann", "Sky", 3.0);
        activity = AppStart.launch().get();
        activity.bindService(new Intent(activity, MusicService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((MusicService.MusicBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        MusicPlayerRemote.openQueue(SongLoader.getAllSongs(activity), 0, true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));

        press(DialogAction.POSITIVE, 5);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000, alarm.getTriggerAtMs());
        press(DialogAction.NEUTRAL, 30);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(MusicPlayerRemote.isPlaying());

        press(DialogAction.POSITIVE, 5);
        // When the alarm goes off, the system starts the service with the alarm's intent.
        service.onStartCommand(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent(), 0, 2);
        assertFalse(MusicPlayerRemote.isPlaying());
    }
}
