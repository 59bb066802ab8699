package com.music.player.audiomp3.music.slidewindow.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatDelegate;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicProgressViewUpdateHelper;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.SimpleOnSeekbarChangeListener;

/**
 * An activity whose content sits above a now-playing panel. Collapsed, the panel shows the current song's title and
 * artist with play/pause and next; a tap expands it over the content to the cover, a seek bar and previous,
 * play/pause and next. Back collapses it. The panel is hidden while the queue is empty.
 */
public abstract class AbsSlidingMusicPanelActivity extends AbsMusicServiceActivity
        implements MusicProgressViewUpdateHelper.Callback {

    private View slidingContent;
    private View miniPlayer;
    private View player;
    private TextView miniPlayerTitle;
    private TextView miniPlayerText;
    private ImageView miniPlayerPlayPause;
    private ImageView playerPlayPause;
    private ImageView playerCover;
    private SeekBar progressSlider;
    private boolean panelExpanded;
    private MusicProgressViewUpdateHelper progressViewUpdateHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate, so this activity starts in the saved mode without being recreated.
        setDayNightMode();
        super.onCreate(savedInstanceState);
        setContentView(createContentView());
        progressViewUpdateHelper = new MusicProgressViewUpdateHelper(this);

        slidingContent = findViewById(R.id.sliding_content);
        miniPlayer = findViewById(R.id.mini_player);
        player = findViewById(R.id.player);
        miniPlayerTitle = findViewById(R.id.mini_player_title);
        miniPlayerText = findViewById(R.id.mini_player_text);
        miniPlayerPlayPause = findViewById(R.id.mini_player_play_pause);
        playerPlayPause = findViewById(R.id.player_play_pause);
        playerCover = findViewById(R.id.player_cover);
        progressSlider = findViewById(R.id.player_progress_slider);

        miniPlayer.setOnClickListener(v -> setPanelExpanded(true));
        miniPlayerPlayPause.setOnClickListener(v -> togglePlayPause());
        playerPlayPause.setOnClickListener(v -> togglePlayPause());
        findViewById(R.id.mini_player_next).setOnClickListener(v -> MusicPlayerRemote.playNextSong());
        findViewById(R.id.player_next).setOnClickListener(v -> MusicPlayerRemote.playNextSong());
        findViewById(R.id.player_previous).setOnClickListener(v -> MusicPlayerRemote.back());
        progressSlider.setOnSeekBarChangeListener(new SimpleOnSeekbarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags seek; setProgress from onUpdateProgressViews reports fromUser as false.
                if (fromUser) {
                    MusicPlayerRemote.seekTo(progress);
                    onUpdateProgressViews(MusicPlayerRemote.getSongProgressMillis(),
                            MusicPlayerRemote.getSongDurationMillis());
                }
            }
        });
        setPanelExpanded(false);
        updatePlayingSong();
        updatePlayPause();
    }

    /** The activity's content view, usually wrapSlidingMusicPanel of its layout. */
    protected abstract View createContentView();

    /** The given layout placed above the now-playing panel. */
    protected View wrapSlidingMusicPanel(@LayoutRes int resId) {
        View panelLayout = getLayoutInflater().inflate(R.layout.sliding_music_panel, null);
        getLayoutInflater().inflate(resId, panelLayout.findViewById(R.id.sliding_content));
        return panelLayout;
    }

    /** Called before a subclass relaunches the app: the panel is left collapsed. */
    public void restartApp() {
        collapsePanel();
    }

    /** Applies the saved day/night choice to the app's AppCompat activities. */
    protected void setDayNightMode() {
        AppCompatDelegate.setDefaultNightMode(PreferenceUtil.getInstance(this).getLastDayNightMode()
                ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** True when the back press was used up: here, to collapse the expanded panel. */
    public boolean handleBackPress() {
        return collapsePanel();
    }

    @Override
    public void onBackPressed() {
        // The panel is collapsed first, as a subclass's handleBackPress need not call this class's.
        if (!collapsePanel() && !handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        progressViewUpdateHelper.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        progressViewUpdateHelper.stop();
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        updatePlayingSong();
        updatePlayPause();
    }

    @Override
    public void onPlayingMetaChanged() {
        super.onPlayingMetaChanged();
        updatePlayingSong();
    }

    @Override
    public void onPlayStateChanged() {
        super.onPlayStateChanged();
        updatePlayPause();
    }

    @Override
    public void onUpdateProgressViews(int progress, int total) {
        // The max first, so a new position is not clamped to the previous song's length.
        progressSlider.setMax(total);
        progressSlider.setProgress(progress);
    }

    private void togglePlayPause() {
        if (MusicPlayerRemote.isPlaying()) {
            MusicPlayerRemote.pauseSong();
        } else {
            MusicPlayerRemote.resumePlaying();
        }
    }

    private boolean collapsePanel() {
        if (!panelExpanded) {
            return false;
        }
        setPanelExpanded(false);
        return true;
    }

    private void setPanelExpanded(boolean expanded) {
        panelExpanded = expanded;
        MainActivity.isSlidingPanel = !expanded;
        slidingContent.setVisibility(expanded ? View.GONE : View.VISIBLE);
        player.setVisibility(expanded ? View.VISIBLE : View.GONE);
        miniPlayer.setVisibility(expanded || MusicPlayerRemote.getPlayingQueue().isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void updatePlayingSong() {
        Song song = MusicPlayerRemote.getCurrentSong();
        miniPlayerTitle.setText(song.title);
        miniPlayerText.setText(song.artistName);
        Glide.with(this).load(MusicUtil.getMediaStoreAlbumCoverUri(song.albumId))
                .placeholder(R.drawable.album_placeholder).error(R.drawable.album_placeholder).into(playerCover);
        setPanelExpanded(panelExpanded);
    }

    private void updatePlayPause() {
        int icon = MusicPlayerRemote.isPlaying() ? R.drawable.ic_pause_white_24dp : R.drawable.ic_play_arrow_white_24dp;
        miniPlayerPlayPause.setImageResource(icon);
        playerPlayPause.setImageResource(icon);
    }
}
