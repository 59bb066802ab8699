/*
 * Takes an ordered list of song ids from PlayRecordStore, fetches those songs in one media store
 * query, then puts them back in the record's order.
 */
package com.music.player.audiomp3.music.loader;

import android.content.Context;
import android.provider.MediaStore.Audio.AudioColumns;

import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.provider.PlayRecordStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The songs of the app's play record (PlayRecordStore), as the media store has them now; songs gone from it are
 * left out.
 */
public class TopAndRecentlyPlayedSongsLoader {

    /** The last played first. */
    public static List<Song> getRecentlyPlayedSongs(Context context) {
        // try-with-resources closes the store even when the query throws.
        try (PlayRecordStore store = new PlayRecordStore(context)) {
            return getSongs(context, store.getRecentSongIds());
        }
    }

    /** The most played first. */
    public static List<Song> getTopSongs(Context context) {
        try (PlayRecordStore store = new PlayRecordStore(context)) {
            return getSongs(context, store.getTopSongIds());
        }
    }

    private static List<Song> getSongs(Context context, List<Long> ids) {
        List<Song> songs = new ArrayList<>();
        // An empty record returns at once, without a query.
        if (ids.isEmpty()) return songs;
        // One placeholder per id: ids [7, 3, 9] give "_id IN (?,?,?)" with values "7", "3", "9".
        StringBuilder selection = new StringBuilder(AudioColumns._ID + " IN (?");
        String[] values = new String[ids.size()];
        for (int i = 0; i < values.length; i++) {
            if (i > 0) selection.append(",?");
            values[i] = String.valueOf(ids.get(i));
        }
        Map<Long, Song> byId = new HashMap<>();
        for (Song song : SongLoader.getSongs(SongLoader.makeSongCursor(context, selection + ")", values))) {
            byId.put(song.id, song);
        }
        // The cursor comes back in the song sort order, so the map restores the record's order;
        // ids the store no longer has are dropped, and a repeated id yields its song each time.
        for (long id : ids) {
            if (byId.containsKey(id)) songs.add(byId.get(id));
        }
        return songs;
    }
}
