/*
 * Reads every music row of the store with DATE_ADDED descending, in place of the song sort order
 * chosen in the settings.
 */
package com.music.player.audiomp3.music.loader;

import android.content.Context;
import android.provider.MediaStore.Audio.AudioColumns;

import com.music.player.audiomp3.music.model.Song;

import java.util.List;

/**
 * The media store's songs, the ones added last first.
 */
public class LastAddedLoader {

    public static List<Song> getLastAddedSongs(Context context) {
        return SongLoader.getSongs(SongLoader.makeSongCursor(context, null, null, AudioColumns.DATE_ADDED + " DESC"));
    }
}
