/*
 * Tests the create, add-to and delete playlist dialogs against a library that
 * LoadersTest.scanLibrary builds in a temporary folder, with songs taken in SongLoader's order.
 * show displays a dialog fragment and idles the main looper so its dialog exists. create types a
 * name and presses the positive button. titles reads a playlist's songs back by id. The tests
 * check the playlist count, song order, the duplicate-name toast, and that deleted songs drop out
 * of playlists.
 */
package com.music.player.audiomp3.music.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.loader.LoadersTest;
import com.music.player.audiomp3.music.loader.PlaylistLoader;
import com.music.player.audiomp3.music.loader.PlaylistSongLoader;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Playlist;
import com.music.player.audiomp3.music.model.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistDialogsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private AppCompatActivity activity;
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        LoadersTest.scanLibrary(activity, temp.getRoot());
        songs = SongLoader.getAllSongs(activity);
    }

    /**
     * Also used by DeleteSongsDialogTest. Idling is needed because the fragment is committed
     * through the main looper, so getDialog is only available afterwards.
     */
    static MaterialDialog show(AppCompatActivity activity, DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) fragment.getDialog();
    }

    private void create(String name, Song song) {
        MaterialDialog dialog = show(activity, CreatePlaylistDialog.create(song));
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * The titles come back in the order PlaylistSongLoader returns them.
     */
    private List<String> titles(Playlist playlist) {
        List<String> titles = new ArrayList<>();
        for (Song song : PlaylistSongLoader.getPlaylistSongList(activity, playlist.id)) titles.add(song.title);
        return titles;
    }

    @Test
    public void createdWithItsSongAndAnExistingNameRefused() {
        create("Trip", songs.get(3));
        // The second create with the same name is refused, so Trip keeps only songs.get(3), Dawn,
        // and songs.get(0) is never added.
        create("Trip", songs.get(0));

        List<Playlist> playlists = PlaylistLoader.getAllPlaylists(activity);
        assertEquals(1, playlists.size());
        assertEquals(List.of("Dawn"), titles(playlists.get(0)));
        assertEquals("Playlist Trip already exists.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void songsAddedAfterTheOthersAndDeletedSongsRemoved() {
        create("Trip", songs.get(3));
        // Songs 1 and 0 are passed in that order; the assertions expect tapping row 1 to append
        // them to Trip as Blue then azure.
        MaterialDialog dialog = show(activity, AddToPlaylistDialog.create(List.of(songs.get(1), songs.get(0))));
        dialog.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        Playlist trip = PlaylistLoader.getAllPlaylists(activity).get(0);
        assertEquals(List.of("Dawn", "Blue", "azure"), titles(trip));
        // The playlist entry must equal the Song that SongLoader returned, not just share its
        // title.
        assertEquals(songs.get(1), PlaylistSongLoader.getPlaylistSongList(activity, trip.id).get(1));

        // Deleting song 1 through the dialog must also remove it from Trip.
        show(activity, DeleteSongsDialog.create(songs.get(1))).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(List.of("Dawn", "azure"), titles(trip));
    }
}
