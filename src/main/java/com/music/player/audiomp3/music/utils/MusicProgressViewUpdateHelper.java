/*
 * Start posts this Runnable on the main looper. Each run hands the callback the current progress
 * and duration, then posts itself again after UPDATE_INTERVAL. Stop removes the pending post,
 * which ends the loop.
 */
package com.music.player.audiomp3.music.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * While started, hands the playing song's progress and length (ms) to its callback twice a second.
 */
public class MusicProgressViewUpdateHelper implements Runnable {

    private static final int UPDATE_INTERVAL = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;

    public MusicProgressViewUpdateHelper(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        // Dropping a pending post first keeps repeated starts from running two loops side by side.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        callback.onUpdateProgressViews(MusicPlayerRemote.getSongProgressMillis(),
                MusicPlayerRemote.getSongDurationMillis());
        handler.postDelayed(this, UPDATE_INTERVAL);
    }

    public interface Callback {
        void onUpdateProgressViews(int progress, int total);
    }
}
