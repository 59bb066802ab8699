/*
 * Writes three identical copies of one song in separate folders, plus two songs that differ from
 * it. It opens Find Duplicate from the drawer and checks that only the three copies are listed,
 * using the queue that a row tap plays to see which files they are.
 */
package com.music.player.audiomp3.music.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Drawer > Find Duplicate, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FindDuplicateFragmentTest {

    @Test
    public void listsOnlyTheSongsThatHaveACopy() throws Exception {
        File dir = AppStart.musicFolder();
        File song = TestMusic.mp3(dir, "a.mp3", "Alpha", "Ann", "Sky", 1.0);
        // The copies keep the same file name and tags but sit in different subfolders, so only
        // their paths differ.
        File copy = TestMusic.mp3(new File(dir, "copy"), "a.mp3", "Alpha", "Ann", "Sky", 1.0);
        File third = TestMusic.mp3(new File(dir, "third"), "a.mp3", "Alpha", "Ann", "Sky", 1.0);
        TestMusic.mp3(dir, "b.mp3", "Beta", "Bob", "Sea", 1.0);
        // c.mp3 shares the title and artist but differs in album and file name, and must not be
        // listed.
        TestMusic.mp3(dir, "c.mp3", "Alpha", "Ann", "Sea", 1.0);
        MainActivity activity = AppStart.launch().get();
        AppStart.drawer(activity, R.id.nav_findDuplicate);
        RecyclerView list = AppStart.list(activity.findViewById(R.id.drawer_content_container), R.id.recyclerView, 3);
        // Three rows, one per copy; b.mp3 and c.mp3 are left out.
        assertEquals(3, list.getAdapter().getItemCount());
        // With results present, the layout at rel_waveViewLayout is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rel_waveViewLayout).getVisibility());

        // A tap plays the listed songs, which shows what the list holds.
        AppStart.row(list, 0).performClick();
        // Compared as a set of file paths, so the order of the queue is not checked.
        Set<String> listed = new HashSet<>();
        for (Song each : MusicPlayerRemote.getPlayingQueue()) listed.add(each.data);
        assertEquals(Set.of(song.getPath(), copy.getPath(), third.getPath()), listed);
    }
}
