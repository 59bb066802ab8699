package com.music.player.audiomp3.music.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums of one artist of the media store.
 */
public class Artist {

    public List<Album> albums;
    private List<Song> songs;

    public Artist(List<Album> albums) {
        this.albums = albums;
    }

    public Artist() {
        this.albums = new ArrayList<>();
    }

    private Album safeGetFirstAlbum() {
        for (Album album : albums) {
            if (album != null) return album;
        }
        return new Album();
    }

    public long getId() {
        return safeGetFirstAlbum().getArtistId();
    }

    public String getName() {
        return safeGetFirstAlbum().getArtistName();
    }

    public int getSongCount() {
        int count = 0;
        for (Album album : albums) {
            if (album != null) count += album.getSongCount();
        }
        return count;
    }

    public int getAlbumCount() {
        int count = 0;
        for (Album album : albums) {
            if (album != null) count++;
        }
        return count;
    }

    /**
     * The artist's songs, album by album. The list is built once and kept, so that what callers
     * remove from it or insert into it stays.
     */
    public List<Song> getSongs() {
        if (songs == null) {
            songs = new ArrayList<>();
            for (Album album : albums) {
                if (album != null) songs.addAll(album.songs);
            }
        }
        return songs;
    }
}
