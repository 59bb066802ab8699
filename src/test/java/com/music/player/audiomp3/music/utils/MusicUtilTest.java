package com.music.player.audiomp3.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
import android.provider.MediaStore;

import com.music.player.audiomp3.music.loader.LoadersTest;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void deletingSongsRemovesFilesAndRowsAndTellsTheApp() throws Exception {
        LoadersTest.scanLibrary(context, temp.getRoot());
        boolean[] changed = {false};
        context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        Song blue = SongLoader.getAllSongs(context).get(1);

        MusicUtil.deleteSongs(context, Arrays.asList(blue, null));

        assertFalse(new File(blue.data).exists());
        List<Song> songs = SongLoader.getAllSongs(context);
        assertEquals(3, songs.size());
        assertFalse(songs.contains(blue));
        assertTrue(changed[0]);
    }

    @Test
    public void durationsReadAsMinutesAndSeconds() {
        assertEquals("3:05", MusicUtil.getReadableDurationString(185_000));
        assertEquals("1:02:05", MusicUtil.getReadableDurationString(3_725_000));
    }
}
