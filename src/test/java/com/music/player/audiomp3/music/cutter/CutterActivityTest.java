package com.music.player.audiomp3.music.cutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mpatric.mp3agic.Mp3File;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.adapter.Mp3CutterAdapter;
import com.music.player.audiomp3.music.utils.MusicUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import phone.MediaScannerStandIn;
import phone.MediaStoreStandIn;
import phone.PlaybackStandIn;

/**
 * The cutter, opened from the Mp3 Cutter list, and the recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class CutterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Music Player");

    @Before
    public void setUp() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        TestMusic.mp3(music, "song.mp3", "Song", "Ann", "Sky", 5.0);
        MediaStoreStandIn.install();
        MediaScannerStandIn.scan(app, music);
    }

    /** Taps the song's row in the Mp3 Cutter list and opens the cutter that it starts. */
    private CutterActivity openCutter() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Mp3CutterAdapter adapter = new Mp3CutterAdapter(host, SongLoader.getAllSongs(app));
        RecyclerView parent = new RecyclerView(host);
        parent.setLayoutManager(new LinearLayoutManager(host));
        Mp3CutterAdapter.Mp3CutterViewHolder holder = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.performClick();
        return Robolectric.buildActivity(CutterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private void select(CutterActivity cutter, int start, int end) {
        ((SeekBar) cutter.findViewById(R.id.seek_start)).setProgress(start);
        ((SeekBar) cutter.findViewById(R.id.seek_end)).setProgress(end);
    }

    @Test
    public void savingSecondsOneToThreeWritesATwoSecondMp3ThatTheSavedListShows() throws Exception {
        CutterActivity cutter = openCutter();
        select(cutter, 1000, 3000);
        cutter.findViewById(R.id.btn_save).performClick();

        Mp3File cut = new Mp3File(new File(saved, "Song_cut_1-3.mp3"));
        assertEquals(2000, cut.getLengthInMilliseconds(), 30);
        assertEquals(128, cut.getBitrate());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SavedSongListActivity.class.getName(), next.getComponent().getClassName());
        SavedSongListActivity list = Robolectric.buildActivity(SavedSongListActivity.class, next).setup().get();
        RecyclerView recycler = list.findViewById(R.id.rec_cutter);
        for (int i = 0; i < 500 && recycler.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        recycler.measure(480, 800);
        recycler.layout(0, 0, 480, 800);
        TextView title = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title);
        assertEquals("Song_cut_1-3", title.getText().toString());
    }

    @Test
    public void anEndBeforeTheStartIsRefused() {
        CutterActivity cutter = openCutter();
        select(cutter, 3000, 1000);
        cutter.findViewById(R.id.btn_save).performClick();

        assertEquals("The end must come after the start", ShadowToast.getTextOfLatestToast());
        assertFalse(saved.exists() && saved.list().length > 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFileWithoutMpegFramesIsNotCut() throws Exception {
        try (FileOutputStream out = new FileOutputStream(SongLoader.getAllSongs(app).get(0).data)) {
            out.write(new byte[4000]);
        }
        CutterActivity cutter = openCutter();
        select(cutter, 1000, 3000);
        cutter.findViewById(R.id.btn_save).performClick();

        assertEquals("This song can't be cut", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(saved, "Song_cut_1-3.mp3").exists());
    }

    @Test
    public void playSelectionPlaysFromTheStartAndPausesAtTheEnd() {
        PlaybackStandIn.install(app);
        CutterActivity cutter = openCutter();
        select(cutter, 1000, 3000);
        cutter.findViewById(R.id.btn_playSelection).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(cutter.mediaPlayer.isPlaying());
        assertEquals(1000, cutter.mediaPlayer.getCurrentPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertFalse(cutter.mediaPlayer.isPlaying());
        assertEquals(3000, cutter.mediaPlayer.getCurrentPosition(), 50);
    }

    @Test
    public void theRecorderStartsPausesAndStopsThroughTheDialogIntoTheSavedFolder() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CutterActivity recorder = Robolectric.buildActivity(CutterActivity.class,
                new Intent(app, CutterActivity.class).putExtra("recordFragment", true)).setup().get();
        DialogFragment dialog = (DialogFragment) recorder.getSupportFragmentManager().findFragmentByTag("RECORD");
        TextView timer = dialog.getDialog().findViewById(R.id.record_audio_timer);

        dialog.getDialog().findViewById(R.id.fab_record).performClick();
        ShadowMediaRecorder shadow = shadowOf(recorder.mediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        assertEquals(saved, new File(shadow.getOutputPath()).getParentFile());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals("0:00", timer.getText().toString());

        dialog.getDialog().findViewById(R.id.fab_record).performClick();
        String paused = timer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(paused, timer.getText().toString());

        dialog.getDialog().findViewById(R.id.fab_stop).performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertTrue(recorder.isFinishing());
        List<Song> songs = SongLoader.getLocalFolderSongList(app, saved.getPath());
        assertEquals(shadow.getOutputPath(), songs.get(0).data);
        assertEquals(paused, MusicUtil.getReadableDurationString(songs.get(0).duration));
    }
}
