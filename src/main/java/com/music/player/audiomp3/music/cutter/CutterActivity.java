package com.music.player.audiomp3.music.cutter;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.dialogs.RecordSongsDialog;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.SimpleOnSeekbarChangeListener;
import com.music.player.audiomp3.music.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * With the "song" extra (the Gson JSON of a Song) this is the MP3 cutter: two seek bars pick the start and the end
 * of the part to keep, "Play selection" plays that part and "Save" writes its MPEG audio frames into a new MP3 file
 * in the "Music Player" folder, adds it to the media store and opens SavedSongListActivity, which lists that folder.
 * With "recordFragment" = true it is the recorder: RecordSongsDialog's buttons start, pause and stop a recording from
 * the microphone into the same folder.
 */
public class CutterActivity extends AppCompatActivity implements RecordSongsDialog.OnRecordAudioListener {

    /** Layer III bit rates in kbit/s by the header's bit rate index: MPEG-1, then MPEG-2 and 2.5. */
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /** Sample rates by the header's sample rate index: MPEG-1, MPEG-2, MPEG-2.5. */
    private static final int[][] SAMPLE_RATES = {{44100, 48000, 32000}, {22050, 24000, 16000}, {11025, 12000, 8000}};

    private final Handler handler = new Handler(Looper.getMainLooper());
    Song song;
    SeekBar seekStart, seekEnd;
    TextView txtStart, txtEnd, timerView;
    MediaPlayer mediaPlayer;
    MediaRecorder mediaRecorder;
    File recordFile;
    boolean isRecording;
    long recordedMillis, resumedAt;

    private final Runnable pausePlaying = () -> mediaPlayer.pause();
    private final Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            timerView.setText(MusicUtil.getReadableDurationString(recordedMillis()));
            if (isRecording) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferenceUtil.getInstance(this).getThemeName() != null) {
            setTheme(Util.getTheme(PreferenceUtil.getInstance(this).getThemeName()));
        }
        if (getIntent().getBooleanExtra("recordFragment", false)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                showRecordDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            }
            return;
        }
        song = new Gson().fromJson(getIntent().getStringExtra("song"), Song.class);
        setContentView(R.layout.activity_cutter);
        ((TextView) findViewById(R.id.txt_songTitle)).setText(song.title);
        txtStart = findViewById(R.id.txt_start);
        txtEnd = findViewById(R.id.txt_end);
        seekStart = findViewById(R.id.seek_start);
        seekEnd = findViewById(R.id.seek_end);
        seekStart.setMax((int) song.duration);
        seekEnd.setMax((int) song.duration);
        seekEnd.setProgress((int) song.duration);
        SimpleOnSeekbarChangeListener showTimes = new SimpleOnSeekbarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showTimes();
            }
        };
        seekStart.setOnSeekBarChangeListener(showTimes);
        seekEnd.setOnSeekBarChangeListener(showTimes);
        showTimes();
        findViewById(R.id.btn_playSelection).setOnClickListener(v -> playSelection());
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private void showTimes() {
        txtStart.setText("Start " + MusicUtil.getReadableDurationString(seekStart.getProgress()));
        txtEnd.setText("End " + MusicUtil.getReadableDurationString(seekEnd.getProgress()));
    }

    /** Plays the song from the start of the selection and pauses it at the end. */
    private void playSelection() {
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(song.data);
                mediaPlayer.prepare();
            }
            handler.removeCallbacks(pausePlaying);
            mediaPlayer.seekTo(seekStart.getProgress());
            mediaPlayer.start();
            handler.postDelayed(pausePlaying, seekEnd.getProgress() - seekStart.getProgress());
        } catch (IOException e) {
            Toast.makeText(this, "This song can't be played", Toast.LENGTH_SHORT).show();
        }
    }

    private void save() {
        int start = seekStart.getProgress(), end = seekEnd.getProgress();
        if (end <= start) {
            Toast.makeText(this, "The end must come after the start", Toast.LENGTH_SHORT).show();
            return;
        }
        File file = new File(savedFolder(), song.title + "_cut_" + start / 1000 + "-" + end / 1000 + ".mp3");
        try {
            addToMediaStore(file, "audio/mpeg", cut(new File(song.data), file, start, end));
            startActivity(new Intent(this, SavedSongListActivity.class));
        } catch (IOException e) {
            Toast.makeText(this, "This song can't be cut", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the MPEG audio Layer III frames of source that begin in [startMillis, endMillis) to target, without the
     * source's tags, and returns the length of the written audio in milliseconds.
     */
    static long cut(File source, File target, long startMillis, long endMillis) throws IOException {
        byte[] data = new byte[(int) source.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(source))) {
            in.readFully(data);
        }
        int pos = 0;
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // An ID3v2 tag: its size is syncsafe (7 bits a byte), plus the header and, when flagged, a footer.
            pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F))
                    + ((data[5] & 0x10) != 0 ? 10 : 0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        double millis = 0, kept = 0;
        boolean first = true;
        while (pos + 4 <= data.length && millis < endMillis) {
            int b1 = data[pos + 1] & 0xFF, b2 = data[pos + 2] & 0xFF;
            int version = b1 >> 3 & 3, bitrateIndex = b2 >> 4, rateIndex = b2 >> 2 & 3;
            // Frame sync (11 bits), a known version (3: MPEG-1, 2: MPEG-2, 0: MPEG-2.5), Layer III, a bit rate
            // from the table and a known sample rate; anything else is skipped a byte at a time.
            if ((data[pos] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || version == 1 || (b1 >> 1 & 3) != 1
                    || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                pos++;
                continue;
            }
            int sampleRate = SAMPLE_RATES[version == 3 ? 0 : version == 2 ? 1 : 2][rateIndex];
            int samples = version == 3 ? 1152 : 576;
            int length = samples / 8 * BITRATES[version == 3 ? 0 : 1][bitrateIndex] * 1000 / sampleRate + (b2 >> 1 & 1);
            if (pos + length > data.length) {
                break;
            }
            // A leading Xing or Info frame holds the source's frame count, not audio: it is left out.
            String head = new String(data, pos + 4, Math.min(40, length - 4), "ISO-8859-1");
            if (!first || !(head.contains("Xing") || head.contains("Info"))) {
                double frameMillis = samples * 1000.0 / sampleRate;
                if (millis >= startMillis) {
                    out.write(data, pos, length);
                    kept += frameMillis;
                }
                millis += frameMillis;
            }
            first = false;
            pos += length;
        }
        if (out.size() == 0) {
            throw new IOException("No MPEG audio frames in the selection");
        }
        try (FileOutputStream file = new FileOutputStream(target)) {
            out.writeTo(file);
        }
        return Math.round(kept);
    }

    /** The "Music Player" folder of the external storage, which SavedSongListActivity lists. */
    private File savedFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Music Player");
        folder.mkdirs();
        return folder;
    }

    private void addToMediaStore(File file, String mimeType, long duration) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.AudioColumns.TITLE, file.getName().substring(0, file.getName().lastIndexOf('.')));
        values.put(MediaStore.Audio.AudioColumns.ARTIST, song != null ? song.artistName : MediaStore.UNKNOWN_STRING);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, song != null ? song.albumName : MediaStore.UNKNOWN_STRING);
        values.put(MediaStore.Audio.AudioColumns.DURATION, duration);
        values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private void showRecordDialog() {
        RecordSongsDialog.setOnRecordAudioListner(this);
        RecordSongsDialog.create().show(getSupportFragmentManager(), "RECORD");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showRecordDialog();
        } else {
            finish();
        }
    }

    private long recordedMillis() {
        return recordedMillis + (isRecording ? SystemClock.elapsedRealtime() - resumedAt : 0);
    }

    /** The dialog's record button: starts the recording, then pauses and resumes it in turn. */
    @Override
    public void onRecordClickListener(TextView textView) {
        timerView = textView;
        if (mediaRecorder == null) {
            recordFile = new File(savedFolder(), "Record_" + System.currentTimeMillis() + ".m4a");
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            try {
                mediaRecorder.prepare();
            } catch (IOException e) {
                Toast.makeText(this, "The microphone can't record", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            mediaRecorder.start();
        } else if (isRecording) {
            recordedMillis = recordedMillis();
            mediaRecorder.pause();
        } else {
            mediaRecorder.resume();
        }
        isRecording = !isRecording;
        resumedAt = SystemClock.elapsedRealtime();
        handler.removeCallbacks(updateTimer);
        updateTimer.run();
    }

    /** The dialog's stop button: ends the recording and adds its file to the media store. */
    @Override
    public void onRecordStopClickListener() {
        long duration = recordedMillis();
        isRecording = false;
        handler.removeCallbacks(updateTimer);
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
        addToMediaStore(recordFile, "audio/mp4", duration);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
        }
        super.onDestroy();
    }
}
