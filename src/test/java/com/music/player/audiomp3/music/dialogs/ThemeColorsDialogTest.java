package com.music.player.audiomp3.music.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.shape.MaterialShapeDrawable;
import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.ColorUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drawer > Theme, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ThemeColorsDialogTest {

    @Test
    public void aPickedColourIsStoredAndTheRestartedAppWearsIt() throws Exception {
        MainActivity activity = AppStart.launch().get();
        AppStart.drawer(activity, R.id.nav_theme);
        RecyclerView colours = (RecyclerView) AppStart.dialog(activity, "THEME").findViewById(R.id.recyclerView);
        AppStart.row(colours, 2).performClick();

        assertEquals("theme3", PreferenceUtil.getInstance(activity).getThemeName());
        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, relaunch).setup().get();
        int colour = Color.parseColor(activity.getResources().getStringArray(R.array.colorsarray)[2]);
        assertEquals(colour, ColorUtil.resolveThemeColor(restarted, R.attr.colorPrimary));
        assertEquals(colour, ((MaterialShapeDrawable) restarted.findViewById(R.id.topAppBar).getBackground())
                .getFillColor().getDefaultColor());
    }
}
