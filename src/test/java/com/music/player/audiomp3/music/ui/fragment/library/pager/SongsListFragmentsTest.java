package com.music.player.audiomp3.music.ui.fragment.library.pager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest;
import com.music.player.audiomp3.music.utils.PlaylistsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The song lists of an album, artist, genre, year and composer, opened from the library's tabs over
 * LibraryFragmentTest's songs: Alpha (Ann, Sky, Jazz, Cole, 2019), Beta (Bob, Sea, Rock, Dana, 2019)
 * and Gamma (as Beta, 2020).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SongsListFragmentsTest {

    /** Tab and row of album Sea, artist Bob, genre Rock, year 2019 and composer Dana: two songs each. */
    private static final int[][] LISTS = {{0, 0}, {1, 2}, {5, 2}, {7, 2}, {8, 2}};
    private static final String[] TITLES = {"Sea", "Bob", "Rock", "2019", "Dana"};
    private static final int[] JAZZ = {5, 0};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        new LibraryFragmentTest().setUp();
        controller = LibraryFragmentTest.controller;
        activity = controller.get();
    }

    /** Taps the row of the library's tab, which opens its song list over what is shown. */
    private void open(int[] tabAndRow) {
        RecyclerView tab = LibraryFragmentTest.tab(tabAndRow[0]);
        AppStart.row(tab, tabAndRow[1]).findViewById(tabAndRow[0] == 0 ? R.id.lin_album : R.id.lin_artistItem).performClick();
        AppStart.idle();
    }

    private void back() {
        activity.onBackPressed();
        AppStart.idle();
    }

    /** The title and row count of the song list on top, or "" when none is shown. */
    private String shown() {
        RecyclerView list = activity.findViewById(R.id.recyclerViewAlbumSongsList);
        return list == null ? "" : ((TextView) activity.findViewById(R.id.txt_albumTitle)).getText() + " " + list.getAdapter().getItemCount();
    }

    private long indicatorReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.getIntentFilter().hasAction("update_plaY_song_indicator_broadcast")).count();
    }

    @Test
    public void aListShownAgainHasOneAdRowAndLeavesNoReceiverBehind() {
        long receivers = indicatorReceivers();
        for (int i = 0; i < LISTS.length; i++) {
            open(LISTS[i]);
            open(JAZZ);
            back();
            assertEquals(TITLES[i] + " 3", shown());
            back();
        }
        assertEquals(receivers, indicatorReceivers());
    }

    @Test
    public void addingASongToAPlaylistKeepsItInTheList() {
        PlaylistsUtil.createPlaylist(activity, "Trip");
        for (int[] list : new int[][]{LISTS[0], JAZZ}) {
            open(list);
            String shown = shown();
            AppStart.row(activity.findViewById(R.id.recyclerViewAlbumSongsList), 0).findViewById(R.id.img_songOptionMenu).performClick();
            ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_add_to_playlist, 0);
            AppStart.idle();
            AppStart.dialog(activity, "ADD_PLAYLIST").getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
            AppStart.idle();
            assertEquals(shown, shown());
            back();
        }
    }

    @Test
    public void theListsComeBackWhenTheActivityIsRecreated() {
        for (int[] list : LISTS) open(list);
        activity = controller.recreate().get();
        AppStart.idle();
        for (int i = LISTS.length - 1; i >= 0; i--) {
            assertEquals(TITLES[i] + " 3", shown());
            back();
        }
    }
}
