package com.music.player.audiomp3.music.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of one year, gathered from the songs' year tag.
 */
public class Year {

    public long id;
    public int year;
    public int songCounter;
    public List<Song> songList = new ArrayList<>();

    public long getId() {
        return id;
    }
}
