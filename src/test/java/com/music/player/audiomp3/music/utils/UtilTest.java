/*
 * Checks Util.getTheme under Robolectric against the app's own resources. Each name from theme1 to
 * theme85 must give a style whose colorPrimary equals the colour at the same position in
 * colorsarray. A name past the last one gives theme1.
 */
package com.music.player.audiomp3.music.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import com.music.player.audiomp3.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    private int colorPrimaryOf(int style) {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), style);
        TypedValue value = new TypedValue();
        // Passing true resolves references, so value.data holds the colour itself rather than a
        // resource id.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    @Test
    public void eachStoredThemeNameGivesTheColourAtItsPosition() {
        String[] colours = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.colorsarray);
        assertEquals(85, colours.length);
        for (int position = 0; position < colours.length; position++) {
            // Positions count from 0 and names from 1, so position 0 is checked against theme1.
            assertEquals("theme" + (position + 1), Color.parseColor(colours[position]),
                    colorPrimaryOf(Util.getTheme("theme" + (position + 1))));
        }
    }

    @Test
    public void unknownThemeNameFallsBackToTheFirstTheme() {
        assertEquals(R.style.theme1, Util.getTheme("theme86"));
    }
}
