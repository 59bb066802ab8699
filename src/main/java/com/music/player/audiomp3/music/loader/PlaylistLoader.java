/*
 * One query on the store's playlist table, keeping each row's id and name; a playlist's songs are
 * read separately by PlaylistSongLoader.
 */
package com.music.player.audiomp3.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Playlists;

import com.music.player.audiomp3.music.model.Playlist;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the playlists of the media store, by name.
 */
public class PlaylistLoader {

    public static List<Playlist> getAllPlaylists(Context context) {
        List<Playlist> playlists = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI,
                new String[]{Playlists._ID, Playlists.NAME}, null, null, Playlists.DEFAULT_SORT_ORDER);
        // A null cursor gives an empty list; column 0 is the id and 1 the name, as in the
        // projection above.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
            }
            cursor.close();
        }
        return playlists;
    }
}
