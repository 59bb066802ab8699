package com.music.player.audiomp3.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import androidx.annotation.Nullable;

import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the songs of the device's media store: its audio media that are music.
 */
public class SongLoader {

    /** The columns of a Song, in the order of its constructor; the first one is the song's id. */
    static final String[] PROJECTION = {
            AudioColumns._ID, AudioColumns.TITLE, AudioColumns.TRACK, AudioColumns.YEAR, AudioColumns.DURATION,
            AudioColumns.DATA, AudioColumns.DATE_MODIFIED, AudioColumns.ALBUM_ID, AudioColumns.ALBUM,
            AudioColumns.ARTIST_ID, AudioColumns.ARTIST, AudioColumns.COMPOSER
    };

    public static List<Song> getAllSongs(Context context) {
        return getSongs(makeSongCursor(context, null, null));
    }

    /** The songs whose files lie in the folder or below it. */
    public static List<Song> getLocalFolderSongList(Context context, String folderPath) {
        return getSongs(makeSongCursor(context, AudioColumns.DATA + " LIKE ?", new String[]{folderPath + "/%"}));
    }

    /** The song of the file at path, or null when the media store has none. */
    public static Song getSongFromPath(String path, Context context) {
        return MusicUtil.getSongData(PreferenceUtil.getInstance(context).getSongSortOrder(), context, path);
    }

    /** Null-safe: an empty list for a null cursor. Closes the cursor. */
    public static List<Song> getSongs(@Nullable Cursor cursor) {
        List<Song> songs = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3),
                        cursor.getLong(4), cursor.getString(5), cursor.getLong(6), cursor.getLong(7),
                        cursor.getString(8), cursor.getLong(9), cursor.getString(10), cursor.getString(11)));
            }
            cursor.close();
        }
        return songs;
    }

    /** The songs that match the selection (all when it is null), in the song sort order of the settings. */
    @Nullable
    public static Cursor makeSongCursor(Context context, @Nullable String selection, String[] selectionValues) {
        return makeSongCursor(context, selection, selectionValues, PreferenceUtil.getInstance(context).getSongSortOrder());
    }

    @Nullable
    public static Cursor makeSongCursor(Context context, @Nullable String selection, String[] selectionValues,
                                        String sortOrder) {
        return query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, selectionValues,
                sortOrder);
    }

    /** A query on audio rows of the media store (songs, or a playlist's or genre's members) that are music. */
    @Nullable
    static Cursor query(Context context, Uri uri, String[] projection, @Nullable String selection,
                        String[] selectionValues, String sortOrder) {
        String where = AudioColumns.IS_MUSIC + "=1";
        if (selection != null && !selection.trim().isEmpty()) {
            where += " AND (" + selection + ")";
        }
        return context.getContentResolver().query(uri, projection, where, selectionValues, sortOrder);
    }
}
