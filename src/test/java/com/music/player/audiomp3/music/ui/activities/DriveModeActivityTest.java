/*
 * Opens drive mode from the main activity's drawer while "one" plays from a two-song queue. It
 * checks the title and counter labels, the next, previous and play/pause buttons, and the queue
 * panel. It also checks the play/pause icon by rendering it to pixels, and that firing a scheduled
 * alarm posts a notification whose full-screen intent opens drive mode. main is kept so a test can
 * reopen drive mode from the drawer. click idles the main looper so posted view updates land
 * before the assertions.
 */
package com.music.player.audiomp3.music.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.AppStart;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/** Drive mode, opened from the drawer after a tap on the Library Song tab's first song. */
@RunWith(RobolectricTestRunner.class)
public class DriveModeActivityTest {

    private MainActivity main;
    private DriveModeActivity activity;

    @Before
    public void setUp() throws Exception {
        // Starts playback at index 0 of the queue one, two, so the counter begins at 1/2.
        main = AppStart.launchAndPlay(0, "one", "two");
        AppStart.drawer(main, R.id.nav_driveMode);
        activity = AppStart.started(DriveModeActivity.class);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Button handlers may post their view updates, and idling runs them before the test reads
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlayingSongAndItsButtonsDrivePlayback() {
        assertEquals("one", text(R.id.txt_title));
        // Shown as position + 1 over the queue size.
        assertEquals("1/2", text(R.id.txt_songCounter));

        click(R.id.lin_next);
        assertEquals("two", MusicPlayerRemote.getCurrentSong().title);
        assertEquals("two", text(R.id.txt_title));
        assertEquals("2/2", text(R.id.txt_songCounter));
        click(R.id.lin_previous);
        assertEquals("one", text(R.id.txt_title));

        click(R.id.playPauseBtn);
        assertFalse(MusicPlayerRemote.isPlaying());
        click(R.id.playPauseBtn);
        assertTrue(MusicPlayerRemote.isPlaying());

        // Opening the queue panel makes its list visible, with one row per queued song.
        click(R.id.rel_playingQueue);
        RecyclerView queue = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_playingQueueListlayout).getVisibility());
        assertEquals(2, queue.getAdapter().getItemCount());
    }

    /** Whether the play/pause button draws the play triangle, which covers its center, or the pause bars. */
    private boolean showsPlay() {
        // A new ARGB_8888 bitmap starts fully transparent, so only a pixel the icon actually drew
        // can read as white.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Drawable icon = ((ImageView) activity.findViewById(R.id.playPauseBtn)).getDrawable();
        icon.setBounds(0, 0, 100, 100);
        icon.draw(new Canvas(bitmap));
        // The center pixel at (50, 50) is white only for the play triangle; the gap between the
        // pause bars leaves it untouched.
        return bitmap.getPixel(50, 50) == Color.WHITE;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playPauseIconFollowsThePlayState() {
        // A song is playing at the start, so the pause bars show.
        assertFalse(showsPlay());
        click(R.id.playPauseBtn);
        assertTrue(showsPlay());

        // A freshly opened drive mode reads the paused state rather than defaulting to the pause
        // bars.
        AppStart.drawer(main, R.id.nav_driveMode);
        activity = AppStart.started(DriveModeActivity.class);
        assertTrue(showsPlay());
    }

    @Test
    public void theAlarmsBroadcastPostsTheFullScreenNotification() {
        // Pauses and then resumes playback before the alarm is fired by hand.
        click(R.id.playPauseBtn);
        click(R.id.playPauseBtn);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling lets the alarm's broadcast run and post the notification.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(DriveModeActivity.NOTIFICATION_ID);
        assertEquals(DriveModeActivity.class.getName(),
                shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
    }
}
