package com.music.player.audiomp3.music.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.music.player.audiomp3.music.loader.LoadersTest;
import com.music.player.audiomp3.music.loader.PlaylistLoader;
import com.music.player.audiomp3.music.loader.PlaylistSongLoader;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsUtilTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        LoadersTest.scanLibrary(context, temp.getRoot());
        songs = SongLoader.getAllSongs(context);
    }

    private List<String> titles(long playlistId) {
        List<String> titles = new ArrayList<>();
        for (Song song : PlaylistSongLoader.getPlaylistSongList(context, playlistId)) titles.add(song.title);
        return titles;
    }

    @Test
    public void songsAddedInOrderAndRemovedWithTheirFiles() {
        long id = PlaylistsUtil.createPlaylist(context, "Trip");
        PlaylistsUtil.addToPlaylist(context, List.of(songs.get(3), songs.get(1)), id, true);
        PlaylistsUtil.addToPlaylist(context, List.of(songs.get(0)), id, true);
        assertEquals("Trip", PlaylistLoader.getAllPlaylists(context).get(0).name);
        assertEquals(List.of("Dawn", "Blue", "azure"), titles(id));
        assertEquals(songs.get(1), PlaylistSongLoader.getPlaylistSongList(context, id).get(1));

        MusicUtil.deleteSongs(context, List.of(songs.get(1)));
        assertEquals(List.of("Dawn", "azure"), titles(id));
    }

    @Test
    public void existingNameIsKnown() {
        assertFalse(PlaylistsUtil.doesPlaylistExist(context, "Trip"));
        PlaylistsUtil.createPlaylist(context, "Trip");
        assertTrue(PlaylistsUtil.doesPlaylistExist(context, "Trip"));
        assertFalse(PlaylistsUtil.doesPlaylistExist(context, "Trip 2"));
    }
}
