/*
 * Holds a folder's title, path and subtitle as final values fixed at construction; only the
 * selected flag can change later, through setSelected.
 */
package com.music.player.audiomp3.music.model;

/**
 * One step of the folder tab's path: the folder's name and path.
 */
public class FolderHeader {

    private final String title;
    private final String filePath;
    private final String subTitle;
    private boolean selected;

    public FolderHeader(String title, String filePath, String subTitle, boolean selected) {
        this.title = title;
        this.filePath = filePath;
        this.subTitle = subTitle;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
