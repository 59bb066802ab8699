/*
 * Tests the cutter and the recorder starting from the app's launch. Before each test, setUp writes
 * a 5 s tagged song into the music folder. openCutter launches the app, opens the drawer's cutter
 * list, checks and taps the song's row, and builds the CutterActivity that the tap started. The
 * tests set the start and end bars in milliseconds, press save or play, and then check one of
 * several results: the file written to the saved folder, the latest toast, the next started
 * activity, or the state of the shadowed media player or recorder.
 */
package com.music.player.audiomp3.music.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mpatric.mp3agic.Mp3File;
import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * The cutter, opened from the drawer's Mp3 Cutter list, and the recorder, opened from the drawer's Record.
 */
@RunWith(RobolectricTestRunner.class)
public class CutterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder under external storage where the tests expect cuts and recordings; cuts are named
     * title_cut_start-end, with start and end in seconds.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Music Player");
    private File song;

    @Before
    public void setUp() throws Exception {
        // The song is written before launch, so the scan in AppStart.launch picks it up. Its 5 s
        // cover every selection used here, which ends at 3000 ms at most.
        song = TestMusic.mp3(AppStart.musicFolder(), "song.mp3", "Song", "Ann", "Sky", 5.0);
    }

    /** Drawer > Mp3 Cutter, then a tap on the song's row opens the cutter that it starts. */
    private CutterActivity openCutter() throws Exception {
        MainActivity main = AppStart.launch().get();
        AppStart.drawer(main, R.id.nav_cutter);
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Reading the title first confirms that the list shows the tagged song before the row is
        // tapped.
        assertEquals("Song", ((TextView) AppStart.row(list, 0).findViewById(R.id.txt_title)).getText().toString());
        AppStart.row(list, 0).performClick();
        // The activity is built from the intent that the tap fired, so it receives that intent's
        // extras.
        return AppStart.started(CutterActivity.class);
    }

    /**
     * Progress is set directly on the bars, without touches; values are in milliseconds.
     */
    private void select(CutterActivity cutter, int start, int end) {
        ((SeekBar) cutter.findViewById(R.id.seek_start)).setProgress(start);
        ((SeekBar) cutter.findViewById(R.id.seek_end)).setProgress(end);
    }

    @Test
    public void savingSecondsOneToThreeWritesATwoSecondMp3ThatTheSavedListShows() throws Exception {
        CutterActivity cutter = openCutter();
        // 1000 to 3000 ms gives the name Song_cut_1-3.mp3.
        select(cutter, 1000, 3000);
        cutter.findViewById(R.id.btn_save).performClick();

        Mp3File cut = new Mp3File(new File(saved, "Song_cut_1-3.mp3"));
        // The 30 ms tolerance allows about one frame of difference, since each frame lasts about
        // 26 ms.
        assertEquals(2000, cut.getLengthInMilliseconds(), 30);
        assertEquals(128, cut.getBitrate());
        SavedSongListActivity list = AppStart.started(SavedSongListActivity.class);
        RecyclerView recycler = list.findViewById(R.id.rec_cutter);
        // The adapter is set after a background load, so the test idles up to 50 rounds waiting
        // for it.
        for (int i = 0; i < 50 && recycler.getAdapter() == null; i++) AppStart.idle();
        TextView title = AppStart.row(recycler, 0).findViewById(R.id.title);
        assertEquals("Song_cut_1-3", title.getText().toString());
    }

    @Test
    public void anEndBeforeTheStartIsRefused() throws Exception {
        CutterActivity cutter = openCutter();
        select(cutter, 3000, 1000);
        cutter.findViewById(R.id.btn_save).performClick();

        assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
        // A missing folder and an empty folder both pass.
        assertFalse(saved.exists() && saved.list().length > 0);
        // No activity was started, so the saved list was not opened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFileWithoutMpegFramesIsNotCut() throws Exception {
        CutterActivity cutter = openCutter();
        // The song is overwritten with 4000 zero bytes after the cutter has opened, so the save
        // step reads data without frames.
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[4000]);
        }
        select(cutter, 1000, 3000);
        cutter.findViewById(R.id.btn_save).performClick();

        assertEquals("This song can't be cut", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(saved, "Song_cut_1-3.mp3").exists());
    }

    @Test
    public void playSelectionPlaysFromTheStartAndPausesAtTheEnd() throws Exception {
        CutterActivity cutter = openCutter();
        select(cutter, 1000, 3000);
        cutter.findViewById(R.id.btn_playSelection).performClick();
        // Runs the posted work that starts playback.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cutter.mediaPlayer.isPlaying());
        assertEquals(1000, cutter.mediaPlayer.getCurrentPosition());
        // Advancing the clock by 2000 ms, the length of the selection, should bring playback to
        // the end mark, where the player must be paused within 50 ms of 3000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(cutter.mediaPlayer.isPlaying());
        assertEquals(3000, cutter.mediaPlayer.getCurrentPosition(), 50);
    }

    @Test
    public void theRecorderStartsPausesAndStopsThroughTheDialogIntoTheSavedFolder() throws Exception {
        AppStart.drawer(AppStart.launch().get(), R.id.nav_record);
        CutterActivity recorder = AppStart.started(CutterActivity.class);
        DialogFragment dialog = (DialogFragment) recorder.getSupportFragmentManager().findFragmentByTag("RECORD");
        TextView timer = dialog.getDialog().findViewById(R.id.record_audio_timer);

        // The first tap on fab_record starts recording, the second tap pauses it, and fab_stop
        // stops and releases the recorder.
        dialog.getDialog().findViewById(R.id.fab_record).performClick();
        ShadowMediaRecorder shadow = shadowOf(recorder.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(saved, new File(shadow.getOutputPath()).getParentFile());
        // Two seconds on the main looper's clock must move the timer off 0:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals("0:00", timer.getText().toString());

        dialog.getDialog().findViewById(R.id.fab_record).performClick();
        String paused = timer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five more seconds while paused must leave the timer unchanged.
        assertEquals(paused, timer.getText().toString());

        dialog.getDialog().findViewById(R.id.fab_stop).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertTrue(recorder.isFinishing());
        // The recording must be the first song in the saved folder, and its formatted duration
        // must equal the timer text shown at pause.
        List<Song> songs = SongLoader.getLocalFolderSongList(app, saved.getPath());
        assertEquals(shadow.getOutputPath(), songs.get(0).data);
        assertEquals(paused, MusicUtil.getReadableDurationString(songs.get(0).duration));
    }
}
