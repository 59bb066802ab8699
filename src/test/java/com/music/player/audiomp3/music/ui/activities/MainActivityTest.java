package com.music.player.audiomp3.music.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.ui.fragment.library.LibraryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsToTheLibrary() throws Exception {
        TestMusic.mp3(AppStart.musicFolder(), "a.mp3", "Alpha", "Ann", "Sky", 1.0);
        MainActivity activity = AppStart.launch().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content_container)
                instanceof LibraryFragment);
        assertEquals("Library", activity.getSupportActionBar().getTitle());
    }
}
