/*
 * Sets or clears a sleep alarm for the music service. A number picker chooses the minutes. Start
 * schedules the quit intent that many minutes ahead on the elapsed-time clock, waking the device
 * if needed. Cancel timer removes an alarm built from an equal intent.
 */
package com.music.player.audiomp3.music.dialogs;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.service.MusicService;

/**
 * Picks a number of minutes after which playback stops. Start sets an alarm that starts MusicService with
 * ACTION_QUIT; Cancel timer removes a running one.
 */
public class SleepTimerDialog extends DialogFragment {

    NumberPicker minutesPicker;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Allows 1 to 180 minutes and starts at 30.
        minutesPicker = new NumberPicker(getActivity());
        minutesPicker.setMinValue(1);
        minutesPicker.setMaxValue(180);
        minutesPicker.setValue(30);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // The default 30 gives now + 1,800,000 ms; elapsed realtime keeps counting through sleep
        // and is unaffected by wall-clock changes.
        return new MaterialDialog.Builder(getActivity())
                .title("Sleep timer (minutes)")
                .customView(minutesPicker, false)
                .positiveText("Start")
                .neutralText("Cancel timer")
                .onPositive((dialog, which) -> alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + minutesPicker.getValue() * 60 * 1000L, quitIntent()))
                .onNeutral((dialog, which) -> alarmManager.cancel(quitIntent()))
                .build();
    }

    /**
     * Both buttons build an equal intent with request code 0. Cancel therefore matches the pending
     * alarm, and starting again replaces the earlier one.
     */
    private PendingIntent quitIntent() {
        Intent intent = new Intent(getActivity(), MusicService.class).setAction(MusicService.ACTION_QUIT);
        return PendingIntent.getService(getActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
