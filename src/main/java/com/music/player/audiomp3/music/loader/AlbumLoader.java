package com.music.player.audiomp3.music.loader;

import android.content.Context;
import android.provider.MediaStore.Audio.AudioColumns;

import com.music.player.audiomp3.music.model.Album;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the media store's songs into albums by album id, in the album sort order of the settings.
 */
public class AlbumLoader {

    public static List<Album> getAllAlbums(Context context) {
        return splitIntoAlbums(SongLoader.getSongs(SongLoader.makeSongCursor(context, null, null,
                getSongLoaderSortOrder(context))));
    }

    public static Album getAlbum(Context context, long albumId) {
        return new Album(SongLoader.getSongs(SongLoader.makeSongCursor(context, AudioColumns.ALBUM_ID + "=?",
                new String[]{String.valueOf(albumId)}, getSongLoaderSortOrder(context))));
    }

    /** One album per album id, in the order in which the songs first name it. */
    static List<Album> splitIntoAlbums(List<Song> songs) {
        List<Album> albums = new ArrayList<>();
        Map<Long, Album> albumsById = new HashMap<>();
        for (Song song : songs) {
            Album album = albumsById.get(song.albumId);
            if (album == null) {
                album = new Album();
                albumsById.put(song.albumId, album);
                albums.add(album);
            }
            album.songs.add(song);
        }
        return albums;
    }

    static String getSongLoaderSortOrder(Context context) {
        return PreferenceUtil.getInstance(context).getAlbumSortOrder() + ", " + AudioColumns.TRACK;
    }
}
