/*
 * Lists the store's genres by name, each with the count of its music songs; a genre's songs come
 * from its members URI through SongLoader.query, which keeps only music rows.
 */
package com.music.player.audiomp3.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Genres;

import com.music.player.audiomp3.music.model.Genre;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the genres of the media store and their songs. Genres without songs are left out.
 */
public class GenreLoader {

    public static List<Genre> getAllGenres(Context context) {
        List<Genre> genres = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Genres.EXTERNAL_CONTENT_URI,
                new String[]{Genres._ID, Genres.NAME}, null, null, Genres.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // One song query per genre row; the list is built only to be counted and is then
                // dropped.
                int songCount = getSongs(context, id).size();
                // A genre whose members are all non-music, or none left, counts zero and is
                // skipped.
                if (songCount > 0) {
                    genres.add(new Genre(id, cursor.getString(1), songCount));
                }
            }
            cursor.close();
        }
        return genres;
    }

    /** A new list on each call. */
    public static List<Song> getSongs(Context context, long genreId) {
        // Sorted by the song sort order of the settings; a null cursor gives an empty list.
        return SongLoader.getSongs(SongLoader.query(context, Genres.Members.getContentUri(MediaStore.VOLUME_EXTERNAL,
                genreId), SongLoader.PROJECTION, null, null, PreferenceUtil.getInstance(context).getSongSortOrder()));
    }
}
