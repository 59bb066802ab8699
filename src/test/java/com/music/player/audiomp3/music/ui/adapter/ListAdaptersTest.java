/*
 * Runs LibraryFragmentTest's setup, then checks multi-select in the genre list (tab 5), the year
 * list (tab 7) and the stored playlists opened from the drawer. selectBothThenOpen exercises
 * selection on an item list, then opens one item's songs, and selectAllAndShare exercises
 * selection, select all and share on those songs. Every step idles the main looper through
 * press().
 */
package com.music.player.audiomp3.music.ui.adapter;

import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.actionBar;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.actionItem;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.activity;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest;
import com.music.player.audiomp3.music.utils.PlaylistsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Multi-select in the genre, year and playlist lists, over LibraryFragmentTest's songs: genres
 * [Jazz, ad, Rock], years [2020, ad, 2019], Rock's songs [Beta, ad, Gamma], 2019's [Alpha, ad, Beta].
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ListAdaptersTest {

    @Before
    public void setUp() throws Exception {
        // Fills the static state that the imported helpers read.
        new LibraryFragmentTest().setUp();
    }

    /**
     * Each press is followed by an idle, so the action bar and any newly opened list are updated
     * before the next step.
     */
    private static void press(RecyclerView list, int position, boolean longPress) {
        if (longPress) AppStart.row(list, position).performLongClick();
        else AppStart.row(list, position).performClick();
        AppStart.idle();
    }

    /** Long presses rows 0 and 2 of an item list, taps them off again, then opens row 2's songs. */
    private static RecyclerView selectBothThenOpen(int tab) {
        RecyclerView list = tab(tab);
        press(list, 0, true);
        press(list, 2, true);
        assertEquals("2 Selected", actionBar().getTitle().toString());
        // In selection mode a tap toggles the row, so these two taps empty the selection; only the
        // third tap, made with nothing selected, opens row 2.
        press(list, 0, false);
        press(list, 2, false);
        press(list, 2, false);
        // Reads the song list that the opened item puts into the activity.
        return activity.findViewById(R.id.recyclerViewAlbumSongsList);
    }

    /** Long presses both songs of the list, selects all and shares them. */
    private static void selectAllAndShare(RecyclerView songs) {
        press(songs, 0, true);
        press(songs, 2, true);
        assertEquals("2 Selected", actionBar().getTitle().toString());
        // Select all leaves the count at 2, because the ad row between the two songs is not
        // counted.
        actionItem(R.id.action_check);
        assertEquals("2 Selected", actionBar().getTitle().toString());
        actionItem(R.id.action_share);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's inner intent carries two stream URIs, one per song.
        assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void genreSongsMarkThePlayingOneAndASecondLongPressAddsToTheSelection() {
        // Starts a song from row 3 of tab 2, so that the genre song list opened next has a playing
        // row to mark.
        AppStart.row(tab(2), 3).performClick();
        RecyclerView songs = selectBothThenOpen(5);
        // Row 2 of Rock's list, Gamma, carries the playing indicator.
        assertEquals(View.VISIBLE, AppStart.row(songs, 2).findViewById(R.id.img_playSongIndicator).getVisibility());
        selectAllAndShare(songs);
    }

    @Test
    public void aSecondLongPressAddsToTheYearSelectionAndSelectAllLeavesOutTheAdRow() {
        // On the year tab, rows 0 and 2 are 2020 and 2019, so the list opened is 2019's [Alpha,
        // ad, Beta].
        selectAllAndShare(selectBothThenOpen(7));
    }

    @Test
    public void aLongPressSelectsStoredPlaylistsIntoOneSelectionButNoBuiltInList() {
        PlaylistsUtil.createPlaylist(activity, "Trip");
        PlaylistsUtil.createPlaylist(activity, "Walk");
        AppStart.drawer(activity, R.id.nav_playlists);
        // Looks up the playlist list inside the drawer content container once the drawer item is
        // tapped.
        RecyclerView playlists = AppStart.list(activity.findViewById(R.id.drawer_content_container), R.id.recycler_view, 6);
        press(playlists, 0, true);
        press(playlists, 4, true);
        press(playlists, 5, true);
        // Three long presses yield only 2 selected: the press on row 0 adds nothing, and rows 4
        // and 5 are counted.
        assertEquals("2 Selected", actionBar().getTitle().toString());
    }
}
