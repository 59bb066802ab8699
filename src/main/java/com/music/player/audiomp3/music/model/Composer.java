package com.music.player.audiomp3.music.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs of one composer, gathered from the songs' composer tag.
 */
public class Composer {

    public long id;
    public String composer;
    public int songCounter;
    public List<Song> songList = new ArrayList<>();

    public long getId() {
        return id;
    }
}
