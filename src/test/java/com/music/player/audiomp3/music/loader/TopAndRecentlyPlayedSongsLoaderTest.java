/*
 * Reuses the shared four-song library, binds the music service and plays the first two songs in
 * title order, azure then Blue. It then checks that recently played lists the latest play first
 * and that top songs lists the two played songs. It also checks that a song whose media store row
 * is deleted drops out of the top songs.
 */
package com.music.player.audiomp3.music.loader;

import static org.junit.Assert.assertEquals;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;

import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.service.MusicServiceTest;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopAndRecentlyPlayedSongsLoaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void playsShowUpInRecentlyPlayedAndMostPlayed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LoadersTest.scanLibrary(context, temp.getRoot());
        MusicServiceTest.bind();
        List<Song> songs = SongLoader.getAllSongs(context);
        Song first = songs.get(0), second = songs.get(1);
        // The queue holds all four songs, and playing positions 0 and 1 in turn makes first, then
        // second, the last played.
        MusicPlayerRemote.openQueue(songs, 0, true);
        MusicPlayerRemote.playSongAt(0);
        MusicPlayerRemote.playSongAt(1);

        // The song played last, second, comes first.
        assertEquals(Arrays.asList(second, first), TopAndRecentlyPlayedSongsLoader.getRecentlyPlayedSongs(context));
        assertEquals(Arrays.asList(first, second), TopAndRecentlyPlayedSongsLoader.getTopSongs(context));
        // Deletes first's row from the media store by its id, the same way an app outside this one
        // would.
        context.getContentResolver().delete(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, first.id), null, null);
        assertEquals(Arrays.asList(second), TopAndRecentlyPlayedSongsLoader.getTopSongs(context));
    }
}
