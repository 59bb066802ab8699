/*
 * Loads a song's title, artist, album, year, track and composer from the media store into six text
 * fields. On save, it writes them into the file's ID3v2 tag with mp3agic and then into the media
 * store row. The media store is changed only after the file has been written and put in place, so
 * a failed save leaves both unchanged.
 */
package com.music.player.audiomp3.music.ui.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.utils.MusicUtil;

import java.io.File;

/**
 * Edits the tags of the song named by "extra_id" and saves them to its file and to the media store.
 */
public class SongTagEditorActivity extends AppCompatActivity {
    /**
     * The first six columns line up, index by index, with FIELDS; both onCreate and save rely on
     * that order. DATA, the file path, comes last at index FIELDS.length (6).
     */
    private static final String[] COLUMNS = {MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.ARTIST,
            MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.YEAR, MediaStore.Audio.AudioColumns.TRACK,
            MediaStore.Audio.AudioColumns.COMPOSER, MediaStore.Audio.AudioColumns.DATA};
    private static final int[] FIELDS = {R.id.edit_title, R.id.edit_artist, R.id.edit_album, R.id.edit_year,
            R.id.edit_track, R.id.edit_composer};

    private Uri songUri;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_tag_editor);
        // A missing extra gives -1, which normally matches no row and closes the screen below.
        songUri = MusicUtil.getSongFileUri(getIntent().getLongExtra("extra_id", -1));
        try (Cursor cursor = getContentResolver().query(songUri, COLUMNS, null, null, null)) {
            // A missing or empty result closes the editor before any field or path is set, so save
            // can never run without a path.
            if (cursor == null || !cursor.moveToFirst()) {
                finish();
                return;
            }
            for (int i = 0; i < FIELDS.length; i++) {
                // A year or track of 0 is none.
                ((EditText) findViewById(FIELDS[i])).setText("0".equals(cursor.getString(i)) ? "" : cursor.getString(i));
            }
            // Column 6 is DATA, read by position because it follows the six edited columns.
            path = cursor.getString(FIELDS.length);
        }
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    private String field(int index) {
        return ((EditText) findViewById(FIELDS[index])).getText().toString().trim();
    }

    private void save() {
        try {
            Mp3File mp3 = new Mp3File(path);
            // An existing ID3v2 tag is kept and edited, so fields this screen doesn't show keep
            // their values. A file without one gets a new v2.4 tag.
            ID3v2 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : new ID3v24Tag();
            tag.setTitle(field(0));
            tag.setArtist(field(1));
            tag.setAlbum(field(2));
            tag.setYear(field(3));
            tag.setTrack(field(4));
            tag.setComposer(field(5));
            mp3.setId3v2Tag(tag);
            // mp3agic won't save over the file it read, so the tag is written to a ".tmp" copy
            // beside the original and then renamed over it.
            File saved = new File(path + ".tmp");
            mp3.save(saved.getPath());
            // A failed rename is turned into an exception, so it takes the same error path and the
            // media store is left untouched.
            if (!saved.renameTo(new File(path))) throw new Exception("Can't replace " + path);
        } catch (Exception e) {
            Toast.makeText(this, "Couldn't save the tags: " + e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        // The media store gets the same trimmed text. An emptied year or track is stored as an
        // empty string, not 0.
        ContentValues values = new ContentValues();
        for (int i = 0; i < FIELDS.length; i++) {
            values.put(COLUMNS[i], field(i));
        }
        getContentResolver().update(songUri, values, null, null);
        Toast.makeText(this, "Tags saved", Toast.LENGTH_SHORT).show();
        finish();
    }
}
