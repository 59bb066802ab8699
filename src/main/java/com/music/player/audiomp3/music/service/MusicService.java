/*
 * Keeps an ordered queue of songs and an index into it, and drives one MediaPlayer from them. Each
 * change of song goes through openSongAt, which resets and prepares the player, broadcasts
 * META_CHANGED, and then either starts playback or broadcasts PLAY_STATE_CHANGED. The first start
 * of each opened song adds a play to PlayRecordStore. Every play-state broadcast also re-checks
 * whether the accelerometer listener should be registered, so shake detection follows playback.
 * The prepared flag guards the player calls that need a prepared source.
 */
package com.music.player.audiomp3.music.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.provider.PlayRecordStore;
import com.music.player.audiomp3.music.shakeEvent.ShakeEventListener;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the queue with one MediaPlayer. Activities bind to it through MusicPlayerRemote and hear of its changes
 * through the broadcasts below. Lists handed in may hold null rows (ad slots); the queue keeps only the songs.
 * While music plays and shake is enabled in the settings, a shake does the chosen shake action.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "MusicService";
    public static final String META_CHANGED = "com.music.player.audiomp3.music.metachanged";
    public static final String PLAY_STATE_CHANGED = "com.music.player.audiomp3.music.playstatechanged";
    public static final String MEDIA_STORE_CHANGED = "com.music.player.audiomp3.music.mediastorechanged";
    /** Started with this action (the sleep timer's alarm), the service stops playback and quits. */
    public static final String ACTION_QUIT = "com.music.player.audiomp3.music.quitservice";

    private final IBinder binder = new MusicBinder();
    private MediaPlayer player;
    private PlayRecordStore playRecord;
    private ContentObserver mediaStoreObserver;
    private List<Song> playingQueue = new ArrayList<>();
    /**
     * -1 when nothing is open; removing the last song of the queue brings it back to -1 through
     * openSongAt.
     */
    private int position = -1;
    /**
     * False from each reset until prepare succeeds, so for a song that fails to prepare, play and
     * seek do nothing and the progress getters return 0.
     */
    private boolean prepared;
    /**
     * Whether the opened song's play was already counted, so pausing and resuming adds no second
     * play.
     */
    private boolean recorded;
    private SensorManager sensorManager;
    private ShakeEventListener shakeEventListener;
    private boolean shakeListening;
    // Held here: the preferences keep their listeners only weakly.
    private final SharedPreferences.OnSharedPreferenceChangeListener settingsListener = (prefs, key) -> updateShakeListening();

    public class MusicBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        playRecord = new PlayRecordStore(this);
        // Both URIs share this observer, and any change under them, descendants included, becomes
        // a MEDIA_STORE_CHANGED broadcast sent from the main thread.
        mediaStoreObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                sendChange(MEDIA_STORE_CHANGED);
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
                mediaStoreObserver);
        getContentResolver().registerContentObserver(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, true,
                mediaStoreObserver);
        PreferenceUtil.getInstance(this);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).registerOnSharedPreferenceChangeListener(settingsListener);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        shakeEventListener = new ShakeEventListener();
        shakeEventListener.setOnShakeListener(this::onShake);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only ACTION_QUIT acts here; START_NOT_STICKY keeps the system from recreating the
        // service after it is killed.
        if (intent != null && ACTION_QUIT.equals(intent.getAction())) {
            pause();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(mediaStoreObserver);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).unregisterOnSharedPreferenceChangeListener(settingsListener);
        sensorManager.unregisterListener(shakeEventListener);
        player.release();
        playRecord.close();
        super.onDestroy();
    }

    /** startPosition indexes the given list, null rows included. */
    public void openQueue(List<Song> queue, int startPosition, boolean startPlaying) {
        // Copies the songs while counting the non-null rows before startPosition, and that count
        // is the start's index in the copy. Example: [A, null, B, C] with startPosition 2 gives
        // [A, B, C] and start 1, which is B. A startPosition on a null row starts at the next
        // song, and one at or past the end falls back to 0.
        List<Song> songs = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i) == null) continue;
            if (i < startPosition) start++;
            songs.add(queue.get(i));
        }
        playingQueue = songs;
        openSongAt(start < songs.size() ? start : 0, startPlaying);
    }

    public void openAndShuffleQueue(List<Song> queue, boolean startPlaying) {
        // The null rows are shuffled along with the songs, then dropped by openQueue, which starts
        // at the first song of the shuffled order.
        List<Song> songs = new ArrayList<>(queue);
        Collections.shuffle(songs);
        openQueue(songs, 0, startPlaying);
    }

    public void playNext(List<Song> songs) {
        // With nothing open, position is -1, so the songs go to the front.
        addSongs(position + 1, songs);
    }

    public void enqueue(List<Song> songs) {
        addSongs(playingQueue.size(), songs);
    }

    private void addSongs(int at, List<Song> songs) {
        boolean wasEmpty = playingQueue.isEmpty();
        // An index past the end appends; at grows with each insert so the songs keep their given
        // order.
        at = Math.min(at, playingQueue.size());
        for (Song song : songs) {
            if (song != null) playingQueue.add(at++, song);
        }
        // A queue that was empty gets its first song opened but not started, so there is a current
        // song.
        if (wasEmpty && !playingQueue.isEmpty()) openSongAt(0, false);
    }

    public void removeFromQueue(int at) {
        playingQueue.remove(at);
        // Removing before the current song shifts it down one. Removing the current song opens
        // whichever song took its index, or the new last song, and isPlaying is read before
        // openSongAt resets the player, so the play state carries over. Example: position 2 of 3,
        // remove 2, opens min(2, 1) = 1.
        if (at < position) {
            position--;
        } else if (at == position) {
            openSongAt(Math.min(position, playingQueue.size() - 1), isPlaying());
        }
    }

    public void moveSong(int from, int to) {
        // Because the remove comes first, to indexes the shortened list. Example: position 2,
        // moving 0 to 3 puts the current song at index 1, so position drops by one.
        playingQueue.add(to, playingQueue.remove(from));
        if (from == position) {
            position = to;
        } else if (from < position && to >= position) {
            position--;
        } else if (from > position && to <= position) {
            position++;
        }
    }

    public void playSongAt(int at) {
        openSongAt(at, true);
    }

    /** Goes on to the next song; after the last one it starts the queue again. */
    public void playNextSong() {
        // The modulo wraps around: with 3 songs at position 2, the next index is (2 + 1) % 3 = 0.
        if (!playingQueue.isEmpty()) openSongAt((position + 1) % playingQueue.size(), true);
    }

    /** Goes back to the previous song; on the first one it starts that one again. */
    public void back() {
        // On an empty queue this opens index 0, which is EMPTY_SONG, and play then returns at once
        // because nothing is prepared.
        openSongAt(Math.max(position - 1, 0), true);
    }

    private void openSongAt(int at, boolean startPlaying) {
        // reset returns the player to idle, as setDataSource needs. prepared is cleared first, so
        // a failure below leaves the player marked unusable.
        position = at;
        prepared = false;
        player.reset();
        Song song = getCurrentSong();
        if (song != Song.EMPTY_SONG) {
            try {
                player.setDataSource(song.data);
                player.prepare();
                prepared = true;
                // Cleared only once the new song has prepared, so play counts that song once.
                recorded = false;
            } catch (Exception e) {
                // A song that fails stays open with prepared false, and the broadcasts below still
                // go out.
                Log.e(TAG, "Cannot play " + song.data, e);
            }
        }
        // When starting, PLAY_STATE_CHANGED comes from play; otherwise it comes from the else
        // branch.
        sendChange(META_CHANGED);
        Util.updatePlaySongIndicatorBroadcast(this);
        if (startPlaying) {
            play();
        } else {
            sendChange(PLAY_STATE_CHANGED);
        }
    }

    public void play() {
        // Repeated calls, or calls with nothing prepared, send no broadcast and add no play.
        if (!prepared || player.isPlaying()) return;
        player.start();
        if (!recorded) {
            // The play is counted when playback first starts, not when the song opens, so a song
            // opened without starting is not recorded.
            playRecord.addPlay(getCurrentSong().id);
            recorded = true;
        }
        sendChange(PLAY_STATE_CHANGED);
    }

    public void pause() {
        if (!isPlaying()) return;
        player.pause();
        sendChange(PLAY_STATE_CHANGED);
    }

    public void seek(int millis) {
        if (prepared) player.seekTo(millis);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Unlike playNextSong, completion stops after the last song instead of wrapping, and the
        // broadcast lets listeners and the shake check see that playback ended.
        if (position < playingQueue.size() - 1) {
            openSongAt(position + 1, true);
        } else {
            sendChange(PLAY_STATE_CHANGED);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getSongProgressMillis() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public int getSongDurationMillis() {
        return prepared ? player.getDuration() : 0;
    }

    public int getAudioSessionId() {
        return player.getAudioSessionId();
    }

    public Song getCurrentSong() {
        // An index of -1 or past the end gives EMPTY_SONG instead of an exception.
        return position >= 0 && position < playingQueue.size() ? playingQueue.get(position) : Song.EMPTY_SONG;
    }

    public int getPosition() {
        return position;
    }

    /** The queue itself, so that a list showing it sees each move and removal. */
    public List<Song> getPlayingQueue() {
        return playingQueue;
    }

    /** Listens to the accelerometer only while music plays and shake is enabled. */
    private void updateShakeListening() {
        // MIN_FORCE is refreshed on every call, so a new force setting applies at the next
        // settings or play-state change. shakeListening keeps the listener from being registered
        // twice or unregistered when it is absent.
        boolean listen = isPlaying() && PreferenceUtil.getIsShakeEnable();
        ShakeEventListener.MIN_FORCE = PreferenceUtil.getShakeForce();
        if (listen && !shakeListening) {
            sensorManager.registerListener(shakeEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_UI);
        } else if (!listen && shakeListening) {
            sensorManager.unregisterListener(shakeEventListener);
        }
        shakeListening = listen;
    }

    private void onShake() {
        String action = PreferenceUtil.getShakeAction();
        // Any other saved action does nothing.
        if ("Next".equals(action)) {
            playNextSong();
        } else if ("Previous".equals(action)) {
            back();
        } else if ("Pause".equals(action)) {
            pause();
        }
    }

    private void sendChange(String what) {
        // A play-state change may switch shake listening on or off. setPackage limits the
        // broadcast to this app's receivers.
        if (PLAY_STATE_CHANGED.equals(what)) updateShakeListening();
        sendBroadcast(new Intent(what).setPackage(getPackageName()));
    }
}
