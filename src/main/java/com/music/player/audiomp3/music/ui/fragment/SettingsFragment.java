/*
 * Builds the settings screen. Each row uses this fragment as its click listener, and onClick
 * dispatches by view id to a toggle, a dialog, a browser link or a color picker. The shake
 * checkbox saves its state to preferences. When it is off, it dims and disables the shake action
 * and shake force rows. The shake force label is kept in a static field, so the static
 * setShakeForceValue can refresh it from outside an instance.
 */
package com.music.player.audiomp3.music.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.colorpicker.ColorPickerDialog;
import com.music.player.audiomp3.music.dialogs.LibraryPreferenceDialog;
import com.music.player.audiomp3.music.dialogs.ShakeActionDialog;
import com.music.player.audiomp3.music.dialogs.ShakeForceDialog;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.ColorUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.view.CustomCheckBox;

public class SettingsFragment extends Fragment implements MainActivity.MainActivityFragmentCallbacks, View.OnClickListener {
    private static final String TAG = "SettingsFragment";
    CustomCheckBox checkboxEnableShake;
    LinearLayout linEnableShake, linShakeAction, linShakeForce, linLibraryOrder, linLastAddedPlaylistInterval, linDefaultPlaylist, linRefreshLibrary, linPrivacyPolicy,
            linPrimaryColor, linSecondaryColor;
    /**
     * Static so setShakeForceValue can reach it without an instance. It holds the label assigned
     * by the most recent initView call.
     */
    static TextView txtShakeForce;

    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        initView(view);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Settings");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (PreferenceUtil.getInstance(getActivity()).getThemeName() != null) {
            getActivity().setTheme(Util.getTheme(PreferenceUtil.getInstance(getActivity()).getThemeName()));
        }
        super.onActivityCreated(savedInstanceState);
    }

    private void initView(View view) {
        checkboxEnableShake = view.findViewById(R.id.checkboxEnableShake);
        linEnableShake = view.findViewById(R.id.linEnableShake);
        linShakeAction = view.findViewById(R.id.linShakeAction);
        linShakeForce = view.findViewById(R.id.linShakeForce);
        txtShakeForce = view.findViewById(R.id.txtShakeForce);
        linLibraryOrder = view.findViewById(R.id.linLibraryOrder);

        linRefreshLibrary = view.findViewById(R.id.linRefreshLibrary);
        linPrivacyPolicy = view.findViewById(R.id.linPrivacyPolicy);


        // Listeners are attached before the clickable flags below are set, because
        // setOnClickListener makes a view clickable again and would undo setClickable(false).
        linEnableShake.setOnClickListener(this);
        linShakeAction.setOnClickListener(this);
        linShakeForce.setOnClickListener(this);
        linLibraryOrder.setOnClickListener(this);
        linRefreshLibrary.setOnClickListener(this);
        linPrivacyPolicy.setOnClickListener(this);

        // Puts the checkbox and the two dependent rows into the stored state. The checkbox
        // listener is attached only afterwards, so setChecked(true) here does not write the
        // preference again.
        if (!PreferenceUtil.getIsShakeEnable()) {
            linShakeAction.setAlpha(0.5f);
            linShakeAction.setClickable(false);
            linShakeForce.setAlpha(0.5f);
            linShakeForce.setClickable(false);
        } else {
            checkboxEnableShake.setChecked(true);
            linShakeAction.setAlpha(1.0f);
            linShakeAction.setClickable(true);
            linShakeForce.setAlpha(1.0f);
            linShakeForce.setClickable(true);
        }
        // Shows the stored force as plain text. setShakeForceValue repeats this same read later.
        txtShakeForce.setText(String.valueOf(PreferenceUtil.getShakeForce()));

        linPrimaryColor = view.findViewById(R.id.linPrimaryColor);
        linSecondaryColor = view.findViewById(R.id.linSecondaryColor);

        linPrimaryColor.setOnClickListener(this);
        linSecondaryColor.setOnClickListener(this);

        // Every change of the checkbox, whether it is tapped directly or toggled from its row in
        // onClick, passes through here. That keeps the preference and the two rows' alpha and
        // clickability in step. Unchecked writes false and dims both rows to 0.5; checked writes
        // true and restores 1.0.
        checkboxEnableShake.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!checkboxEnableShake.isChecked()) {
                PreferenceUtil.setShakeEnable(false);
                linShakeAction.setAlpha(0.5f);
                linShakeAction.setClickable(false);
                linShakeForce.setAlpha(0.5f);
                linShakeForce.setClickable(false);
            } else {
                PreferenceUtil.setShakeEnable(true);
                linShakeAction.setAlpha(1.0f);
                linShakeAction.setClickable(true);
                linShakeForce.setAlpha(1.0f);
                linShakeForce.setClickable(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.linEnableShake:
                // Tapping anywhere on the row flips the checkbox. The change listener set in
                // initView then saves and applies the new state.
                if (checkboxEnableShake.isChecked()) {
                    checkboxEnableShake.setChecked(false);
                } else {
                    checkboxEnableShake.setChecked(true);
                }
                break;

            case R.id.linShakeAction:
                // Each dialog is shown on the activity's fragment manager under its own tag.
                ShakeActionDialog.create().show(getActivity().getSupportFragmentManager(), "SHAKE_ACTION");
                break;

            case R.id.linShakeForce:
                ShakeForceDialog.create().show(getActivity().getSupportFragmentManager(), "SHAKE_FORCE");
                break;

            case R.id.linLibraryOrder:
                LibraryPreferenceDialog.newInstance().show(getActivity().getSupportFragmentManager(), "LIBRARY_ORDER");
                break;

            case R.id.linRefreshLibrary:
                break;

            case R.id.linPrivacyPolicy:
                // Opens the privacy policy address held in a string resource with whichever app
                // handles ACTION_VIEW for it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.privacy))));
                break;

            case R.id.linPrimaryColor:
                // Both pickers open on the theme's resolved colorPrimary, and the picked color is
                // only written to the log.
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(getContext(), ColorUtil.resolveThemeColor(getContext(), R.attr.colorPrimary), "");
                colorPickerDialog.show();
                colorPickerDialog.setOnColorChangedListener(color -> Log.e(TAG, "onChangeColor: color==> " + color));
                break;

            case R.id.linSecondaryColor:
                ColorPickerDialog secondaryColorPickerDialog = new ColorPickerDialog(getContext(), ColorUtil.resolveThemeColor(getContext(), R.attr.colorPrimary), "");
                secondaryColorPickerDialog.show();
                secondaryColorPickerDialog.setOnColorChangedListener(color -> Log.e(TAG, "onChangeColor: secondaryColorPickerDialog==> " + color));
                break;
        }
    }

    /**
     * Lets other classes refresh the force label from preferences. It writes to the label from the
     * last view this fragment created.
     */
    public static void setShakeForceValue() {
        txtShakeForce.setText(String.valueOf(PreferenceUtil.getShakeForce()));
    }

    @Override
    public boolean handleBackPress() {
        return false;
    }
}
