package com.music.player.audiomp3.music.slidewindow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.service.MusicServiceTest;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import phone.PlaybackStandIn;

@RunWith(RobolectricTestRunner.class)
public class AbsSlidingMusicPanelActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    public static class PanelActivity extends AbsSlidingMusicPanelActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected View createContentView() {
            return wrapSlidingMusicPanel(android.R.layout.simple_list_item_1);
        }
    }

    private static void click(PanelActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int visibility(PanelActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void thePanelPlaysPausesExpandsAndBackCollapsesIt() throws Exception {
        PlaybackStandIn.install(RuntimeEnvironment.getApplication());
        PanelActivity activity = Robolectric.buildActivity(PanelActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, visibility(activity, android.R.id.text1));
        assertEquals(View.GONE, visibility(activity, R.id.mini_player));

        MusicPlayerRemote.openQueue(Arrays.asList(MusicServiceTest.song(folder, 1, "one", 3),
                MusicServiceTest.song(folder, 2, "two", 4)), 0, true);
        ShadowLooper.idleMainLooper();
        TextView title = activity.findViewById(R.id.mini_player_title);
        assertEquals("one", title.getText().toString());
        assertEquals("Artist", ((TextView) activity.findViewById(R.id.mini_player_text)).getText().toString());
        assertEquals(View.VISIBLE, visibility(activity, R.id.mini_player));

        click(activity, R.id.mini_player_play_pause);
        assertFalse(MusicPlayerRemote.isPlaying());
        click(activity, R.id.mini_player_play_pause);
        assertTrue(MusicPlayerRemote.isPlaying());
        click(activity, R.id.mini_player_next);
        assertEquals("two", title.getText().toString());

        click(activity, R.id.mini_player);
        assertEquals(View.VISIBLE, visibility(activity, R.id.player));
        assertEquals(View.GONE, visibility(activity, R.id.mini_player));
        assertEquals(View.GONE, visibility(activity, R.id.sliding_content));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        SeekBar slider = activity.findViewById(R.id.player_progress_slider);
        assertEquals(MusicPlayerRemote.getSongDurationMillis(), slider.getMax());
        assertTrue(slider.getProgress() > 0);
        click(activity, R.id.player_previous);
        assertEquals("one", title.getText().toString());
        click(activity, R.id.player_play_pause);
        assertFalse(MusicPlayerRemote.isPlaying());

        activity.onBackPressed();
        assertEquals(View.GONE, visibility(activity, R.id.player));
        assertEquals(View.VISIBLE, visibility(activity, R.id.mini_player));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
