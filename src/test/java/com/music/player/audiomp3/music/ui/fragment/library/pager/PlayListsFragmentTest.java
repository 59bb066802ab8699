/*
 * Opens the Playlists screen from the drawer over a library scanned from the music folder. The
 * tests check the built-in lists, a playlist made from a song's menu, row menus and long-press
 * selection. They also check that lists keep a single ad row after the user leaves and returns and
 * after the activity is recreated. Lists are fetched through AppStart.list with the row count to
 * expect. The Playlists screen is in drawer_content_container and the screens it opens are in
 * content_libraryContainer. Rows with no title view read as "-".
 */
package com.music.player.audiomp3.music.ui.fragment.library.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.music.player.audiomp3.music.AppStart.row;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.loader.LoadersTest;
import com.music.player.audiomp3.music.loader.PlaylistLoader;
import com.music.player.audiomp3.music.loader.PlaylistSongLoader;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Drawer > Playlists, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PlayListsFragmentTest {

    /**
     * Kept so leaveAndReturn can drive the lifecycle and the recreate test can rebuild the
     * activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The scan runs before launch, so the first screens can see the songs.
        LoadersTest.scanLibrary(RuntimeEnvironment.getApplication(), AppStart.musicFolder());
        controller = AppStart.launch();
        activity = controller.get();
        // Each screen hears of the playing song once its view is made, before its rows load.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // The callback is registered with false, so it fires only for fragments of the
            // activity's own manager, not for nested ones.
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                Util.updatePlaySongIndicatorBroadcast(activity);
            }
        }, false);
        AppStart.drawer(activity, R.id.nav_playlists);
    }

    private RecyclerView playlists(int rows) {
        return AppStart.list(activity.findViewById(R.id.drawer_content_container), R.id.recycler_view, rows);
    }

    private RecyclerView songs(int id, int rows) {
        return AppStart.list(activity.findViewById(R.id.content_libraryContainer), id, rows);
    }

    /** Taps the row and gives the screen it opened. */
    private Fragment open(RecyclerView list, int position) {
        row(list, position).performClick();
        // Runs the transaction that the tap queued, so the opened screen can be found at once.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_libraryContainer);
    }

    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i).findViewById(R.id.title);
            titles.add(title == null ? "-" : title.getText().toString());
        }
        return titles;
    }

    /** Picks the item of the row's menu, an androidx PopupMenu. */
    private void playlistMenu(View row, int itemId) {
        row.findViewById(R.id.ivMore).performClick();
        // This menu appears as a popup window whose ListView holds the MenuItems; every matching
        // item is clicked.
        ListView items = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, 0);
        }
        ShadowLooper.idleMainLooper();
    }

    private void newPlaylistFromSongMenu(View songRow, String name) {
        songRow.findViewById(R.id.menu).performClick();
        // A song row's menu is a framework PopupMenu, so it is driven through ShadowPopupMenu.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_add_to_playlist, 0);
        ShadowLooper.idleMainLooper();
        // Position 0 of ADD_PLAYLIST opens the ADD_TO_PLAYLIST dialog, which asks for the new
        // playlist's name.
        AppStart.dialog(activity, "ADD_PLAYLIST").getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        AppStart.dialog(activity, "ADD_TO_PLAYLIST").getInputEditText().setText(name);
        AppStart.dialog(activity, "ADD_TO_PLAYLIST").getActionButton(DialogAction.POSITIVE).performClick();
        AppStart.idle();
    }

    @Test
    public void eachBuiltInRowOpensItsOwnListAfterPlays() {
        RecyclerView playlists = playlists(4);
        // Row 3 is a built-in list and shows no menu button.
        assertEquals(View.GONE, row(playlists, 3).findViewById(R.id.ivMore).getVisibility());
        assertTrue(open(playlists, 0) instanceof LastAddedSongsListFragment);
        RecyclerView lastAdded = songs(R.id.recyclerViewAlbumSongsList, 5);
        assertEquals(List.of("Dawn", "-", "Cold", "azure", "Blue"), titles(lastAdded));
        // Plays Cold, Blue, Cold, so Cold has two plays and Blue one; the mini player then pauses.
        for (int position : new int[]{2, 4, 2}) row(lastAdded, position).performClick();
        activity.findViewById(R.id.mini_player_play_pause).performClick();
        activity.getSupportFragmentManager().popBackStackImmediate();

        assertTrue(open(playlists, 2) instanceof RecentSongsListFragment);
        assertEquals(List.of("Blue", "-", "Cold"), titles(songs(R.id.recyclerViewAlbumSongsList, 3)));
        activity.getSupportFragmentManager().popBackStackImmediate();
        assertTrue(open(playlists, 3) instanceof MyTopSongsListFragment);
        // Top songs ranks Cold, with two plays, above Blue, with one.
        assertEquals(List.of("Cold", "-", "Blue"), titles(songs(R.id.recyclerViewAlbumSongsList, 3)));
    }

    @Test
    public void aPlaylistMadeFromASongsMenuOpensPlaysAndLosesItsDeletedSongs() {
        open(playlists(4), 0);
        RecyclerView lastAdded = songs(R.id.recyclerViewAlbumSongsList, 5);
        newPlaylistFromSongMenu(row(lastAdded, 0), "Trip");
        // The second attempt reuses the name Trip, so only the toast results and Cold is never
        // added.
        newPlaylistFromSongMenu(row(lastAdded, 2), "Trip");
        assertEquals("Playlist Trip already exists.", ShadowToast.getTextOfLatestToast());
        activity.getSupportFragmentManager().popBackStackImmediate();

        // The new playlist makes a fifth row, at position 4, after the four built-in ones.
        RecyclerView playlists = playlists(5);
        assertTrue(open(playlists, 4) instanceof PlaylistsDetialsFragment);
        assertEquals(List.of("Dawn"), titles(songs(R.id.recyclerViewAlbum, 1)));
        activity.getSupportFragmentManager().popBackStackImmediate();

        playlistMenu(row(playlists, 4), R.id.action_play);
        Song dawn = MusicPlayerRemote.getCurrentSong();
        assertEquals("Dawn", dawn.title);
        assertTrue(MusicPlayerRemote.isPlaying());
        playlistMenu(row(playlists, 4), R.id.action_play_next);
        // Play next adds Trip's one song again, making a queue of 2.
        assertEquals(2, MusicPlayerRemote.getPlayingQueue().size());
        playlistMenu(row(playlists, 4), R.id.action_delete);
        AppStart.dialog(activity, "DELETE_SONGS").getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(dawn.data).exists());
        // Trip is the only user playlist, so it is entry 0; deleting Dawn's file also emptied it.
        long trip = PlaylistLoader.getAllPlaylists(activity).get(0).id;
        assertEquals(List.of(), PlaylistSongLoader.getPlaylistSongList(activity, trip));
    }

    /** The user leaves the app and comes back to it. */
    private void leaveAndReturn() {
        // Drives the activity through pause, stop, restart, start and resume, then idles so the
        // lists reload.
        controller.pause().stop().restart().start().resume();
        AppStart.idle();
    }

    @Test
    public void listsKeepOneAdRowWhenShownAgainAndAfterTheActivityIsRecreated() {
        open(playlists(4), 0);
        RecyclerView lastAdded = songs(R.id.recyclerViewAlbumSongsList, 5);
        newPlaylistFromSongMenu(row(lastAdded, 0), "Trip");
        row(lastAdded, 2).findViewById(R.id.menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_add_to_playlist, 0);
        ShadowLooper.idleMainLooper();
        // Position 1 is the existing Trip, so Cold joins Dawn there.
        AppStart.dialog(activity, "ADD_PLAYLIST").getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        AppStart.idle();
        leaveAndReturn();
        // Still 5 rows: the built-in four and Trip.
        assertEquals(5, playlists(5).getAdapter().getItemCount());
        assertEquals(List.of("Dawn", "-", "Cold", "azure", "Blue"), titles(songs(R.id.recyclerViewAlbumSongsList, 5)));

        // Opens the Recent, Top and Trip screens one over another, leaving Trip on top.
        for (int position : new int[]{2, 3, 4}) open(playlists(5), position);
        leaveAndReturn();
        assertEquals(List.of("Dawn", "-", "Cold"), titles(songs(R.id.recyclerViewAlbum, 3)));
        // Recreating must rebuild Trip's list with one ad row, the same as after leaving and
        // returning.
        controller.recreate();
        activity = controller.get();
        assertEquals(List.of("Dawn", "-", "Cold"), titles(songs(R.id.recyclerViewAlbum, 3)));
    }

    @Test
    public void aLongPressSelectsPlaylistsButNotTheBuiltInOnes() {
        open(playlists(4), 0);
        newPlaylistFromSongMenu(row(songs(R.id.recyclerViewAlbumSongsList, 5), 2), "Trip");
        activity.getSupportFragmentManager().popBackStackImmediate();
        RecyclerView playlists = playlists(5);

        row(playlists, 4).performLongClick();
        ActionBarContextView bar = activity.findViewById(R.id.action_mode_bar);
        assertEquals("1 Selected", bar.getTitle());
        // Tapping built-in row 3 during selection leaves the count at 1.
        row(playlists, 3).performClick();
        assertEquals("1 Selected", bar.getTitle());
        ActionMenuView menu = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ActionMenuView) menu = (ActionMenuView) bar.getChildAt(i);
        }
        // Menu actions are fired through the ActionMenuView's menu directly rather than by tapping
        // views; select all still counts 1, since it never picks a built-in list.
        menu.getMenu().performIdentifierAction(R.id.action_check, 0);
        assertEquals("1 Selected", bar.getTitle());
        menu.getMenu().performIdentifierAction(R.id.action_play, 0);
        // Playing the selection queues only Trip's song Cold.
        assertEquals("Cold", MusicPlayerRemote.getCurrentSong().title);
        assertEquals(1, MusicPlayerRemote.getPlayingQueue().size());
    }
}
