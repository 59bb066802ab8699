package com.music.player.audiomp3.music.model;

/**
 * One playlist: a playlist of the media store, or one of the built-in lists in model.playlists.
 */
public class Playlist {

    public long id;
    public String name;

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Playlist() {
        this(-1, "");
    }
}
