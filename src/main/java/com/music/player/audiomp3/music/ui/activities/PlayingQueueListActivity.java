/*
 * Shows the playing queue on a screen of its own, by putting the drive-mode queue fragment in the
 * activity's content area. The fragment gets the playback service's events through this activity.
 */
package com.music.player.audiomp3.music.ui.activities;

import android.os.Bundle;

import com.music.player.audiomp3.music.slidewindow.activity.AbsMusicServiceActivity;
import com.music.player.audiomp3.music.ui.fragment.library.pager.DriveModePlayingQueueListFragment;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;

/**
 * The playing queue screen: the same draggable queue list that drive mode shows, on its own.
 */
public class PlayingQueueListActivity extends AbsMusicServiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied only when a theme name has been stored; otherwise the manifest
        // theme stays.
        if (PreferenceUtil.getInstance(this).getThemeName() != null) {
            setTheme(Util.getTheme(PreferenceUtil.getInstance(this).getThemeName()));
        }
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second queue list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new DriveModePlayingQueueListFragment())
                    .commit();
        }
    }
}
