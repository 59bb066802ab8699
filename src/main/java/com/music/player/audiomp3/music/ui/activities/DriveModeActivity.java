/*
 * Shows a drive-mode player screen for the song that MusicPlayerRemote reports as current, with
 * artwork, text, play/pause, a seek slider with elapsed and total time, a visualizer,
 * previous/next, equalizer and a playing-queue overlay. initView reads the current song and queue
 * and binds every view, and it runs again after next/previous and on each meta change. A
 * MusicProgressViewUpdateHelper feeds progress to onUpdateProgressViews between onResume and
 * onPause. Resuming playback sets an alarm that later reaches the nested DriveModeReceiver, which
 * posts a full-screen notification that reopens this activity on the channel created in onCreate.
 */
package com.music.player.audiomp3.music.ui.activities;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.glide.MusicColoredTarget;
import com.music.player.audiomp3.music.glide.SongGlideRequest;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.slidewindow.activity.AbsMusicServiceActivity;
import com.music.player.audiomp3.music.ui.fragment.library.pager.DriveModePlayingQueueListFragment;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicProgressViewUpdateHelper;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.SimpleOnSeekbarChangeListener;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.view.BarVisualizer;
import com.music.player.audiomp3.music.view.PlayPauseDrawable;

import java.util.List;

/**
 * One onClick handles every control by view id, and the progress callback keeps the slider and
 * time labels current.
 */
public class DriveModeActivity extends AbsMusicServiceActivity implements  View.OnClickListener , MusicProgressViewUpdateHelper.Callback{
    private static final String TAG = "DriveModeActivity";
    /**
     * Built in onCreate with this activity as its callback, started in onResume and stopped in
     * onPause, so progress updates arrive only while the screen is in the foreground.
     */
    private MusicProgressViewUpdateHelper progressViewUpdateHelper;
    ImageView playPauseBtn;
    SeekBar progressSlider;
    /**
     * Both are snapshots taken in initView and are refreshed only when initView runs again.
     */
    Song song;
    List<Song> songList;
    /**
     * Its shown state changes only through togglePlayPause, so each toggle must match an actual
     * change of play state or the icon shows the opposite state.
     */
    private PlayPauseDrawable playerFabPlayPauseDrawable;
    private BarVisualizer mVisualizer;
    LinearLayout lin_previous , lin_next;
    RelativeLayout rel_equalizer , rel_playingQueue;
    FrameLayout frame_playingQueueListlayout;
    /**
     * Starts false and is set true by the first back press while one queue entry is on the back
     * stack; a later press in that state finishes the activity.
     */
    boolean isCloseQueueList =false;
    TextView txt_startDuration , txt_endDuration;
    /**
     * The alarm intent in onClick and the check in DriveModeReceiver both use this string, so the
     * receiver acts only on broadcasts carrying it.
     */
    static final String FULL_SCREEN_ACTION = "full_screen_action";
    /**
     * The same id is used to post and to cancel, so each new post replaces the previous
     * notification.
     */
    static final int NOTIFICATION_ID = 1;
    /**
     * Shared by the builder and createNotificationChannel; on Android O and later the channel must
     * exist before a notification posted to it is shown.
     */
    private static final String CHANNEL_ID = "my_channel";

    /**
     * FLAG_UPDATE_CURRENT with request code 0 makes repeated calls reuse one PendingIntent and
     * update its extras, and the same intent serves as both tap action and full-screen launch.
     */
    static void CreateFullScreenNotification(Context context) {
        Intent fullScreenIntent = new Intent(context, DriveModeActivity.class);
        // NEW_TASK is needed because the caller's context can be a broadcast receiver rather than
        // an activity; SINGLE_TOP reuses an instance already on top instead of stacking another.
        fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
               Intent.FLAG_ACTIVITY_SINGLE_TOP |
               Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(context, 0,  fullScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)

                        .setSmallIcon(R.drawable.ic_launcher_background)
                        .setContentTitle("Full Screen Alarm Test")
                        .setContentText("This is a test")
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setCategory(NotificationCompat.CATEGORY_ALARM)
                        .setContentIntent(fullScreenPendingIntent)
                        .setFullScreenIntent(fullScreenPendingIntent, true);
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(context);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }


    /**
     * Channels exist only from API 26, so older devices skip this; the lookup means only the first
     * call after install actually creates the channel.
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "channel_name";
            String description = "channel_description";
            // High importance lets the notification appear as heads-up and allows its full-screen
            // intent to launch.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel =
                        new NotificationChannel(CHANNEL_ID, name, importance);
                channel.setDescription(description);

                notificationManager.createNotificationChannel(channel);

            }
        }
    }

    /**
     * The theme is applied before setContentView so that the inflated layout uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no stored theme name, the theme declared for the activity stays in effect.
        if (PreferenceUtil.getInstance(this).getThemeName() != null) {
            setTheme(Util.getTheme(PreferenceUtil.getInstance(this).getThemeName()));
        }
        setContentView(R.layout.activity_drive_mode);
        progressViewUpdateHelper = new MusicProgressViewUpdateHelper(this);
        initView();
        createNotificationChannel(this);
        // Lets the screen appear over the lock screen, turn the display on when launched by the
        // notification, and stay on while visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Runs on create, after next/previous and on every meta change, so each call rebinds text,
     * creates a new play/pause drawable and sets all listeners again.
     */
    private void initView() {
        ImageView image = findViewById(R.id.image);
        song  = MusicPlayerRemote.getCurrentSong();
        songList = MusicPlayerRemote.getPlayingQueue();

        // Loads the song's artwork into the image view through the Glide request builder, with
        // palette generation enabled.
        SongGlideRequest.Builder.from(Glide.with(getApplicationContext()), song)
                .checkIgnoreMediaStore(getApplicationContext())
                .generatePalette(getApplicationContext()).build()
                .into(new MusicColoredTarget(image) {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                    }

                    @Override
                    public void onColorReady(int color) {

                    }
                });
        ((TextView)findViewById(R.id.txt_title)).setText(song.title);
        ((TextView)findViewById(R.id.txt_text)).setText(MusicUtil.getSongInfoString(song));
        ((TextView)findViewById(R.id.txt_songCounter)).setText(MusicUtil.getSongCurrentPlayingPositionWithCountString(song , songList));

        playPauseBtn = findViewById(R.id.playPauseBtn);
        playPauseBtn.setOnClickListener(this);
        // Must run before the isPlaying check below, which toggles the drawable created here.
        setUpPlayPauseFab();
        progressSlider = findViewById(R.id.player_progress_slider);
        setUpProgressSlider();

        mVisualizer = findViewById(R.id.visualizerView);
        // The visualizer is attached only when RECORD_AUDIO is granted and the session id is not
        // -1.
        if (CheckPermissions()) {
            if (MusicPlayerRemote.getAudioSessionId() != -1) {
               mVisualizer.setAudioSessionId(MusicPlayerRemote.getAudioSessionId());
            }
        }
        // The new icon starts as pause bars, so it shows play while nothing plays.
        if (!MusicPlayerRemote.isPlaying()){
            playerFabPlayPauseDrawable.togglePlayPause();
        }

        lin_previous = findViewById(R.id.lin_previous);
        lin_previous.setOnClickListener(this);

        lin_next = findViewById(R.id.lin_next);
        lin_next.setOnClickListener(this);

        rel_equalizer = findViewById(R.id.rel_equalizer);
        rel_equalizer.setOnClickListener(this);

        rel_playingQueue = findViewById(R.id.rel_playingQueue);
        rel_playingQueue.setOnClickListener(this);


        txt_startDuration = findViewById(R.id.txt_startDuration);
        txt_endDuration = findViewById(R.id.txt_endDuration);

        // The elapsed-time label blinks continuously using the anim_blink resource.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_blink);
        txt_startDuration.startAnimation(animation);

        frame_playingQueueListlayout = findViewById(R.id.frame_playingQueueListlayout);
        // Because initView runs after next/previous, the queue overlay is also hidden whenever the
        // track changes from here.
        frame_playingQueueListlayout.setVisibility(View.GONE);
    }
    /**
     * Only reports whether RECORD_AUDIO is already granted; it never asks the user.
     */
    public boolean CheckPermissions() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.RECORD_AUDIO);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    private void setUpPlayPauseFab() {
        playerFabPlayPauseDrawable = new PlayPauseDrawable(this);
        playPauseBtn.setImageDrawable(playerFabPlayPauseDrawable);
        // Deferred until after layout, when the width and height are known, so the pivot lands at
        // the centre and scaling or rotating turns the button in place.
        playPauseBtn.post(() -> {
            if (playPauseBtn != null) {
                playPauseBtn.setPivotX(playPauseBtn.getWidth() / 2);
                playPauseBtn.setPivotY(playPauseBtn.getHeight() / 2);
            }
        });
    }

    /**
     * Brings the button back to full size; after hide has set rotation to 0, reaching 360 spins it
     * once.
     */
    public void show() {
        playPauseBtn.animate()
                .scaleX(1f).scaleY(1f).rotation(360f)
                .setInterpolator(new DecelerateInterpolator())
                .start();
    }

    public void hide() {
        if (playPauseBtn != null) {
            playPauseBtn.setScaleX(0f);
            playPauseBtn.setScaleY(0f);
            playPauseBtn.setRotation(0f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_equalizer :
                startActivity(new Intent(getApplicationContext(), equalizerActivity.class));
            break;

            // initView is called at once so the screen shows the new track immediately.
            case R.id.lin_next :
                MusicPlayerRemote.playNextSong();
                initView();
            break;


            case R.id.lin_previous :
                MusicPlayerRemote.back();
                initView();
            break;

            case R.id.playPauseBtn :
                // Pausing releases the visualizer; onPlayStateChanged attaches it again once a
                // valid session id is available.
                if (MusicPlayerRemote.isPlaying()){
                    MusicPlayerRemote.pauseSong();
                    if (mVisualizer != null) {
                        mVisualizer.release();
                        mVisualizer.clearAnimation();
                    }
                }else {
                    MusicPlayerRemote.resumePlaying();

                    // Schedule the full-screen notification broadcast 15 seconds from now.
                    PendingIntent fullScreenIntent = PendingIntent.getBroadcast(this, 0,
                            new Intent(FULL_SCREEN_ACTION, null, this,
                                    DriveModeReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    // Request code 0 and FLAG_UPDATE_CURRENT make the PendingIntent equal on every
                    // resume, so set replaces the pending alarm; resuming at 0 s and again at 10 s
                    // leaves one alarm at 25 s.
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    if (alarmManager != null) {
                        // RTC_WAKEUP uses wall-clock time and wakes the device; on API 19 and
                        // later set is inexact, so delivery can come later.
                        alarmManager.set(AlarmManager.RTC_WAKEUP,
                                System.currentTimeMillis()  + 15000,
                                fullScreenIntent);
                    }
                    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
                    // Removes any full-screen notification already posted, since the user is on
                    // this screen.
                    notificationManager.cancel(NOTIFICATION_ID);

                }
                // Runs after either branch so the icon follows the new play state.
                playerFabPlayPauseDrawable.togglePlayPause();
            break;

            case R.id.rel_playingQueue :
                frame_playingQueueListlayout.setVisibility(View.VISIBLE);
                // The fragment class name serves as both tag and back-stack name; each open adds
                // one back-stack entry.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.frame_playingQueueListlayout, new DriveModePlayingQueueListFragment(), new DriveModePlayingQueueListFragment().getClass().getName())
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        .addToBackStack(new DriveModePlayingQueueListFragment().getClass().getName())
                        .commit();
            break;

            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Example: opening the queue once gives a count of 1, so back hides it and the next back
        // finishes; opening it twice gives 2, so back pops one entry and hides the frame.
        int fragmentStackCount = getSupportFragmentManager().getBackStackEntryCount();
        if (fragmentStackCount > 1) {
            getSupportFragmentManager().popBackStack();
            frame_playingQueueListlayout.setVisibility(View.GONE);
        }else if (fragmentStackCount == 1) {
            if (isCloseQueueList){
                finish();
            }else {
                isCloseQueueList = true;
                frame_playingQueueListlayout.setVisibility(View.GONE);
            }

        }
        else {
            super.onBackPressed();
        }
    }


    private void setUpProgressSlider() {
        progressSlider.setOnSeekBarChangeListener(new SimpleOnSeekbarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress in onUpdateProgressViews arrives with fromUser
                // false, so it never triggers a seek.
                if (fromUser) {
                    MusicPlayerRemote.seekTo(progress);
                    // Refreshes the labels right away instead of waiting for the helper's next
                    // tick.
                    onUpdateProgressViews(MusicPlayerRemote.getSongProgressMillis(), MusicPlayerRemote.getSongDurationMillis());
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        progressViewUpdateHelper.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        progressViewUpdateHelper.stop();
    }

    @Override
    public void onUpdateProgressViews(int progress, int total) {
        // Max is set before progress so a new position is not clamped by the old max, e.g. a
        // 200000 ms position against a previous max of 100.
        progressSlider.setMax(total);
        progressSlider.setProgress(progress);
        txt_endDuration.setText(MusicUtil.getReadableDurationString(total));
        txt_startDuration.setText(MusicUtil.getReadableDurationString(progress));
    }

    @Override
    public void onPlayingMetaChanged() {
        super.onPlayingMetaChanged();
        // Rebinds the whole screen for the new song.
        initView();
    }

    @Override
    public void onPlayStateChanged() {
        super.onPlayStateChanged();
        // Attaches the visualizer again after a state change, such as after pausing released it.
        if (CheckPermissions()) {
            if (MusicPlayerRemote.getAudioSessionId() != -1) {
               mVisualizer.setAudioSessionId(MusicPlayerRemote.getAudioSessionId());
            }
        }
    }


    /**
     * Static, so the system can instantiate it without an activity instance; it posts the
     * notification only for FULL_SCREEN_ACTION broadcasts.
     */
    public static class DriveModeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (FULL_SCREEN_ACTION.equals(intent.getAction())) {
                CreateFullScreenNotification(context);
            }
        }
    }
}
