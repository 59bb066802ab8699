/*
 * Tests the Folder tab, at pager position 3, over three mp3 files in the music folder and one in
 * its Talk subfolder. The tests go into and out of folders, play and delete single files and
 * multi-selections, and check the queue and the rows left. LibraryFragmentTest's static helpers do
 * the tapping, so LibraryFragmentTest.activity must be assigned before tab or row is called. Rows
 * are read through tvSongTitle, and "-" marks the slot that lacks it.
 */
package com.music.player.audiomp3.music.ui.fragment.library.pager;

import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.actionBar;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.actionItem;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.confirm;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.queue;
import static com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.ui.fragment.library.LibraryFragmentTest;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The Folder tab over the storage root's Music folder: a, b, c and the folder Talk (d). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class FolderFragmentTest {

    /**
     * The Folder tab's list; it is looked up again after each relaunch.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        File music = AppStart.musicFolder();
        TestMusic.mp3(music, "a.mp3", "Zulu", "Ann", "Sky", 1.0);
        TestMusic.mp3(music, "b.mp3", "Alpha", "Bob", "Sea", 1.0);
        TestMusic.mp3(music, "c.mp3", "Mike", "Bob", "Sea", 1.0);
        TestMusic.mp3(new File(music, "Talk"), "d.mp3", "Delta", "Dan", "Air", 1.0);
        // Assigned into LibraryFragmentTest's static field because tab, row and actionItem read it
        // from there.
        LibraryFragmentTest.activity = AppStart.launch().get();
        list = tab(3);
    }

    /** The row, once the folder's entries are loaded. */
    private View row(int position) {
        // Runs at most 100 idle rounds and stops once the adapter holds more than position items;
        // if it never does, the row lookup fails with a null view holder.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() <= position; i++) AppStart.idle();
        return LibraryFragmentTest.row(list, position);
    }

    /** The rows' titles, "-" for the ad slot. */
    private List<String> rows() {
        // Waiting for row 0 first keeps the count below from being read before the folder loads.
        row(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(i).findViewById(R.id.tvSongTitle);
            titles.add(title == null ? "-" : title.getText().toString());
        }
        return titles;
    }

    @Test
    public void goesIntoAFolderAndBackOut() {
        assertEquals(List.of("Music"), rows());
        row(0).performClick();
        // Inside Music, the Talk subfolder comes first and the ad slot second; the files follow in
        // file-name order a, b, c, not by title.
        assertEquals(List.of("Talk", "-", "Zulu", "Alpha", "Mike"), rows());
        row(0).performClick();
        assertEquals("Talk", ((TextView) LibraryFragmentTest.activity.findViewById(R.id.tvFolderName)).getText().toString());
        assertEquals(List.of("Delta"), rows());

        // The back key goes up one level only; the folder back button below returns to the root.
        LibraryFragmentTest.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("Talk", "-", "Zulu", "Alpha", "Mike"), rows());
        LibraryFragmentTest.activity.findViewById(R.id.lin_FolderBackButtonLayout).performClick();
        assertEquals(List.of("Music"), rows());
    }

    @Test
    public void tappingAFilePlaysThatFileAndTheFolderStillReloads() {
        row(0).performClick();
        row(2).performClick();
        AppStart.idle();
        // Playing Zulu queues only the three files of Music, without Talk's Delta.
        assertEquals(List.of("Alpha", "Mike", "Zulu"), queue());
        assertEquals("Zulu", MusicPlayerRemote.getCurrentSong().title);

        // Row 4 is Mike (c.mp3), which the delete removes.
        row(4).findViewById(R.id.ivMore).performClick();
        LibraryFragmentTest.popupItem(R.id.action_delete);
        confirm("DELETE_SONGS");
        assertEquals(List.of("Talk", "-", "Zulu", "Alpha"), rows());
    }

    @Test
    public void aFolderCountsAndPlaysOnlyItsOwnSongs() throws Exception {
        for (String title : new String[]{"Echo", "Fox", "Golf"}) {
            TestMusic.mp3(new File(AppStart.musicFolder(), "Talks"), title + ".mp3", title, "Dan", "Air", 1.0);
        }
        LibraryFragmentTest.activity = AppStart.launch().get();
        list = tab(3);
        row(0).performClick();
        // Row 0 is Talk, and its count of 1 leaves out the three files of Talks.
        assertEquals("1 files", ((TextView) row(0).findViewById(R.id.tvArtistsName)).getText().toString());
        row(2).findViewById(R.id.ivMore).performClick();
        // Row 2 is Talks; playing it queues its three songs and starts from the first.
        LibraryFragmentTest.popupItem(R.id.action_play);
        assertEquals(3, queue().size());
        assertEquals(0, MusicPlayerRemote.getPosition());
    }

    @Test
    public void multiSelectPlaysAndDeletes() {
        row(0).performClick();
        row(0).performLongClick();
        // After the long press on Talk, a plain tap adds Zulu to the selection.
        row(2).performClick();
        assertEquals("2 selected", actionBar().getTitle());
        actionItem(R.id.action_play);
        // The folder in the selection contributes its song Delta; sorting drops the order of play
        // from the check.
        assertEquals(List.of("Delta", "Zulu"), queue().stream().sorted().toList());

        row(0).performLongClick();
        actionItem(R.id.action_delete);
        confirm("DELETE_SONGS");
        assertFalse(new File(AppStart.musicFolder(), "Talk/d.mp3").exists());
        // With d.mp3 gone, Talk no longer appears, and Zulu takes row 0 ahead of the ad slot.
        assertEquals(List.of("Zulu", "-", "Alpha", "Mike"), rows());
    }
}
