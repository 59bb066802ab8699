package com.music.player.audiomp3.music.ui.adapter;

import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.activity;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.list;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.open;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.queue;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.row;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.songList;
import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import androidx.appcompat.view.ActionMode;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.List;

/** Multi-select and fast-scroll sections of the library's lists; a long press starts the same action mode from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LibraryAdaptersTest {

    /** Selects all, then queues the selection; returns the fast-scroll sections. */
    private String selectAllAndQueue(ActionMode mode, FastScrollRecyclerView.SectionedAdapter adapter) {
        StringBuilder sections = new StringBuilder();
        for (int i = 0; i < 3; i++) sections.append(adapter.getSectionName(i)).append(';');
        int queued = MusicPlayerRemote.getPlayingQueue().size();
        mode.getMenu().performIdentifierAction(R.id.action_check, 0);
        assertEquals("2 Selected", mode.getTitle());
        mode.getMenu().performIdentifierAction(R.id.action_addToQueue, 0);
        assertEquals(queued + 3, MusicPlayerRemote.getPlayingQueue().size());
        return sections.toString();
    }

    @Test
    public void selectAllLeavesOutAdRowsAndTheSelectionIsQueued() throws Exception {
        LibraryFragmentTest.start();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("song_sort_order", "year DESC").commit();
        AlbumAdapter albums = (AlbumAdapter) list(0).getAdapter();
        assertEquals("S;S;;", selectAllAndQueue(albums.actionMode = activity.startSupportActionMode(albums.callback), albums));
        albums.actionMode.getMenu().performIdentifierAction(R.id.action_play, 0);
        assertEquals(3, MusicPlayerRemote.getPlayingQueue().size());
        ArtistAdapter artists = (ArtistAdapter) list(1).getAdapter();
        assertEquals("A;;B;", selectAllAndQueue(artists.actionMode = activity.startSupportActionMode(artists.callback), artists));
        GenresAdapter genres = (GenresAdapter) list(5).getAdapter();
        assertEquals("J;;R;", selectAllAndQueue(genres.actionMode = activity.startSupportActionMode(genres.callback), genres));
        YearsSongsAdapter years = (YearsSongsAdapter) list(7).getAdapter();
        assertEquals("2;;2;", selectAllAndQueue(years.actionMode = activity.startSupportActionMode(years.callback), years));
        ComposerAdapter composers = (ComposerAdapter) list(8).getAdapter();
        assertEquals("C;;D;", selectAllAndQueue(composers.actionMode = activity.startSupportActionMode(composers.callback), composers));
    }

    @Test
    public void aSongListPlaysFromARowQueuesFromItsMenuAndSelectsRows() throws Exception {
        LibraryFragmentTest.start();
        open(0, 0);
        row(songList(), 2).findViewById(R.id.lin_albumSongItem).performClick();
        assertEquals("Gamma", MusicPlayerRemote.getCurrentSong().title);
        row(songList(), 0).findViewById(R.id.img_songOptionMenu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_add_to_current_playing, 0);

        AlbumSongListAdapter songs = (AlbumSongListAdapter) songList().getAdapter();
        songs.isLongClicked = true;
        songs.actionMode = activity.startSupportActionMode(songs.callback);
        row(songList(), 2).findViewById(R.id.lin_albumSongItem).performClick();
        assertEquals("1 Selected", songs.actionMode.getTitle());
        songs.actionMode.getMenu().performIdentifierAction(R.id.action_addToQueue, 0);
        assertEquals(List.of("Beta", "Gamma", "Beta", "Gamma"), queue());
    }
}
