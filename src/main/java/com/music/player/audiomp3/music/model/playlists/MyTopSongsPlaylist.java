package com.music.player.audiomp3.music.model.playlists;

import android.content.Context;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.model.Playlist;

/**
 * Built-in list: The songs played most, from the app's record of plays.
 */
public class MyTopSongsPlaylist extends Playlist {

    public MyTopSongsPlaylist(Context context) {
        super(-3, context.getString(R.string.my_top_songs));
    }
}
