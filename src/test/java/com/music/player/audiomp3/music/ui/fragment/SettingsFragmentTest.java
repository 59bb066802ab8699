package com.music.player.audiomp3.music.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.ShakeForceDialog;
import com.music.player.audiomp3.music.shakeEvent.ShakeEventListener;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void enablingShakeAndSettingItsForceIsSavedAndShown() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        activity.setSupportActionBar(new Toolbar(activity));
        PreferenceUtil.getInstance(activity); // as MainActivity does first
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, SettingsFragment.newInstance()).commitNow();
        activity.findViewById(R.id.linEnableShake).performClick();
        assertTrue(PreferenceUtil.getIsShakeEnable());

        activity.findViewById(R.id.linShakeForce).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShakeForceDialog dialog = (ShakeForceDialog) activity.getSupportFragmentManager().findFragmentByTag("SHAKE_FORCE");
        ((SeekBar) dialog.getDialog().findViewById(R.id.seekShakeForce)).setProgress(42);
        ((MaterialDialog) dialog.getDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(42, PreferenceUtil.getShakeForce());
        assertEquals(42, ShakeEventListener.MIN_FORCE);
        assertEquals("42", ((TextView) activity.findViewById(R.id.txtShakeForce)).getText().toString());
    }
}
