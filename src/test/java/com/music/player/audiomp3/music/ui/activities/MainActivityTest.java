/*
 * Writes two three-second songs, Alpha by Ann and Beta by Bob, into the music folder before
 * launching the main activity. The tests then check the starting screen and every drawer entry.
 * They also check the rating dialog shown on back, whose low-star feedback must reach
 * FeedbackServerStandIn, and the player panel: mini player, expanded player, and collapsing it
 * with back. screen reads whichever fragment fills the drawer content container, and click idles
 * after each tap so the UI catches up before the assertions.
 */
package com.music.player.audiomp3.music.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.cutter.CutterActivity;
import com.music.player.audiomp3.music.ui.fragment.FindDuplicateFragment;
import com.music.player.audiomp3.music.ui.fragment.Mp3CutterFragment;
import com.music.player.audiomp3.music.ui.fragment.SettingsFragment;
import com.music.player.audiomp3.music.ui.fragment.library.LibraryFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.PlayListsFragment;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import phone.FeedbackServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Written before launch so the library built at start-up includes both songs.
        TestMusic.mp3(AppStart.musicFolder(), "a.mp3", "Alpha", "Ann", "Sky", 3.0);
        TestMusic.mp3(AppStart.musicFolder(), "b.mp3", "Beta", "Bob", "Sea", 3.0);
        activity = AppStart.launch().get();
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content_container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        AppStart.idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void startsToTheLibrary() {
        assertTrue(screen() instanceof LibraryFragment);
        assertEquals("Library", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void eachDrawerItemOpensItsScreenActivityOrDialog() {
        // Each row pairs a drawer item with what it should open: a fragment class shown in the
        // content container, an activity class that must be started, or the tag of a dialog
        // fragment that must be added.
        Object[][] items = {{R.id.nav_playlists, PlayListsFragment.class}, {R.id.nav_cutter, Mp3CutterFragment.class},
                {R.id.nav_findDuplicate, FindDuplicateFragment.class}, {R.id.nav_settings, SettingsFragment.class},
                {R.id.nav_library, LibraryFragment.class}, {R.id.nav_equalizer, equalizerActivity.class},
                {R.id.nav_queuelists, PlayingQueueListActivity.class}, {R.id.nav_driveMode, DriveModeActivity.class},
                {R.id.nav_record, CutterActivity.class}, {R.id.nav_timer, "SET_SLEEP_TIMER"}, {R.id.nav_theme, "THEME"}};
        FragmentManager fragments = activity.getSupportFragmentManager();
        for (Object[] item : items) {
            AppStart.drawer(activity, (int) item[0]);
            if (item[1] instanceof String) {
                assertTrue(fragments.findFragmentByTag((String) item[1]).isAdded());
            } else if (Activity.class.isAssignableFrom((Class<?>) item[1])) {
                // Reading the next started activity consumes it, so each activity row sees only
                // the intent its own item sent.
                Intent started = shadowOf(activity).getNextStartedActivity();
                assertEquals(((Class<?>) item[1]).getName(), started.getComponent().getClassName());
                // Only the record item, which starts CutterActivity, sets recordFragment to true.
                assertEquals(item[1] == CutterActivity.class, started.getBooleanExtra("recordFragment", false));
            } else {
                assertEquals(item[1], screen().getClass());
            }
        }
        // The dark-theme item switches the app-wide night mode to YES.
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_dark, 0);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void backOnTheLastScreenAsksForARatingAndALowRatingsFeedbackReachesTheServer() throws Exception {
        // The server is started with the app's encryption_key string and closed by
        // try-with-resources, even when an assertion fails.
        try (FeedbackServerStandIn server = FeedbackServerStandIn.start(activity.getString(R.string.encryption_key))) {
            activity.onBackPressed();
            AppStart.idle();
            Dialog rating = ShadowDialog.getLatestDialog();
            assertTrue(rating.isShowing());
            View stars = rating.findViewById(R.id.ratingBar);
            long now = SystemClock.uptimeMillis();
            // A press at 30% of the bar's width is sent as star "2" in the body asserted below.
            stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() * 0.3f, 1, 0));
            rating.findViewById(R.id.button).performClick();
            ((EditText) rating.findViewById(R.id.feedback)).setText("too quiet");
            rating.findViewById(R.id.submit).performClick();
            Dialog submitting = ShadowDialog.getLatestDialog();
            // Sending finishes off the main thread, so the loop polls for at most 500 × 10 ms = 5
            // s, idling each time so the completion callback can close the dialog.
            for (int i = 0; i < 500 && submitting.isShowing(); i++) {
                Thread.sleep(10);
                AppStart.idle();
            }
            // Exactly one request body arrived, carrying the star, the app package and the
            // feedback text.
            assertEquals(Collections.singletonList("{\"star\":\"2\",\"package\":\"com.music.player.audiomp3.music\","
                    + "\"text\":\"too quiet\"}"), server.received());
            assertFalse(submitting.isShowing() || rating.isShowing());
            assertTrue(PreferenceUtil.isRateDone());
        }
    }

    @Test
    public void thePanelPlaysPausesExpandsAndBackCollapsesIt() {
        // The mini player stays hidden until something plays.
        assertEquals(View.GONE, visibility(R.id.mini_player));
        // The pager tags each page fragment "android:switcher:<pager id>:<position>"; position 2
        // holds the song list.
        RecyclerView songs = ((LibraryFragment) screen()).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager_main + ":2").getView()
                .findViewById(R.id.recyclerViewAlbum);
        // Tapping the first row plays Alpha, which shows the mini player with its title and
        // artist.
        songs.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppStart.idle();
        TextView title = activity.findViewById(R.id.mini_player_title);
        assertEquals("Alpha", title.getText().toString());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.mini_player_text)).getText().toString());
        assertEquals(View.VISIBLE, visibility(R.id.mini_player));

        click(R.id.mini_player_play_pause);
        assertFalse(MusicPlayerRemote.isPlaying());
        click(R.id.mini_player_play_pause);
        assertTrue(MusicPlayerRemote.isPlaying());
        click(R.id.mini_player_next);
        assertEquals("Beta", title.getText().toString());

        click(R.id.mini_player);
        // While the full player is expanded, isSlidingPanel is false and the mini player and
        // sliding content are hidden.
        assertFalse(MainActivity.isSlidingPanel);
        assertEquals(View.VISIBLE, visibility(R.id.player));
        assertEquals(View.GONE, visibility(R.id.mini_player));
        assertEquals(View.GONE, visibility(R.id.sliding_content));
        // One second of playback moves the slider past 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SeekBar slider = activity.findViewById(R.id.player_progress_slider);
        assertEquals(MusicPlayerRemote.getSongDurationMillis(), slider.getMax());
        assertTrue(slider.getProgress() > 0);
        click(R.id.player_previous);
        assertEquals("Alpha", title.getText().toString());
        click(R.id.player_play_pause);
        assertFalse(MusicPlayerRemote.isPlaying());

        // The first back only collapses the panel and leaves the activity open.
        activity.onBackPressed();
        assertTrue(MainActivity.isSlidingPanel);
        assertEquals(View.GONE, visibility(R.id.player));
        assertEquals(View.VISIBLE, visibility(R.id.mini_player));
        assertTrue(screen() instanceof LibraryFragment);
        assertFalse(activity.isFinishing());
        // With the rating marked done, back finishes the activity instead of asking for a rating.
        PreferenceUtil.setRateDone(true);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
