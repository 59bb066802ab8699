/*
 * Mutable holder filled through setters, with no derived values: songCount is stored on its own
 * and not computed from either list, so the caller keeps them in step. folderName is both public
 * and behind accessors.
 */
package com.music.player.audiomp3.music.model;

import java.util.List;

/**
 * One entry of the folder tab: a folder, or an audio file with the song the media store holds for it.
 */
public class Folder {

    public String folderName;
    private String folderPath;
    private int songCount;
    /**
     * Both lists stay null until set; the getters return the lists held, not copies.
     */
    private List<Song> songList;
    private List<Song> storeSongList;
    /**
     * Selection state of the entry, false until set.
     */
    private boolean selected;

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public List<Song> getSongList() {
        return songList;
    }

    public void setSongList(List<Song> songList) {
        this.songList = songList;
    }

    public List<Song> getStoreSongList() {
        return storeSongList;
    }

    public void setStoreSongList(List<Song> storeSongList) {
        this.storeSongList = storeSongList;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
