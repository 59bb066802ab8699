package com.music.player.audiomp3.music.interfaces;

import androidx.annotation.MenuRes;
import androidx.appcompat.view.ActionMode;

/**
 * A host that shows a list's contextual action bar itself; lists without one start the activity's
 * support action mode.
 */
public interface CabHolder {
    ActionMode openCab(@MenuRes int menuRes, ActionMode.Callback callback);
}
