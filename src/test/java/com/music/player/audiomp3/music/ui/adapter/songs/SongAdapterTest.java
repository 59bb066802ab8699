/*
 * Writes three tagged MP3 files into the "Music Player" folder, registers them in the media store
 * and binds the music service. It then builds SavedSongListActivity and waits for its song
 * adapter. The tests drive a tap, the row popup menu and the dialogs that menu opens, checking the
 * service queue, playlists, started intents, tags, ringtone settings and file deletion. The last
 * test instead launches the app's Library Song tab to check multi-select around its ad row.
 */
package com.music.player.audiomp3.music.ui.adapter.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mpatric.mp3agic.Mp3File;
import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.cutter.SavedSongListActivity;
import com.music.player.audiomp3.music.loader.PlaylistSongLoader;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.service.MusicServiceTest;
import com.music.player.audiomp3.music.ui.activities.SongTagEditorActivity;
import com.music.player.audiomp3.music.ui.activities.artist.ArtistDetailsActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PlaylistsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.MediaScannerStandIn;
import phone.MediaStoreStandIn;

/**
 * The song list of SavedSongListActivity, which lists the songs of the "Music Player" folder, and the Library's Song
 * tab, which holds an ad row, for multi-select.
 */
@RunWith(RobolectricTestRunner.class)
public class SongAdapterTest {

    /**
     * Built fresh in setUp for each test.
     */
    private SavedSongListActivity activity;
    private RecyclerView list;
    /**
     * Holds the adapter's own dataSet list rather than a copy, in the adapter's order.
     */
    private List<Song> songs;

    @Before
    public void setUp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music Player");
        // Only Alpha has year, track and genre set, and its 2.0-second length shows as "0:02" in
        // the details test.
        TestMusic.mp3(dir, "a.mp3", "Alpha", "Ann", "Sky", "Jazz", null, 2019, 1, 2.0);
        TestMusic.mp3(dir, "b.mp3", "Beta", "Bob", "Sea", 1.0);
        TestMusic.mp3(dir, "c.mp3", "Gamma", "Bob", "Sea", 1.0);
        // The order matters: the files are written, the store is installed, the folder is scanned
        // and the service is bound, all before the activity is built to read the songs.
        MediaStoreStandIn.install();
        MediaScannerStandIn.scan(RuntimeEnvironment.getApplication(), dir);
        MusicServiceTest.bind();
        activity = Robolectric.buildActivity(SavedSongListActivity.class).setup().get();
        list = activity.findViewById(R.id.rec_cutter);
        // The adapter arrives after background work, so the loop idles at most 50 times until it
        // is set. If it is still null, the next line fails with a NullPointerException.
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) AppStart.idle();
        songs = ((SongAdapter) list.getAdapter()).dataSet;
    }

    private View row(int position) {
        return AppStart.row(list, position);
    }

    /**
     * Opens the row's popup through its menu view, then fires the item on the popup that
     * Robolectric shows last.
     */
    private void menu(int position, int itemId) {
        row(position).findViewById(R.id.menu).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        AppStart.idle();
    }

    private MaterialDialog dialog(String tag) {
        // Finds the DialogFragment by its tag and casts its dialog to MaterialDialog. An unknown
        // tag gives null, and the dereference fails.
        return (MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Maps songs to their titles in the same order, so queues can be compared as plain strings.
     */
    private List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.title);
        return titles;
    }

    @Test
    public void aTapPlaysTheListFromTheSongAndMarksItsRow() {
        row(1).performClick();

        // A tap queues the whole list in list order, not only the tapped song.
        assertEquals(songs, MusicPlayerRemote.getPlayingQueue());
        assertEquals("Beta", MusicPlayerRemote.getCurrentSong().title);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.img_playSongIndicator).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.img_playSongIndicator).getVisibility());
    }

    @Test
    public void menuQueuesAndPlaysNext() {
        // Playing row 0 first gives the queue [Alpha, Beta, Gamma] with Alpha as the current song.
        row(0).performClick();
        menu(1, R.id.action_add_to_current_playing);
        menu(2, R.id.action_play_next);

        // Add-to-queue appends Beta, giving [A, B, G, B]. Play-next then inserts Gamma right after
        // the current Alpha, giving [A, G, B, G, B].
        assertEquals(List.of("Alpha", "Gamma", "Beta", "Gamma", "Beta"), titles(MusicPlayerRemote.getPlayingQueue()));
    }

    @Test
    public void menuAddsToAPlaylist() {
        long playlist = PlaylistsUtil.createPlaylist(activity, "Trip");
        menu(2, R.id.action_add_to_playlist);
        // Taps row 1 of the add-to-playlist dialog's list, which is taken here as the playlist
        // Trip just created.
        dialog("ADD_PLAYLIST").getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();

        // The playlist then holds only row 2's song.
        assertEquals(List.of(songs.get(2)), PlaylistSongLoader.getPlaylistSongList(activity, playlist));
    }

    @Test
    public void menuGoesToTheArtist() {
        menu(1, R.id.action_go_to_artist);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArtistDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The artist id goes in an extra; 0 is only the default when the extra is missing.
        assertEquals(songs.get(1).artistId, intent.getLongExtra(ArtistDetailsActivity.EXTRA_ARTIST_ID, 0));
    }

    @Test
    public void menuShowsTheDetails() {
        menu(0, R.id.action_details);

        String content = dialog("SONG_DETAILS").getContentView().getText().toString();
        for (String detail : new String[]{"File: " + songs.get(0).data, "Title: Alpha", "Album: Sky", "Artist: Ann",
                "Year: 2019", "Track: 1", "Genre: Jazz", "Duration: 0:02"}) {
            // Passing content as the message puts the full dialog text in a failure report.
            assertTrue(content, content.contains(detail));
        }
    }

    @Test
    public void tagEditorSavesToTheFileAndTheMediaStore() throws Exception {
        menu(1, R.id.action_tag_editor);
        SongTagEditorActivity editor = Robolectric.buildActivity(SongTagEditorActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Beta", ((EditText) editor.findViewById(R.id.edit_title)).getText().toString());
        ((EditText) editor.findViewById(R.id.edit_title)).setText("Delta");
        ((EditText) editor.findViewById(R.id.edit_composer)).setText("Cole");
        // Saving must write both the file's ID3v2 tag and the store, as the next checks read each
        // one.
        editor.findViewById(R.id.btn_save).performClick();

        String path = songs.get(1).data;
        assertEquals("Delta", new Mp3File(path).getId3v2Tag().getTitle());
        Song saved = SongLoader.getSongFromPath(path, activity);
        // The artist is untouched and stays Bob, while the title and composer take the edited
        // values.
        assertEquals(List.of("Delta", "Bob", "Cole"), List.of(saved.title, saved.artistName, saved.composer));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void ringtoneSetOnceTheSettingsPermissionIsGiven() {
        AppOpsManager appOps = activity.getSystemService(AppOpsManager.class);
        // Denies the write-settings app-op for this app, so setting the ringtone must first ask
        // for the permission.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        menu(2, R.id.action_set_as_ringtone);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the dialog opens the system's write-settings screen, and no ringtone is set
        // yet.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));

        // With the op allowed, the same menu item sets the ringtone to the song's file URI with no
        // dialog step.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), activity.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        menu(2, R.id.action_set_as_ringtone);
        assertEquals(MusicUtil.getSongFileUri(songs.get(2).id),
                RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void menuSharesTheSongFile() {
        menu(0, R.id.action_share);

        // The share goes through a chooser, so the file URI is read from the intent inside it.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MusicUtil.getSongFileUri(songs.get(0).id), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void menuDeletesTheSong() {
        menu(0, R.id.action_delete_from_device);
        // The positive button of the DELETE_SONGS dialog confirms the deletion.
        dialog("DELETE_SONGS").getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(new File(songs.get(0).data).exists());
        // The file is gone from disk, and the loader no longer lists the song.
        assertEquals(List.of("Beta", "Gamma"), titles(SongLoader.getAllSongs(activity)));
    }

    @Test
    public void multiSelectInTheLibrarySongTabActsOnTheChosenSongsAndSelectAllSkipsItsAdRow() throws Exception {
        // Starts playback of three songs and takes the Library's Song tab list.
        RecyclerView tab = AppStart.songTab(AppStart.launchAndPlay(0, "Alpha", "Beta", "Gamma"));
        SongAdapter adapter = (SongAdapter) tab.getAdapter();
        // Row 1 is the ad row, kept in the adapter but hidden as GONE.
        assertEquals(View.GONE, AppStart.row(tab, 1).getVisibility());

        // A long press starts selection on Alpha; in selection mode a plain tap on row 3, Gamma,
        // adds it.
        AppStart.row(tab, 0).performLongClick();
        AppStart.row(tab, 3).performClick();
        assertEquals("2 Selected", adapter.actionMode.getTitle());
        adapter.actionMode.getMenu().performIdentifierAction(R.id.action_addToQueue, 0);
        // Add-to-queue appends the two selected songs, Alpha and Gamma, after the existing [Alpha,
        // Beta, Gamma].
        assertEquals(List.of("Alpha", "Beta", "Gamma", "Alpha", "Gamma"), titles(MusicPlayerRemote.getPlayingQueue()));

        adapter.actionMode.getMenu().performIdentifierAction(R.id.action_check, 0);
        // Select all gives 3 selected rather than 4, because the hidden ad row is not counted.
        assertEquals("3 Selected", adapter.actionMode.getTitle());
    }
}
