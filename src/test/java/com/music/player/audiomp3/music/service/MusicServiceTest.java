/*
 * Drives the bound music service only through MusicPlayerRemote, using three generated MP3s of 3,
 * 4 and 5 seconds. Songs are built directly from the written files rather than loaded from a media
 * store. Each queue carries a null entry in place of an ad row, which the remote calls drop. Time
 * moves only when the main looper is idled, so progress, seeking and song completion follow that
 * virtual clock exactly. bind is public and static, and other tests call it to get a connected
 * service.
 */
package com.music.player.audiomp3.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import phone.PlaybackStandIn;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Song one, two, three;

    /** Starts and binds the service as the app does, with the phone stand-in in place. */
    public static void bind() {
        Application app = RuntimeEnvironment.getApplication();
        PlaybackStandIn.install(app);
        MusicPlayerRemote.bindToService(app, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        });
        // Robolectric delivers the service connection through the main looper, so idling it here
        // finishes the bind before any remote call is made. The connection passed in does nothing
        // itself.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Writes an MP3 of the given length and builds a Song pointing at it, with its duration field
     * set to seconds times 1000; for example, 4 seconds gives 4000.
     */
    public static Song song(TemporaryFolder folder, long id, String title, double seconds) throws Exception {
        String path = TestMusic.mp3(folder.getRoot(), title + ".mp3", title, "Artist", "Album", seconds).getPath();
        return new Song(id, title, 0, 0, (long) (seconds * 1000), path, 0, 1, "Album", 1, "Artist", null);
    }

    @Before
    public void setUp() throws Exception {
        bind();
        one = song(folder, 1, "one", 3);
        two = song(folder, 2, "two", 4);
        three = song(folder, 3, "three", 5);
    }

    private List<Song> songsWithAdRow() {
        // The null sits at index 1, where the list would show an ad row.
        return Arrays.asList(one, null, two, three);
    }

    /**
     * Advances the main looper's clock by millis and runs every task that falls due in that time.
     */
    private static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aQueueOfThreeSongsPlaysFromTheTappedRowWithoutItsAdRow() {
        // Index 2 of the list with the null is two. Once the null is dropped the queue is one,
        // two, three, so two sits at position 1.
        MusicPlayerRemote.openQueue(songsWithAdRow(), 2, true);
        assertEquals(Arrays.asList(one, two, three), MusicPlayerRemote.getPlayingQueue());
        assertEquals(1, MusicPlayerRemote.getPosition());
        assertEquals(two, MusicPlayerRemote.getCurrentSong());
        assertTrue(MusicPlayerRemote.isPlaying());
        // Read from the generated 4-second file, with a 100 ms tolerance.
        assertEquals(4000, MusicPlayerRemote.getSongDurationMillis(), 100);
        // -1 would mean no audio session was opened.
        assertNotEquals(-1, MusicPlayerRemote.getAudioSessionId());
    }

    @Test
    public void nextBackPauseResumeAndSeek() {
        MusicPlayerRemote.openQueue(songsWithAdRow(), 0, true);
        MusicPlayerRemote.playNextSong();
        assertEquals(two, MusicPlayerRemote.getCurrentSong());
        MusicPlayerRemote.back();
        assertEquals(one, MusicPlayerRemote.getCurrentSong());
        idle(1000);
        MusicPlayerRemote.pauseSong();
        assertFalse(MusicPlayerRemote.isPlaying());
        idle(1000);
        // The one second played before the pause stays at 1000, because the paused second adds
        // nothing.
        assertEquals(1000, MusicPlayerRemote.getSongProgressMillis());
        MusicPlayerRemote.resumePlaying();
        assertTrue(MusicPlayerRemote.isPlaying());
        MusicPlayerRemote.seekTo(2000);
        idle(500);
        // A seek to 2000 followed by 500 ms of playing gives 2500.
        assertEquals(2500, MusicPlayerRemote.getSongProgressMillis());
        assertEquals(one, MusicPlayerRemote.getCurrentSong());
    }

    @Test
    public void aShuffledQueueHoldsEachSongOnce() {
        MusicPlayerRemote.openAndShuffleQueue(songsWithAdRow(), true);
        List<Song> queue = MusicPlayerRemote.getPlayingQueue();
        // The null row is dropped, so the three songs fill the whole queue.
        assertEquals(3, queue.size());
        assertEquals(new HashSet<>(Arrays.asList(one, two, three)), new HashSet<>(queue));
        assertEquals(queue.get(0), MusicPlayerRemote.getCurrentSong());
        assertTrue(MusicPlayerRemote.isPlaying());
    }

    @Test
    public void enqueueAndPlayNextPutSongsWhereTheyBelong() throws Exception {
        Song four = song(folder, 4, "four", 1);
        MusicPlayerRemote.enqueue(one);
        // Enqueueing onto an empty queue makes that song the current one.
        assertEquals(one, MusicPlayerRemote.getCurrentSong());
        MusicPlayerRemote.enqueue(Arrays.asList(two, null));
        MusicPlayerRemote.playNext(three);
        MusicPlayerRemote.playNext(Arrays.asList(null, four));
        // Traced: [one], then enqueue two with the null dropped gives [one, two], then
        // playNext(three) goes right after the current song giving [one, three, two], then
        // playNext(four) goes there too giving [one, four, three, two].
        assertEquals(Arrays.asList(one, four, three, two), MusicPlayerRemote.getPlayingQueue());
        assertEquals(one, MusicPlayerRemote.getCurrentSong());
    }

    @Test
    public void movingAndRemovingSongsKeepsTheCurrentSong() {
        MusicPlayerRemote.openQueue(songsWithAdRow(), 2, true);
        // The queue is one, two, three, with two current at 1. Moving index 2 to 0 gives three,
        // one, two, and two is now at 2.
        MusicPlayerRemote.moveSong(2, 0);
        assertEquals(Arrays.asList(three, one, two), MusicPlayerRemote.getPlayingQueue());
        assertEquals(2, MusicPlayerRemote.getPosition());
        // Moving two itself to the front gives two, three, one, and the position follows it to 0.
        MusicPlayerRemote.moveSong(2, 0);
        assertEquals(0, MusicPlayerRemote.getPosition());
        // Removing one, after the current song, leaves two current.
        MusicPlayerRemote.removeFromQueue(2);
        assertEquals(two, MusicPlayerRemote.getCurrentSong());
        // Removing the current song at 0 leaves only three, which becomes current and keeps
        // playing.
        MusicPlayerRemote.removeFromQueue(0);
        assertEquals(new ArrayList<>(Arrays.asList(three)), MusicPlayerRemote.getPlayingQueue());
        assertEquals(three, MusicPlayerRemote.getCurrentSong());
        assertTrue(MusicPlayerRemote.isPlaying());
    }

    @Test
    public void aCompletedSongMovesOnAndTheQueueStopsAfterItsLast() {
        MusicPlayerRemote.openQueue(songsWithAdRow(), 0, true);
        // One lasts 3 s, so 3100 ms runs past its end and two starts.
        idle(3100);
        assertEquals(two, MusicPlayerRemote.getCurrentSong());
        assertTrue(MusicPlayerRemote.isPlaying());
        // Another 4000 ms reaches the end of two's 4 s, so three starts.
        idle(4000);
        assertEquals(three, MusicPlayerRemote.getCurrentSong());
        // Three's 5 s runs out at the end of the queue: it stays current but playback stops.
        idle(5000);
        assertEquals(three, MusicPlayerRemote.getCurrentSong());
        assertFalse(MusicPlayerRemote.isPlaying());
    }
}
