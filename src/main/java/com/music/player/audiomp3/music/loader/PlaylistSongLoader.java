package com.music.player.audiomp3.music.loader;

import android.content.Context;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Playlists;

import com.music.player.audiomp3.music.model.Song;

import java.util.List;

/**
 * Reads the songs of one playlist of the media store, in the playlist's order.
 */
public class PlaylistSongLoader {

    public static List<Song> getPlaylistSongList(Context context, long playlistId) {
        // A member row's own id is not the song's: the song is its audio id.
        String[] projection = SongLoader.PROJECTION.clone();
        projection[0] = Playlists.Members.AUDIO_ID;
        return SongLoader.getSongs(SongLoader.query(context, Playlists.Members.getContentUri(MediaStore.VOLUME_EXTERNAL,
                playlistId), projection, null, null, Playlists.Members.DEFAULT_SORT_ORDER));
    }
}
