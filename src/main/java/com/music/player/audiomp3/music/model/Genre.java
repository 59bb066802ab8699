package com.music.player.audiomp3.music.model;

/**
 * One genre of the media store.
 */
public class Genre {

    public long id;
    public String name;
    public int songCount;

    public Genre(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
