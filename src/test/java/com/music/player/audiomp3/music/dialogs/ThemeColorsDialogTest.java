/*
 * Picks the third colour in the theme dialog opened from the drawer. It then checks that the theme
 * name is stored and the activity finishes. Finally, the restarted MainActivity, built from the
 * intent it fired, must resolve colorPrimary to that colour and fill its top app bar with it.
 */
package com.music.player.audiomp3.music.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.RobolectricTestRunner;

/** Drawer > Theme, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ThemeColorsDialogTest {

    @Test
    public void aPickedColourIsStoredAndTheRestartedAppWearsIt() throws Exception {
        MainActivity activity = AppStart.launch().get();
        AppStart.drawer(activity, R.id.nav_theme);
        RecyclerView colours = (RecyclerView) AppStart.dialog(activity, "THEME").findViewById(R.id.recyclerView);
        // Row 2 maps to the stored name theme3, so theme names count from 1.
        AppStart.row(colours, 2).performClick();

        assertEquals("theme3", PreferenceUtil.getInstance(activity).getThemeName());
        assertTrue(activity.isFinishing());
        MainActivity restarted = AppStart.started(MainActivity.class);
        // The expected colour is parsed from the entry at index 2 of the colours array, the same
        // position as the tapped row.
        int colour = Color.parseColor(activity.getResources().getStringArray(R.array.colorsarray)[2]);
        assertEquals(colour, ColorUtil.resolveThemeColor(restarted, R.attr.colorPrimary));
        assertEquals(colour, ((MaterialShapeDrawable) restarted.findViewById(R.id.topAppBar).getBackground())
                .getFillColor().getDefaultColor());
    }
}
