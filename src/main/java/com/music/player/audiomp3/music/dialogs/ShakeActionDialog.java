/*
 * Lets the user pick what a shake gesture does from four radio buttons in a custom layout. Each
 * button's click stores that button's visible text as the shake action in PreferenceUtil, so the
 * saved value is the label itself. When the dialog opens, the stored label is matched back to a
 * button to pre-check it, but only while shaking is enabled. Only a cancel button is offered,
 * because a choice is saved the moment a button is tapped.
 */
package com.music.player.audiomp3.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class ShakeActionDialog extends DialogFragment {
    MaterialDialog materialDialog;

    public static ShakeActionDialog create() {

        return new ShakeActionDialog();
    }

    public static ShakeActionDialog create(List<Song> songs) {
        ShakeActionDialog dialog = new ShakeActionDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("songs", new ArrayList<>(songs));
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        materialDialog = new MaterialDialog.Builder(getActivity())
                .title("Shake Action")
                .customView(R.layout.dialog_shake_action, false)
                .negativeText(android.R.string.cancel)
                .build();
        // The views are looked up on the built dialog, because its custom layout exists only after
        // build().
        MaterialRadioButton noAction = (MaterialRadioButton) materialDialog.findViewById(R.id.radioNoAction);
        MaterialRadioButton next = (MaterialRadioButton) materialDialog.findViewById(R.id.radioNext);
        MaterialRadioButton previous = (MaterialRadioButton) materialDialog.findViewById(R.id.radioPrevious);
        MaterialRadioButton pause = (MaterialRadioButton) materialDialog.findViewById(R.id.radioPause);

        noAction.setOnClickListener(view -> {
            // String.valueOf turns the CharSequence label into the stored string.
            PreferenceUtil.setShakeAction(String.valueOf(noAction.getText()));
        });
        next.setOnClickListener(view -> {
            PreferenceUtil.setShakeAction(String.valueOf(next.getText()));
        });
        previous.setOnClickListener(view -> {
            PreferenceUtil.setShakeAction(String.valueOf(previous.getText()));
        });
        pause.setOnClickListener(view -> {
            PreferenceUtil.setShakeAction(String.valueOf(pause.getText()));
        });

        // With shaking disabled or no stored action, no button is pre-checked.
        if (PreferenceUtil.getIsShakeEnable()) {
            if (PreferenceUtil.getShakeAction()!=null) {
                String action = PreferenceUtil.getShakeAction();
                // The case labels must equal the radio buttons' texts, because that text is what
                // the click handlers save. A stored value that matches none of them leaves every
                // button unchecked.
                switch (action) {
                    case "No Action":
                        noAction.setChecked(true);
                        break;
                    case "Next":
                        next.setChecked(true);
                        break;
                    case "Previous":
                        previous.setChecked(true);
                        break;
                    case "Pause":
                        pause.setChecked(true);
                        break;
                    default:
                        break;
                }
            }
        }
        return materialDialog;

    }
}
