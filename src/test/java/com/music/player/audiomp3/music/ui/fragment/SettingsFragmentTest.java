package com.music.player.audiomp3.music.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.colorpicker.ColorPickerDialog;
import com.music.player.audiomp3.music.model.CategoryInfo;
import com.music.player.audiomp3.music.shakeEvent.ShakeEventListener;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** Drawer > Settings, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = AppStart.launch().get();
        AppStart.drawer(activity, R.id.nav_settings);
    }

    /** Taps the settings row and gives the dialog it shows under the tag. */
    private MaterialDialog tap(int row, String tag) {
        activity.findViewById(row).performClick();
        ShadowLooper.idleMainLooper();
        return AppStart.dialog(activity, tag);
    }

    @Test
    public void enablingShakeAndSettingItsForceIsSavedAndShown() {
        activity.findViewById(R.id.linEnableShake).performClick();
        assertTrue(PreferenceUtil.getIsShakeEnable());
        MaterialDialog dialog = tap(R.id.linShakeForce, "SHAKE_FORCE");
        ((SeekBar) dialog.findViewById(R.id.seekShakeForce)).setProgress(42);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(42, PreferenceUtil.getShakeForce());
        assertEquals(42, ShakeEventListener.MIN_FORCE);
        assertEquals("42", ((TextView) activity.findViewById(R.id.txtShakeForce)).getText().toString());
    }

    private CheckBox tab(MaterialDialog dialog, int position) {
        return (CheckBox) AppStart.row((RecyclerView) dialog.getCustomView(), position);
    }

    @Test
    public void hiddenLibraryTabsAreSavedOnOkAndShownAgain() {
        MaterialDialog dialog = tap(R.id.linLibraryOrder, "LIBRARY_ORDER");
        assertEquals("Songs", tab(dialog, 2).getText().toString());
        tab(dialog, 2).performClick();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        List<CategoryInfo> saved = PreferenceUtil.getInstance(activity).getLibraryCategoryInfos();
        assertEquals(CategoryInfo.Category.SONGS, saved.get(2).category);
        assertFalse(saved.get(2).visible);
        assertEquals(8, saved.stream().filter(info -> info.visible).count());
        ShadowLooper.idleMainLooper();
        assertFalse(tab(tap(R.id.linLibraryOrder, "LIBRARY_ORDER"), 2).isChecked());
    }

    @Test
    public void privacyPolicyOpensThePolicyPageAndTheColourRowsAPicker() {
        activity.findViewById(R.id.linPrivacyPolicy).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(activity.getString(R.string.privacy), page.getDataString());
        activity.findViewById(R.id.linPrimaryColor).performClick();
        activity.findViewById(R.id.linSecondaryColor).performClick();
        assertEquals(2, ShadowDialog.getShownDialogs().stream()
                .filter(shown -> shown instanceof ColorPickerDialog && shown.isShowing()).count());
    }
}
