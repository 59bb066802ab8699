/*
 * Lets the user pick the shake sensitivity with a seek bar running from 0 to 150, starting at the
 * value stored in PreferenceUtil, while a text label echoes the current position as the thumb
 * moves. Pressing OK is the only path that commits the choice: it saves it to preferences, copies
 * it into the static ShakeEventListener.MIN_FORCE and asks SettingsFragment to refresh its
 * displayed value.
 */
package com.music.player.audiomp3.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.shakeEvent.ShakeEventListener;
import com.music.player.audiomp3.music.ui.fragment.SettingsFragment;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

public class ShakeForceDialog extends DialogFragment {

    TextView txtShakeForce;
    SeekBar seekShakeForce;
    MaterialDialog materialDialog;

    public static ShakeForceDialog create() {
        return new ShakeForceDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        materialDialog = new MaterialDialog.Builder(getActivity())
                .title("Shake Action")
                .canceledOnTouchOutside(false)
                .positiveText(android.R.string.ok)
                .onPositive((dialog, which) -> {
                    PreferenceUtil.setShakeForce(seekShakeForce.getProgress());
                    // The static field is set alongside the preference, so code reading MIN_FORCE
                    // sees the new threshold at once without reloading preferences.
                    ShakeEventListener.MIN_FORCE = seekShakeForce.getProgress();
                    SettingsFragment.setShakeForceValue();
                })
                .customView(R.layout.dialog_shake_force, false)
                .build();
        // These lookups must come after build(), because the builder is what inflates the custom
        // layout into the dialog.
        seekShakeForce = (SeekBar) materialDialog.findViewById(R.id.seekShakeForce);
        txtShakeForce = (TextView) materialDialog.findViewById(R.id.txtShakeForce);
        seekShakeForce.setMax(150);
        // setMax runs first because progress is clamped to the current max: with the default max
        // of 100, a stored 120 would show as 100.
        seekShakeForce.setProgress(PreferenceUtil.getShakeForce());
        // The change listener is attached only after setProgress, so it never fires for the
        // starting value and the label must be filled here.
        txtShakeForce.setText(String.valueOf(PreferenceUtil.getShakeForce()));
        seekShakeForce.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtShakeForce.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return materialDialog;
    }
}
