/*
 * Builds artists in two grouping passes over one song query: songs are grouped into albums by
 * album id, then albums into artists by the artist id of each album's first non-null song, both in
 * order of first appearance in the sorted cursor.
 */
package com.music.player.audiomp3.music.loader;

import android.content.Context;
import android.provider.MediaStore.Audio.AudioColumns;

import com.music.player.audiomp3.music.model.Album;
import com.music.player.audiomp3.music.model.Artist;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the media store's albums into artists by artist id, in the artist sort order of the settings.
 */
public class ArtistLoader {

    public static List<Artist> getAllArtists(Context context) {
        return splitIntoArtists(AlbumLoader.splitIntoAlbums(SongLoader.getSongs(SongLoader.makeSongCursor(context,
                null, null, getSongLoaderSortOrder(context)))));
    }

    public static Artist getArtist(Context context, long artistId) {
        // Only rows with this artist id are read; with none, the Artist has no albums and its
        // getters fall back to the empty song's values.
        return new Artist(AlbumLoader.splitIntoAlbums(SongLoader.getSongs(SongLoader.makeSongCursor(context,
                AudioColumns.ARTIST_ID + "=?", new String[]{String.valueOf(artistId)},
                getSongLoaderSortOrder(context)))));
    }

    private static List<Artist> splitIntoArtists(List<Album> albums) {
        List<Artist> artists = new ArrayList<>();
        Map<Long, Artist> artistsById = new HashMap<>();
        for (Album album : albums) {
            // An album whose songs have several artists is filed under the artist of its first
            // non-null song.
            Artist artist = artistsById.get(album.getArtistId());
            if (artist == null) {
                artist = new Artist();
                artistsById.put(album.getArtistId(), artist);
                artists.add(artist);
            }
            artist.albums.add(album);
        }
        return artists;
    }

    private static String getSongLoaderSortOrder(Context context) {
        // Rows that tie on the artist order fall back to the album order, then track number.
        return PreferenceUtil.getInstance(context).getArtistSortOrder() + ", "
                + AlbumLoader.getSongLoaderSortOrder(context);
    }
}
