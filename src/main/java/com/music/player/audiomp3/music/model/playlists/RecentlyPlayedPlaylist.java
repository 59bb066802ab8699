package com.music.player.audiomp3.music.model.playlists;

import android.content.Context;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.model.Playlist;

/**
 * Built-in list: The songs played last, from the app's record of plays.
 */
public class RecentlyPlayedPlaylist extends Playlist {

    public RecentlyPlayedPlaylist(Context context) {
        super(-2, context.getString(R.string.recently_played));
    }
}
