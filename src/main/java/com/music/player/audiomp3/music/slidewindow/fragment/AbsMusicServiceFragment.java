package com.music.player.audiomp3.music.slidewindow.fragment;

import androidx.fragment.app.Fragment;

/**
 * A fragment that hears the playback service's news, passed on by its AbsMusicServiceActivity.
 */
public abstract class AbsMusicServiceFragment extends Fragment {

    public void onServiceConnected() {
    }

    public void onServiceDisconnected() {
    }

    public void onPlayingMetaChanged() {
    }

    public void onPlayStateChanged() {
    }

    public void onMediaStoreChanged() {
    }
}
