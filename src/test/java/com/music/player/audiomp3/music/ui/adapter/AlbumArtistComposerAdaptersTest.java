/*
 * Runs LibraryFragmentTest's setup and uses its static helpers to drive the album, artist and
 * composer lists, at tab indices 0, 1 and 8. Each test loops over the three tabs, resetting state
 * between passes by closing the action bar or going back. The 2000dp-high screen qualifier gives
 * the lists room to lay out their rows at once.
 */
package com.music.player.audiomp3.music.ui.adapter;

import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.actionBar;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.actionItem;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.activity;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.queue;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The Album, Artist and Composer tabs and the song lists of Sea, Bob and Dana (Beta, an ad row, Gamma), over the
 * library of {@link LibraryFragmentTest}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AlbumArtistComposerAdaptersTest {

    @Before
    public void setUp() throws Exception {
        // Fills the static state that the imported helpers read: activity, tab(), actionBar(),
        // actionItem() and queue().
        new LibraryFragmentTest().setUp();
    }

    /** Long presses row 0, then the row given, and returns the bar's title. */
    private static String longPress(RecyclerView list, int row, int itemId) {
        // The first long press starts selection on row 0, and the second adds the given row, so
        // the bar title counts both.
        AppStart.row(list, 0).findViewById(itemId).performLongClick();
        AppStart.row(list, row).findViewById(itemId).performLongClick();
        return actionBar().getTitle().toString();
    }

    private static void closeBar() {
        // Closing the action mode clears the selection, so the next loop pass starts from none
        // selected.
        actionBar().findViewById(R.id.action_mode_close_button).performClick();
        AppStart.idle();
    }

    @Test
    public void aSecondLongPressAddsToTheSelection() {
        // Each entry is {tab index, row to add, id of the view that takes the long press}.
        int[][] rows = {{0, 1, R.id.lin_album}, {1, 2, R.id.lin_artistItem}, {8, 2, R.id.lin_artistItem}};
        for (int[] row : rows) {
            assertEquals("2 Selected", longPress(tab(row[0]), row[1], row[2]));
            closeBar();
        }
    }

    @Test
    public void songListsSelectShareAndPlayTheirSongsWithoutTheAdRow() {
        int[][] items = {{0, 0, R.id.lin_album}, {1, 2, R.id.lin_artistItem}, {8, 2, R.id.lin_artistItem}};
        for (int[] item : items) {
            // Tapping the item's view opens its song list.
            AppStart.row(tab(item[0]), item[1]).findViewById(item[2]).performClick();
            RecyclerView list = AppStart.list(activity.getWindow().getDecorView(), R.id.recyclerViewAlbumSongsList, 3);
            // Rows 0 and 2 are Beta and Gamma, since row 1 is the ad row.
            assertEquals("2 Selected", longPress(list, 2, R.id.lin_albumSongItem));
            // Select all still shows 2 selected, so the ad row is not counted.
            actionItem(R.id.action_check);
            assertEquals("2 Selected", actionBar().getTitle().toString());
            actionItem(R.id.action_share);
            Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            // The shared intent carries one stream URI per selected song.
            assertEquals(2, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
            closeBar();
            if (item[0] == 8) {
                FastScrollRecyclerView.SectionedAdapter adapter = (FastScrollRecyclerView.SectionedAdapter) list.getAdapter();
                // The composer's song list gives section names B, empty and G for Beta, the ad row
                // and Gamma, joined here as "B;;G".
                assertEquals("B;;G", adapter.getSectionName(0) + ";" + adapter.getSectionName(1) + ";" + adapter.getSectionName(2));
            }

            // Tapping Gamma plays the list without the ad row: the queue is [Beta, Gamma] and
            // Gamma is current.
            AppStart.row(list, 2).findViewById(R.id.lin_albumSongItem).performClick();
            assertEquals(List.of("Beta", "Gamma"), queue());
            assertEquals("Gamma", MusicPlayerRemote.getCurrentSong().title);
            // Back returns to the tabs, so the next pass can tap its tab's item.
            activity.onBackPressed();
            AppStart.idle();
        }
    }
}
