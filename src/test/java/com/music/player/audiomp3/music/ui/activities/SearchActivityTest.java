/*
 * Writes a three-song library, opens Search from the toolbar's menu item, types queries into the
 * search field and reads back the titles of the listed rows, then taps a match to play it.
 */
package com.music.player.audiomp3.music.ui.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Toolbar > Search, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;
    private RecyclerView list;

    /**
     * Rows are read straight after setText, with no idle in between, so the results must already
     * be in the adapter by then.
     */
    private List<String> search(String query) {
        ((EditText) activity.findViewById(R.id.edit_search)).setText(query);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) AppStart.row(list, i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void findsSongsByTitleAndArtistAndATapPlaysTheMatch() throws Exception {
        // The arguments after the file name are title, artist, album and duration, so Beta and
        // Gamma share the artist Bob.
        TestMusic.mp3(AppStart.musicFolder(), "a.mp3", "Alpha", "Ann", "Sky", 1.0);
        TestMusic.mp3(AppStart.musicFolder(), "b.mp3", "Beta", "Bob", "Sea", 1.0);
        TestMusic.mp3(AppStart.musicFolder(), "c.mp3", "Gamma", "Bob", "Sea", 1.0);
        MainActivity main = AppStart.launch().get();
        ((Toolbar) main.findViewById(R.id.topAppBar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        activity = AppStart.started(SearchActivity.class);
        list = activity.findViewById(R.id.recyclerView);

        // A lower-case prefix finds Alpha, so matching ignores case.
        assertEquals(List.of("Alpha"), search("alp"));
        // A query of only whitespace lists nothing.
        assertEquals(List.of(), search(" "));
        // "bob" is in neither title, so these two come from the artist match.
        assertEquals(List.of("Beta", "Gamma"), search("bob"));
        // Row 1 of the "bob" results is Gamma, and tapping it makes Gamma the current song.
        AppStart.row(list, 1).performClick();
        assertEquals("Gamma", MusicPlayerRemote.getCurrentSong().title);
    }
}
