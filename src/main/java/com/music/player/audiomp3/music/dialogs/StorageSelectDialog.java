package com.music.player.audiomp3.music.dialogs;

import java.io.File;

/**
 * The storage chooser of the folder tab. Only its listener type is used: the folder view takes the chosen directory.
 */
public class StorageSelectDialog {

    public interface OnDirSelectListener {
        void onDirSelected(File file);
    }
}
