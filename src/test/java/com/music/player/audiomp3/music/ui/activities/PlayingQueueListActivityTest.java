/*
 * Checks the playing-queue screen reached from the drawer. setUp starts playback of three songs,
 * takes a fixed snapshot of the service's queue, opens the queue activity through the drawer and
 * keeps its RecyclerView. The tests read rows through row(), drive each row's popup menu through
 * menu(), and compare results against the snapshot in queue while MusicPlayerRemote's own queue
 * changes underneath.
 */
package com.music.player.audiomp3.music.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.cutter.CutterActivity;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.adapter.PlayingQueueAdapter;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** The queue, filled from the Library's Song tab and opened from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class PlayingQueueListActivityTest {

    /**
     * Obtained only after the drawer tap in setUp, so it is the queue screen that tap opened.
     */
    private PlayingQueueListActivity activity;
    private RecyclerView list;
    private List<Song> queue;

    @Before
    public void setUp() throws Exception {
        MainActivity main = AppStart.launchAndPlay(2, "Alpha", "Beta", "Gamma");
        // List.copyOf gives an unmodifiable snapshot, so a reorder in the service leaves the
        // expected songs unchanged.
        queue = List.copyOf(MusicPlayerRemote.getPlayingQueue());
        AppStart.drawer(main, R.id.nav_queuelists);
        activity = AppStart.started(PlayingQueueListActivity.class);
        list = activity.findViewById(R.id.recyclerView);
    }

    /**
     * Delegates to AppStart.row for the given adapter position of the queue list.
     */
    private View row(int position) {
        return AppStart.row(list, position);
    }

    /** Opens the row's menu and taps the item in the shown popup's list. */
    private void menu(int position, int itemId) {
        row(position).findViewById(R.id.ivMore).performClick();
        // A popup is a separate window rather than a child of the activity, so the window
        // manager's root views are read by reflection and the last one, the window added most
        // recently, is taken as the popup just opened.
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        ListView items = findList(roots.get(roots.size() - 1));
        // There is no break, so every item whose id matches is clicked; with unique ids that is a
        // single click.
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                // Passes a null view and id 0; the list's click listener still gets the position,
                // which is what picks the menu item.
                items.performItemClick(null, i, 0);
            }
        }
        // Runs the work that the menu click posted to the main looper, so callers can assert
        // straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first ListView in pre-order. It returns null for a leaf
     * that is not a ListView and for a group with none below it.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void showsTheQueueAndMarksThePlayingSong() {
        // One row per song and no extra rows.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Gamma", ((TextView) row(2).findViewById(R.id.title)).getText().toString());
        // Row 1 is the song the player is on, and it alone is marked; row 0 shows no indicator.
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.img_playSongIndicator).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.img_playSongIndicator).getVisibility());
    }

    @Test
    public void aDragReordersTheServicesQueue() {
        // Calls onMoveItem on the adapter unwrapped from the drag wrapper, skipping the touch
        // gesture, to move row 0 to row 2.
        WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), PlayingQueueAdapter.class).onMoveItem(0, 2);

        // Moving 0 to 2 turns [A, B, C] into [B, C, A], and the service's queue must match.
        assertEquals(List.of(queue.get(1), queue.get(2), queue.get(0)), MusicPlayerRemote.getPlayingQueue());
        // The current song stays the same song even though its index moves from 1 to 0.
        assertEquals(queue.get(1), MusicPlayerRemote.getCurrentSong());
    }

    @Test
    public void theRowMenuSharesAndCutsThatRowsSong() {
        menu(2, R.id.action_share);
        // The share goes through a chooser, so the real share intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MusicUtil.getSongFileUri(queue.get(2).id), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // getNextStartedActivity consumes each intent, so the share's intent is already gone and
        // the next one read is the cutter's.
        menu(0, R.id.action_cut);
        Intent cut = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutterActivity.class.getName(), cut.getComponent().getClassName());
        // The song reaches the cutter as a JSON string in the "song" extra, so the check looks for
        // its title field.
        assertTrue(cut.getStringExtra("song").contains("\"title\":\"Alpha\""));
    }

    @Test
    public void thePreviewPlaysItsSongWhileOpen() {
        // Pauses first, so isPlaying afterwards can only be true because the preview started
        // playback.
        MusicPlayerRemote.pauseSong();
        menu(2, R.id.action_preview);
        assertEquals(queue.get(2), MusicPlayerRemote.getCurrentSong());
        assertTrue(MusicPlayerRemote.isPlaying());
        // The preview dialog shows the title of row 2's song.
        assertEquals("Gamma", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_title)).getText().toString());

        // Dismissing the preview and running the looper must stop playback.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayerRemote.isPlaying());
    }
}
