/*
 * Checks the delete dialog against a library scanned from a temporary folder. An observer on the
 * media store's audio URI records any change notice. The dialog gets the second song plus a null
 * entry, and its positive button is pressed. Afterwards the file must be gone, the library must
 * hold three songs without it, and the observer must have fired.
 */
package com.music.player.audiomp3.music.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.ContentObserver;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.music.player.audiomp3.music.loader.LoadersTest;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Song;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeleteSongsDialogTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void deletingSongsRemovesFilesAndRowsAndTellsTheApp() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        LoadersTest.scanLibrary(activity, temp.getRoot());
        // A one-element array lets the anonymous observer set the flag.
        boolean[] changed = {false};
        activity.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
                new ContentObserver(null) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        Song blue = SongLoader.getAllSongs(activity).get(1);

        // The null entry in the list must not stop the real song from being deleted.
        PlaylistDialogsTest.show(activity, DeleteSongsDialog.create(Arrays.asList(blue, null)))
                .getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(new File(blue.data).exists());
        List<Song> songs = SongLoader.getAllSongs(activity);
        assertEquals(3, songs.size());
        assertFalse(songs.contains(blue));
        assertTrue(changed[0]);
    }
}
