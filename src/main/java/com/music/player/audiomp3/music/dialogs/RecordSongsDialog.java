/*
 * Shows a non-cancelable recording panel with a record/pause button and a stop button, and reports
 * clicks to a listener held in a static field. On record clicks the dialog only toggles its own
 * visuals, the ripple animation and the button icon. The listener receives the timer TextView so
 * it can drive its own work and display. Stop closes the dialog and notifies the listener. The
 * listener is registered through a static setter, so every instance shares it and it outlives any
 * one dialog.
 */
package com.music.player.audiomp3.music.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.view.RippleBackground;

import java.util.Timer;

public class RecordSongsDialog extends DialogFragment implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = RecordSongsDialog.class.getSimpleName();
    public String path;
    Context context;
    MaterialDialog materialDialog;
    FloatingActionButton fab_record, fab_stop;
    RippleBackground riplebg;
    /**
     * Static, so a listener set before create() is seen by the next dialog and stays set until it
     * is replaced.
     */
    static OnRecordAudioListener mOnRecordAudioListener;
    /**
     * isRecordStart records whether the record button is in its pause state, and it decides
     * between recordStart and recordPause on each click.
     */
    boolean isRecordStart = false;
    boolean isStopRecord = true;

    private MediaPlayer player;
    private TextView timerView;
    private boolean isRecording;
    private Timer timer;

    public static RecordSongsDialog create() {
        return createDialog();
    }


    public static RecordSongsDialog createDialog() {
        return new RecordSongsDialog();
    }

    public static void setOnRecordAudioListner(RecordSongsDialog.OnRecordAudioListener onRecordListner) {
        mOnRecordAudioListener = onRecordListner;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // With cancelable(false), back presses and outside touches do not close the dialog, which
        // leaves closing to the code in this class.
        materialDialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.dialog_recored, false)
                .cancelable(false)
                .build();
        // A transparent window background lets the custom layout's own shape show.
        materialDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        timerView = (TextView) materialDialog.findViewById(R.id.record_audio_timer);
        riplebg = (RippleBackground) materialDialog.findViewById(R.id.riplebg);
        fab_record = (FloatingActionButton) materialDialog.findViewById(R.id.fab_record);
        fab_record.setOnClickListener(this);
        fab_stop = (FloatingActionButton) materialDialog.findViewById(R.id.fab_stop);
        fab_stop.setOnClickListener(this);
        // Stop starts disabled and becomes clickable only after the first record click, so a stop
        // cannot come before a start.
        fab_stop.setClickable(false);

        return materialDialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_record:

                fab_stop.setClickable(true);
                if (mOnRecordAudioListener != null) {
                    // The listener is told on every record click, whether it starts or pauses, and
                    // before the local state flips.
                    mOnRecordAudioListener.onRecordClickListener(timerView);

                }
                if (isRecordStart) {
                    recordPause();
                } else {
                    recordStart();
                }

                break;
            case R.id.fab_stop:
                // Disabled first so the stop button cannot fire again while the dialog is closing.
                fab_stop.setClickable(false);
                recordStop();

                // The listener hears about the stop after recordStop has set isStopRecord.
                if (mOnRecordAudioListener != null)
                    mOnRecordAudioListener.onRecordStopClickListener();
                materialDialog.dismiss();
                break;
        }
    }

    public void recordStart() {

        isRecordStart = true;
        riplebg.setVisibility(View.VISIBLE);
        riplebg.startRippleAnimation();
        fab_record.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause_white_24dp));
    }

    public void recordPause() {
        isRecordStart = false;
        riplebg.stopRippleAnimation();
        fab_record.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_arrow_white_24dp));
    }

    public void recordStop() {
        isStopRecord = true;
        materialDialog.dismiss();

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stopPlaying();
    }

    /**
     * Dismisses the dialog, then stops and resets the player if one exists, swallowing any
     * exception the player throws, for example from a wrong state. It cancels the timer last.
     */
    private void stopPlaying() {
        materialDialog.dismiss();
        if (player != null) {
            try {
                player.stop();
                player.reset();
            } catch (Exception e) {
            }
        }
        stopTimer();
    }

    /**
     * True only while a player exists, is playing and no recording is flagged. Any exception from
     * the player counts as not playing.
     */
    private boolean isPlaying() {
        try {
            return player != null && player.isPlaying() && !isRecording;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * cancel stops future tasks and purge drops the cancelled ones from the queue. Nulling the
     * field makes a repeated call do nothing.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    // Interface
    public interface OnRecordAudioListener {

        void onRecordStopClickListener();

        void onRecordClickListener(TextView textView);


    }
}
