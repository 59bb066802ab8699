/*
 * Album values are read from its first non-null song, since null entries stand for ad rows; an
 * album with no real song reports EMPTY_SONG's values, such as an id of -1 and an empty title.
 */
package com.music.player.audiomp3.music.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of one album of the media store.
 */
public class Album {

    public List<Song> songs;

    public Album(List<Song> songs) {
        this.songs = songs;
    }

    public Album() {
        this.songs = new ArrayList<>();
    }

    private Song safeGetFirstSong() {
        for (Song song : songs) {
            if (song != null) return song;
        }
        return Song.EMPTY_SONG;
    }

    public long getId() {
        return safeGetFirstSong().albumId;
    }

    public String getTitle() {
        return safeGetFirstSong().albumName;
    }

    public long getArtistId() {
        return safeGetFirstSong().artistId;
    }

    public String getArtistName() {
        return safeGetFirstSong().artistName;
    }

    public int getYear() {
        return safeGetFirstSong().year;
    }

    /**
     * Counts only non-null entries, so ad rows are left out; songs.size() would include them.
     */
    public int getSongCount() {
        int count = 0;
        for (Song song : songs) {
            if (song != null) count++;
        }
        return count;
    }
}
