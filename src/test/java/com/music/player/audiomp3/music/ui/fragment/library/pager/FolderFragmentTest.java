package com.music.player.audiomp3.music.ui.fragment.library.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.service.MusicServiceTest;
import com.music.player.audiomp3.music.slidewindow.activity.AbsMusicServiceActivityTest;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.MediaScannerStandIn;
import phone.MediaStoreStandIn;

/**
 * The folder tab over a storage root with two folders of songs: Music (a, b, c) and Talk (d).
 */
@RunWith(RobolectricTestRunner.class)
public class FolderFragmentTest {

    /** Keeps the action mode that the fragment starts. */
    public static class Host extends AbsMusicServiceActivityTest.ServiceActivity {
        ActionMode actionMode;

        @Override
        public void onActionModeStarted(ActionMode mode) {
            super.onActionModeStarted(mode);
            actionMode = mode;
        }
    }

    private Host activity;
    private FolderFragment fragment;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File music = new File(root, "Music");
        TestMusic.mp3(music, "a.mp3", "Zulu", "Ann", "Sky", 1.0);
        TestMusic.mp3(music, "b.mp3", "Alpha", "Bob", "Sea", 1.0);
        TestMusic.mp3(music, "c.mp3", "Mike", "Bob", "Sea", 1.0);
        TestMusic.mp3(new File(root, "Talk"), "d.mp3", "Delta", "Dan", "Air", 1.0);
        MediaStoreStandIn.install();
        MediaScannerStandIn.scan(RuntimeEnvironment.getApplication(), root);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MusicServiceTest.bind();
        activity = Robolectric.buildActivity(Host.class).setup().get();
        fragment = new FolderFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        list = fragment.getView().findViewById(R.id.recyclerViewAlbum);
    }

    /** Waits for the folder's entries and lays out the list. */
    private void load() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 500 && fragment.getView().findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private View row(int position) throws InterruptedException {
        load();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows' titles, "-" for the ad slot. */
    private List<String> rows() throws InterruptedException {
        load();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvSongTitle);
            titles.add(title == null ? "-" : title.getText().toString());
        }
        return titles;
    }

    private List<String> queue() {
        List<String> titles = new ArrayList<>();
        for (Song song : MusicPlayerRemote.getPlayingQueue()) titles.add(song.title);
        return titles;
    }

    @Test
    public void goesIntoAFolderAndBackOut() throws Exception {
        assertEquals(List.of("Music", "-", "Talk"), rows());
        row(0).performClick();
        assertEquals("Music", ((TextView) fragment.getView().findViewById(R.id.tvFolderName)).getText().toString());
        assertEquals(List.of("Zulu", "-", "Alpha", "Mike"), rows());

        fragment.getView().findViewById(R.id.lin_FolderBackButtonLayout).performClick();
        assertEquals(List.of("Music", "-", "Talk"), rows());

        row(2).performClick();
        assertEquals(List.of("Delta"), rows());
        fragment.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of("Music", "-", "Talk"), rows());
    }

    @Test
    public void tappingAFilePlaysThatFile() throws Exception {
        row(0).performClick();
        row(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Alpha", "Mike", "Zulu"), queue());
        assertEquals("Zulu", MusicPlayerRemote.getCurrentSong().title);
    }

    @Test
    public void multiSelectPlaysAndDeletes() throws Exception {
        row(0).performLongClick();
        row(2).performClick();
        assertEquals("2 selected", activity.actionMode.getTitle());
        activity.actionMode.getMenu().performIdentifierAction(R.id.action_play, 0);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> queue = queue();
        queue.sort(null);
        assertEquals(List.of("Alpha", "Delta", "Mike", "Zulu"), queue);

        row(2).performLongClick();
        activity.actionMode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DELETE_SONGS"))
                .getDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Talk/d.mp3").exists());
        assertEquals(List.of("Music"), rows());
    }
}
