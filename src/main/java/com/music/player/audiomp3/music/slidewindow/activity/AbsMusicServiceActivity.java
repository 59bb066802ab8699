/*
 * Binds to MusicService when created and registers a receiver for its three broadcasts, then
 * undoes both when destroyed. Each connection event and each broadcast calls an overridable method
 * here, which forwards the same call to every AbsMusicServiceFragment found by walking the
 * fragment managers depth first. A subclass that overrides one of these methods must call super,
 * or the fragments are not told.
 */
package com.music.player.audiomp3.music.slidewindow.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.music.player.audiomp3.music.service.MusicService;
import com.music.player.audiomp3.music.slidewindow.fragment.AbsMusicServiceFragment;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import java.util.ArrayList;
import java.util.List;

/**
 * An activity bound to the playback service. It hears the service's broadcasts and passes each on to itself and
 * to every AbsMusicServiceFragment it hosts, child fragments included.
 */
public abstract class AbsMusicServiceActivity extends AppCompatActivity {

    /**
     * Kept from bindToService so onDestroy can unbind the same connection.
     */
    private ServiceConnection serviceConnection;

    private final BroadcastReceiver musicStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than the three filtered ones is ignored.
            String action = intent.getAction();
            if (MusicService.META_CHANGED.equals(action)) {
                onPlayingMetaChanged();
            } else if (MusicService.PLAY_STATE_CHANGED.equals(action)) {
                onPlayStateChanged();
            } else if (MusicService.MEDIA_STORE_CHANGED.equals(action)) {
                onMediaStoreChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceConnection = MusicPlayerRemote.bindToService(this, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                AbsMusicServiceActivity.this.onServiceConnected();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                AbsMusicServiceActivity.this.onServiceDisconnected();
            }
        });
        IntentFilter filter = new IntentFilter(MusicService.META_CHANGED);
        filter.addAction(MusicService.PLAY_STATE_CHANGED);
        filter.addAction(MusicService.MEDIA_STORE_CHANGED);
        // Not exported, which matches the service's broadcasts being sent only within this
        // package.
        ContextCompat.registerReceiver(this, musicStateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver and the binding both come from onCreate, so each is released here once.
        unregisterReceiver(musicStateReceiver);
        MusicPlayerRemote.unbindFromService(this, serviceConnection);
    }

    public void onServiceConnected() {
        for (AbsMusicServiceFragment fragment : getMusicServiceFragments()) fragment.onServiceConnected();
    }

    public void onServiceDisconnected() {
        for (AbsMusicServiceFragment fragment : getMusicServiceFragments()) fragment.onServiceDisconnected();
    }

    public void onPlayingMetaChanged() {
        for (AbsMusicServiceFragment fragment : getMusicServiceFragments()) fragment.onPlayingMetaChanged();
    }

    public void onPlayStateChanged() {
        for (AbsMusicServiceFragment fragment : getMusicServiceFragments()) fragment.onPlayStateChanged();
    }

    public void onMediaStoreChanged() {
        for (AbsMusicServiceFragment fragment : getMusicServiceFragments()) fragment.onMediaStoreChanged();
    }

    private List<AbsMusicServiceFragment> getMusicServiceFragments() {
        // Gathered anew for each event, so fragments added or removed since the last event are
        // accounted for.
        List<AbsMusicServiceFragment> fragments = new ArrayList<>();
        addMusicServiceFragments(getSupportFragmentManager(), fragments);
        return fragments;
    }

    private static void addMusicServiceFragments(FragmentManager manager, List<AbsMusicServiceFragment> into) {
        // Each fragment is listed before its children, so a parent hears an event first. Only
        // added fragments are searched further, since a fragment that is not attached cannot give
        // its child manager.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof AbsMusicServiceFragment) into.add((AbsMusicServiceFragment) fragment);
            if (fragment.isAdded()) addMusicServiceFragments(fragment.getChildFragmentManager(), into);
        }
    }
}
