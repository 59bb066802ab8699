/*
 * Works on media-store playlists through the ContentResolver. doesPlaylistExist queries by exact
 * name, and createPlaylist inserts a row and returns its id. addToPlaylist appends member rows
 * after the playlist's highest play order. Each write notifies observers of the uri it changed.
 */
package com.music.player.audiomp3.music.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;
import android.widget.Toast;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the playlists of the media store.
 */
public class PlaylistsUtil {

    public static boolean doesPlaylistExist(Context context, String name) {
        // Only the id column is fetched, because the row count alone answers the question; the
        // bound argument makes the name match exactly.
        Cursor cursor = context.getContentResolver().query(Playlists.EXTERNAL_CONTENT_URI,
                new String[]{Playlists._ID}, Playlists.NAME + "=?", new String[]{name}, null);
        // A null cursor, which the resolver returns when the provider can't be queried, counts as
        // no playlist.
        if (cursor == null) {
            return false;
        }
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /** The new playlist's id, or -1 when the media store refused it. */
    public static long createPlaylist(Context context, String name) {
        ContentValues values = new ContentValues();
        values.put(Playlists.NAME, name);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(Playlists.EXTERNAL_CONTENT_URI, values);
        // Insert yields null when the provider rejects the row, and in that case the notify below
        // is skipped.
        if (uri == null) {
            return -1;
        }
        resolver.notifyChange(Playlists.EXTERNAL_CONTENT_URI, null);
        // parseId reads the new row's id from the last path segment of the returned uri.
        return ContentUris.parseId(uri);
    }

    /** Appends the songs to the end of the playlist; showToastOnFinish tells how many were added. */
    public static void addToPlaylist(Context context, List<Song> songs, long playlistId, boolean showToastOnFinish) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Playlists.Members.getContentUri(MediaStore.VOLUME_EXTERNAL, playlistId);
        // Stays 0 for an empty playlist or a null cursor, so the first song then gets play order
        // 0.
        int playOrder = 0;
        // Sorting PLAY_ORDER descending puts the highest first, so the first row marks the end of
        // the list: with orders 0 to 4, new songs start at 5.
        Cursor cursor = resolver.query(uri, new String[]{Playlists.Members.PLAY_ORDER}, null, null,
                Playlists.Members.PLAY_ORDER + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                playOrder = cursor.getInt(0) + 1;
            }
            cursor.close();
        }
        List<ContentValues> members = new ArrayList<>();
        for (Song song : songs) {
            // Null entries are skipped without using up a play order, so the new orders stay
            // consecutive.
            if (song != null) {
                ContentValues values = new ContentValues();
                values.put(Playlists.Members.AUDIO_ID, song.id);
                values.put(Playlists.Members.PLAY_ORDER, playOrder++);
                members.add(values);
            }
        }
        // All rows go in one bulk insert, and the toast reports its returned count rather than
        // songs.size().
        int added = resolver.bulkInsert(uri, members.toArray(new ContentValues[0]));
        resolver.notifyChange(uri, null);
        if (showToastOnFinish) {
            Toast.makeText(context, context.getResources().getQuantityString(R.plurals.added_x_songs_to_playlist,
                    added, added), Toast.LENGTH_SHORT).show();
        }
    }
}
