/*
 * Searches the device's songs as the user types. Each edit reruns one media-store query whose LIKE
 * pattern matches title, artist or album, then puts a fresh SongAdapter on the list. Because
 * SongAdapter plays the list it was given, tapping a result queues only the current matches.
 */
package com.music.player.audiomp3.music.ui.activities;

import android.os.Bundle;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.adapter.songs.SongAdapter;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the library's songs by title, artist and album as the query is typed. A tap on a match
 * plays the matches from that song; an empty query lists nothing.
 */
public class SearchActivity extends AppCompatActivity {

    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferenceUtil.getInstance(this).getThemeName() != null) {
            setTheme(Util.getTheme(PreferenceUtil.getInstance(this).getThemeName()));
        }
        setContentView(R.layout.activity_search);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ((EditText) findViewById(R.id.edit_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is trimmed, so text made only of spaces counts as empty and clears the
                // list.
                search(s.toString().trim());
            }
        });
    }

    private void search(String query) {
        List<Song> songs = new ArrayList<>();
        // An empty query skips the query entirely and binds an empty list.
        if (!query.isEmpty()) {
            // The same pattern is bound to each of the three placeholders. For example, "love"
            // becomes "%love%" and matches it anywhere in a title, artist or album.
            String like = "%" + query + "%";
            songs = SongLoader.getSongs(SongLoader.makeSongCursor(this, AudioColumns.TITLE + " LIKE ? OR "
                    + AudioColumns.ARTIST + " LIKE ? OR " + AudioColumns.ALBUM + " LIKE ?", new String[]{like, like, like}));
        }
        // A new adapter is set on every keystroke, so any selection from an earlier result is
        // dropped.
        recyclerView.setAdapter(new SongAdapter(this, songs, R.layout.fragment_song, true));
    }
}
