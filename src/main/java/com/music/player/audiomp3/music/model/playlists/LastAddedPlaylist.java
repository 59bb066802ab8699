package com.music.player.audiomp3.music.model.playlists;

import android.content.Context;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.model.Playlist;

/**
 * Built-in list: The songs added last to the media store.
 */
public class LastAddedPlaylist extends Playlist {

    public LastAddedPlaylist(Context context) {
        super(-1, context.getString(R.string.last_added));
    }
}
