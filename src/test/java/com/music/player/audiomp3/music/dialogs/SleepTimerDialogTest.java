package com.music.player.audiomp3.music.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.SystemClock;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.service.MusicService;
import com.music.player.audiomp3.music.service.MusicServiceTest;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import phone.PlaybackStandIn;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private AppCompatActivity activity;
    private MusicService service;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        PlaybackStandIn.install(activity.getApplication());
        MusicPlayerRemote.bindToService(activity.getApplication(), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((MusicService.MusicBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        ShadowLooper.idleMainLooper();
        MusicPlayerRemote.openQueue(List.of(MusicServiceTest.song(folder, 1, "one", 3)), 0, true);
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private void press(DialogAction button, int minutes) {
        SleepTimerDialog dialog = new SleepTimerDialog();
        MaterialDialog shown = PlaylistDialogsTest.show(activity, dialog);
        dialog.minutesPicker.setValue(minutes);
        shown.getActionButton(button).performClick();
    }

    @Test
    public void theAlarmStopsPlaybackAfterThePickedMinutes() {
        press(DialogAction.POSITIVE, 5);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000, alarm.getTriggerAtMs());
        assertTrue(MusicPlayerRemote.isPlaying());
        // When the alarm goes off, the system starts the service with the alarm's intent.
        service.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 2);
        assertFalse(MusicPlayerRemote.isPlaying());
    }

    @Test
    public void aCancelledTimerLeavesNoAlarm() {
        press(DialogAction.POSITIVE, 5);
        press(DialogAction.NEUTRAL, 30);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(MusicPlayerRemote.isPlaying());
    }
}
