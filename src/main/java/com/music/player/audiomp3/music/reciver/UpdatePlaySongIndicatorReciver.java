package com.music.player.audiomp3.music.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears Util.UPDAEPLAYSONGINDICATORBROADCAST, sent when the playing song changes. The song lists subclass it to
 * redraw their now-playing mark, and read the current song from MusicPlayerRemote.
 */
public class UpdatePlaySongIndicatorReciver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
