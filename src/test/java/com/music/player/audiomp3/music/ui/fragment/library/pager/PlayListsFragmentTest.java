package com.music.player.audiomp3.music.ui.fragment.library.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.loader.LoadersTest;
import com.music.player.audiomp3.music.loader.PlaylistLoader;
import com.music.player.audiomp3.music.loader.PlaylistSongLoader;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.service.MusicServiceTest;
import com.music.player.audiomp3.music.slidewindow.activity.AbsMusicServiceActivityTest;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Drawer > Playlists, in an activity with the main screen's layout. */
@RunWith(RobolectricTestRunner.class)
public class PlayListsFragmentTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private Host activity;

    public static class Host extends AbsMusicServiceActivityTest.ServiceActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            setSupportActionBar(findViewById(R.id.topAppBar));
        }
    }

    @Before
    public void setUp() throws Exception {
        MusicServiceTest.bind();
        activity = Robolectric.buildActivity(Host.class).setup().get();
        LoadersTest.scanLibrary(activity, temp.getRoot());
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.drawer_content_container, PlayListsFragment.newInstance()).commitNow();
    }

    /** The list in the container once its loader has filled it, laid out. */
    private RecyclerView list(int container, int id, int rows) throws InterruptedException {
        RecyclerView list = null;
        for (int i = 0; i < 500 && (list == null || list.getAdapter() == null
                || list.getAdapter().getItemCount() != rows); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            list = activity.findViewById(container).findViewById(id);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    private RecyclerView playlists(int rows) throws InterruptedException {
        return list(R.id.drawer_content_container, R.id.recycler_view, rows);
    }

    private View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row and gives the screen it opened. */
    private Fragment open(RecyclerView list, int position) {
        row(list, position).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_libraryContainer);
    }

    private List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(list, i).findViewById(R.id.title);
            titles.add(title == null ? "-" : title.getText().toString());
        }
        return titles;
    }

    private void songMenu(View row, int itemId) {
        row.findViewById(R.id.menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The playlist row's menu, an androidx PopupMenu. */
    private void playlistMenu(View row, int itemId) {
        row.findViewById(R.id.ivMore).performClick();
        ListView items = (ListView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MaterialDialog dialog(String tag) {
        return (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private void newPlaylistFromSongMenu(View songRow, String name) {
        songMenu(songRow, R.id.action_add_to_playlist);
        dialog("ADD_PLAYLIST").getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog("ADD_TO_PLAYLIST").getInputEditText().setText(name);
        dialog("ADD_TO_PLAYLIST").getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void eachBuiltInRowOpensItsOwnListAfterPlays() throws Exception {
        List<Song> songs = SongLoader.getAllSongs(activity);
        MusicPlayerRemote.openQueue(songs, 0, true);
        MusicPlayerRemote.playSongAt(1);
        MusicPlayerRemote.playSongAt(0);
        MusicPlayerRemote.playSongAt(2);
        RecyclerView playlists = playlists(4);
        assertEquals(View.GONE, row(playlists, 3).findViewById(R.id.ivMore).getVisibility());

        assertTrue(open(playlists, 0) instanceof LastAddedSongsListFragment);
        RecyclerView lastAdded = list(R.id.content_libraryContainer, R.id.recyclerViewAlbumSongsList, 5);
        assertEquals(List.of("Dawn", "-", "Cold", "azure", "Blue"), titles(lastAdded));
        activity.getSupportFragmentManager().popBackStackImmediate();

        assertTrue(open(playlists, 2) instanceof RecentSongsListFragment);
        RecyclerView recent = list(R.id.content_libraryContainer, R.id.recyclerViewAlbumSongsList, 4);
        assertEquals(List.of("azure", "-", "Blue", "Cold"), titles(recent));
        activity.getSupportFragmentManager().popBackStackImmediate();

        assertTrue(open(playlists, 3) instanceof MyTopSongsListFragment);
        RecyclerView top = list(R.id.content_libraryContainer, R.id.recyclerViewAlbumSongsList, 4);
        assertEquals(List.of("azure", "-", "Cold", "Blue"), titles(top));
    }

    @Test
    public void aPlaylistMadeFromASongsMenuOpensPlaysAndLosesItsDeletedSongs() throws Exception {
        RecyclerView playlists = playlists(4);
        open(playlists, 0);
        RecyclerView lastAdded = list(R.id.content_libraryContainer, R.id.recyclerViewAlbumSongsList, 5);
        newPlaylistFromSongMenu(row(lastAdded, 0), "Trip");
        newPlaylistFromSongMenu(row(lastAdded, 2), "Trip");
        assertEquals("Playlist Trip already exists.", ShadowToast.getTextOfLatestToast());
        activity.getSupportFragmentManager().popBackStackImmediate();

        playlists = playlists(5);
        assertEquals(View.VISIBLE, row(playlists, 4).findViewById(R.id.ivMore).getVisibility());
        assertTrue(open(playlists, 4) instanceof PlaylistsDetialsFragment);
        assertEquals(List.of("Dawn"), titles(list(R.id.content_libraryContainer, R.id.recyclerViewAlbum, 1)));
        activity.getSupportFragmentManager().popBackStackImmediate();

        playlistMenu(row(playlists, 4), R.id.action_play);
        assertEquals("Dawn", MusicPlayerRemote.getCurrentSong().title);
        assertTrue(MusicPlayerRemote.isPlaying());
        playlistMenu(row(playlists, 4), R.id.action_play_next);
        assertEquals(2, MusicPlayerRemote.getPlayingQueue().size());

        Song dawn = MusicPlayerRemote.getCurrentSong();
        playlistMenu(row(playlists, 4), R.id.action_delete);
        dialog("DELETE_SONGS").getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(dawn.data).exists());
        long trip = PlaylistLoader.getAllPlaylists(activity).get(0).id;
        assertEquals(List.of(), PlaylistSongLoader.getPlaylistSongList(activity, trip));
    }
}
