/*
 * Gives the whole app one static link to MusicService, set when the binding connects and cleared
 * when it drops. Each command calls the service only when it is bound. Each getter returns a fixed
 * fallback otherwise, so callers need no null checks but get an empty queue, Song.EMPTY_SONG, -1
 * or 0 before connection.
 */
package com.music.player.audiomp3.music.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.service.MusicService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's handle on MusicService. Until a bound service connects, the getters answer with an empty queue and
 * Song.EMPTY_SONG, and the commands do nothing.
 */
public class MusicPlayerRemote {

    /**
     * The single shared reference that every method reads; only the connection callbacks write it.
     */
    private static MusicService musicService;

    /** Starts and binds the service; pass the returned connection to unbindFromService. */
    public static ServiceConnection bindToService(Context context, ServiceConnection callback) {
        Intent intent = new Intent(context, MusicService.class);
        // Starting the service as well as binding it keeps it alive after the last unbind, so
        // playback can go on.
        context.startService(intent);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The reference is set before the caller's callback runs, so that callback can
                // already use these methods.
                musicService = ((MusicService.MusicBinder) service).getService();
                callback.onServiceConnected(name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The caller is told first, while the reference still points to the service; after
                // that, every command does nothing.
                callback.onServiceDisconnected(name);
                musicService = null;
            }
        };
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return connection;
    }

    public static void unbindFromService(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    public static void openQueue(List<Song> queue, int startPosition, boolean startPlaying) {
        if (musicService != null) musicService.openQueue(queue, startPosition, startPlaying);
    }

    public static void openAndShuffleQueue(List<Song> queue, boolean startPlaying) {
        if (musicService != null) musicService.openAndShuffleQueue(queue, startPlaying);
    }

    public static void playNext(Song song) {
        // Single songs go through the list form as an immutable one-item list.
        playNext(Collections.singletonList(song));
    }

    public static void playNext(List<Song> songs) {
        if (musicService != null) musicService.playNext(songs);
    }

    public static void enqueue(Song song) {
        enqueue(Collections.singletonList(song));
    }

    public static void enqueue(List<Song> songs) {
        if (musicService != null) musicService.enqueue(songs);
    }

    public static void playSongAt(int position) {
        if (musicService != null) musicService.playSongAt(position);
    }

    public static void removeFromQueue(int position) {
        if (musicService != null) musicService.removeFromQueue(position);
    }

    public static void moveSong(int from, int to) {
        if (musicService != null) musicService.moveSong(from, to);
    }

    public static void playNextSong() {
        if (musicService != null) musicService.playNextSong();
    }

    public static void back() {
        if (musicService != null) musicService.back();
    }

    public static void pauseSong() {
        if (musicService != null) musicService.pause();
    }

    public static void resumePlaying() {
        if (musicService != null) musicService.play();
    }

    public static void seekTo(int millis) {
        if (musicService != null) musicService.seek(millis);
    }

    public static boolean isPlaying() {
        return musicService != null && musicService.isPlaying();
    }

    public static Song getCurrentSong() {
        // Song.EMPTY_SONG stands in for the current song while unbound, so callers can read its
        // fields, such as id, without a null check.
        return musicService != null ? musicService.getCurrentSong() : Song.EMPTY_SONG;
    }

    public static int getPosition() {
        // -1 means no position while unbound.
        return musicService != null ? musicService.getPosition() : -1;
    }

    public static List<Song> getPlayingQueue() {
        // Each unbound call returns a new empty list, so a caller that adds to it changes no
        // shared state.
        return musicService != null ? musicService.getPlayingQueue() : new ArrayList<>();
    }

    public static int getSongProgressMillis() {
        return musicService != null ? musicService.getSongProgressMillis() : 0;
    }

    public static int getSongDurationMillis() {
        return musicService != null ? musicService.getSongDurationMillis() : 0;
    }

    /** -1 while no service is bound. */
    public static int getAudioSessionId() {
        return musicService != null ? musicService.getAudioSessionId() : -1;
    }
}
