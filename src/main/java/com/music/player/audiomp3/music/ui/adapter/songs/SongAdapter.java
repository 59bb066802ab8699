/*
 * Binds a list of songs where null entries become native ad slots and all others become song rows.
 * A tap on a row plays the whole list from that position. The row's popup menu runs one-song
 * actions, and a long press opens an action mode whose menu runs the same kinds of action on the
 * selected songs. The selection, the action mode and the select-all toggle are shared state
 * between the row listeners and the action-mode callback. The mode must be open before
 * toggleSelection runs, and closing it clears all three. Subclasses can change the holder, the
 * cover loading, the second text line and the menu actions.
 */
package com.music.player.audiomp3.music.ui.adapter.songs;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.adProvider.AdEventListener;
import com.music.player.audiomp3.music.adProvider.AdmobAdManager;
import com.music.player.audiomp3.music.adProvider.AdviewHolder;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.dialogs.SongDetailDialog;
import com.music.player.audiomp3.music.glide.MusicColoredTarget;
import com.music.player.audiomp3.music.glide.SongGlideRequest;
import com.music.player.audiomp3.music.interfaces.CabHolder;
import com.music.player.audiomp3.music.interfaces.PaletteColorHolder;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.SongTagEditorActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.NavigationUtil;
import com.music.player.audiomp3.music.utils.RingtoneManager;
import com.music.player.audiomp3.music.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The song list shared by the library screens. Null entries are ad rows. A tap plays the list from
 * that song, the row's menu offers the song's actions, and a long press starts multi-select.
 */
public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: AD_VIEW for null entries and SONG_VIEW for songs, chosen in getItemViewType.
     */
    private static final int AD_VIEW = 0;
    private static final int SONG_VIEW = 1;

    private final AppCompatActivity activity;
    protected List<Song> dataSet;
    private final int itemLayoutRes;
    private final CabHolder cabHolder;
    /**
     * The songs ticked in action mode. Songs are compared with equals, and the list is cleared
     * when the mode closes.
     */
    private final List<Song> selectedDataSet = new ArrayList<>();
    /**
     * Non-null only while the multi-select mode is open. The row click checks it to choose between
     * selecting and playing.
     */
    ActionMode actionMode;
    /**
     * True when the next press of the check action should select everything; it flips on each
     * press.
     */
    private boolean isSelectAll = true;

    public SongAdapter(AppCompatActivity activity, List<Song> dataSet, @LayoutRes int itemLayoutRes, boolean usePalette) {
        this(activity, dataSet, itemLayoutRes, usePalette, null);
    }

    /**
     * The rows take no palette colour, as in the other song lists, so usePalette changes nothing.
     */
    public SongAdapter(AppCompatActivity activity, List<Song> dataSet, @LayoutRes int itemLayoutRes, boolean usePalette, CabHolder cabHolder) {
        this.activity = activity;
        this.dataSet = dataSet;
        this.itemLayoutRes = itemLayoutRes;
        this.cabHolder = cabHolder;
    }

    /**
     * Runs the multi-select mode: it fills the mode's menu, applies actions to the selection, and
     * resets the adapter's state when the mode ends.
     */
    private final ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework that the menu needs no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // A copy, so the songs handed on stay when the selection is cleared.
            List<Song> songList = new ArrayList<>(selectedDataSet);
            switch (item.getItemId()) {
                case R.id.action_play:
                    MusicPlayerRemote.openAndShuffleQueue(songList, true);
                    return true;
                case R.id.action_addToQueue:
                    MusicPlayerRemote.enqueue(songList);
                    return true;
                case R.id.action_playNext:
                    MusicPlayerRemote.playNext(songList);
                    return true;
                case R.id.action_addToPlaylist:
                    AddToPlaylistDialog.create(songList).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                    return true;
                case R.id.action_delete:
                    DeleteSongsDialog.create(songList).show(activity.getSupportFragmentManager(), "DELETE_SONGS");
                    return true;
                case R.id.action_share:
                    activity.startActivity(Intent.createChooser(MusicUtil.createShareAlbumFilesIntent(songList, activity), null));
                    return true;
                case R.id.action_check:
                    // The first press selects every song, the next clears the selection.
                    selectedDataSet.clear();
                    if (isSelectAll) {
                        for (Song song : dataSet) {
                            if (song != null) selectedDataSet.add(song);
                        }
                    }
                    // The icon shows what the press just did: a checked box after selecting all, a
                    // blank one after clearing. After a clear the mode stays open with "0
                    // Selected", because updateSelection, unlike toggleSelection, never finishes
                    // it.
                    item.setIcon(isSelectAll ? R.drawable.ic_check_box_white_24dp : R.drawable.ic_check_box_blank_white_24dp);
                    isSelectAll = !isSelectAll;
                    updateSelection();
                    return true;
                default:
                    return false;
            }
        }

        // Any way of closing the mode ends here. It resets the mode, toggle and selection, then
        // redraws so the selected backgrounds go away.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            isSelectAll = true;
            selectedDataSet.clear();
            notifyDataSetChanged();
        }
    };

    /**
     * Removes the song if it was selected and adds it otherwise. The mode closes when the last
     * song is removed. actionMode must already be open.
     */
    private void toggleSelection(Song song) {
        if (!selectedDataSet.remove(song)) {
            selectedDataSet.add(song);
        }
        if (selectedDataSet.isEmpty()) {
            actionMode.finish();
        } else {
            updateSelection();
        }
    }

    /**
     * The count goes in the mode title. The full redraw refreshes every row's selected background.
     */
    private void updateSelection() {
        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Ad slots use the native-ad layout. Songs use the layout given to the constructor,
        // through an overridable hook.
        if (viewType == AD_VIEW) {
            return new AdviewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_native_ad, parent, false));
        }
        return createViewHolder(LayoutInflater.from(activity).inflate(itemLayoutRes, parent, false));
    }

    /**
     * Subclasses override this to supply a holder for their own row layout.
     */
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The view type is read again here because the holder only tells us which layout it came
        // from.
        if (getItemViewType(position) == AD_VIEW) {
            AdviewHolder holder = (AdviewHolder) viewHolder;
            // The slot stays hidden until an ad loads.
            holder.relativeLayout.setVisibility(View.GONE);
            // A new ad load starts every time the slot is bound. It becomes visible only when the
            // load succeeds, and is hidden again on close or error.
            AdmobAdManager.getInstance(activity).LoadNativeAd(activity, holder.relativeLayout, false, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    holder.relativeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {
                    holder.relativeLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadError(String error) {
                    holder.relativeLayout.setVisibility(View.GONE);
                }
            });
            return;
        }
        ViewHolder holder = (ViewHolder) viewHolder;
        // Only non-null entries reach here; nulls returned above as ad slots.
        Song song = dataSet.get(position);
        holder.title.setText(song.title);
        holder.text.setText(getSongText(song));
        loadAlbumCover(song, holder);
        // The playing mark compares song ids. With no service bound, getCurrentSong gives
        // Song.EMPTY_SONG.
        holder.playSongIndicator.setVisibility(MusicPlayerRemote.getCurrentSong().id == song.id ? View.VISIBLE : View.GONE);
        // The background is set in both states because holders are recycled; otherwise a selected
        // look would carry over to another song.
        holder.itemView.setBackgroundResource(selectedDataSet.contains(song) ? R.drawable.selected_layout : R.drawable.remove_selection_layout);

        // The song and position are captured when the row is bound. The full redraws after each
        // change rebind the rows, so they stay current.
        holder.itemView.setOnClickListener(v -> {
            if (actionMode != null) {
                toggleSelection(song);
            } else {
                // The whole list, including its null ad entries, becomes the queue, starting at
                // the tapped position. The redraw then moves the playing mark.
                MusicPlayerRemote.openQueue(dataSet, position, true);
                Util.updatePlaySongIndicatorBroadcast(activity);
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (actionMode == null) {
                // A CabHolder, when given, hosts the mode; otherwise the activity's support action
                // bar does. Either way the long-pressed song becomes the first selection.
                actionMode = cabHolder != null ? cabHolder.openCab(R.menu.action_menu, callback) : activity.startSupportActionMode(callback);
            }
            toggleSelection(song);
            return true;
        });
        holder.menu.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(activity, v);
            popupMenu.inflate(R.menu.menu_item_song);
            popupMenu.setOnMenuItemClickListener(item -> onSongMenuItemClick(item, song));
            popupMenu.show();
        });
    }

    /**
     * The actions of a song's menu, the same as the song-list screens offer.
     */
    protected boolean onSongMenuItemClick(MenuItem item, Song song) {
        // Each case runs one action on a single song and returns true. Unknown items return false
        // so the popup treats them as not handled.
        switch (item.getItemId()) {
            case R.id.action_add_to_current_playing:
                MusicPlayerRemote.enqueue(song);
                return true;
            case R.id.action_play_next:
                MusicPlayerRemote.playNext(song);
                return true;
            case R.id.action_add_to_playlist:
                AddToPlaylistDialog.create(song).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                return true;
            case R.id.action_go_to_artist:
                NavigationUtil.goToArtist(activity, song.artistId);
                return true;
            case R.id.action_share:
                activity.startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(song, activity), null));
                return true;
            case R.id.action_tag_editor:
                Intent intent = new Intent(activity, SongTagEditorActivity.class);
                intent.putExtra("extra_id", song.id);
                // The palette colour is sent only when the activity can supply one;
                // SongTagEditorActivity reads only the id.
                if (activity instanceof PaletteColorHolder)
                    intent.putExtra("extra_palette", ((PaletteColorHolder) activity).getPaletteColor());
                activity.startActivity(intent);
                return true;
            case R.id.action_details:
                SongDetailDialog.create(song).show(activity.getSupportFragmentManager(), "SONG_DETAILS");
                return true;
            case R.id.action_set_as_ringtone:
                // When RingtoneManager says a dialog is needed, only that dialog is shown and the
                // ringtone is not set on this tap.
                if (RingtoneManager.requiresDialog(activity)) {
                    RingtoneManager.showDialog(activity);
                } else {
                    new RingtoneManager().setRingtone(activity, song.id);
                }
                return true;
            case R.id.action_delete_from_device:
                DeleteSongsDialog.create(song).show(activity.getSupportFragmentManager(), "DELETE_SONGS");
                return true;
            default:
                return false;
        }
    }

    /**
     * Glide loads the cover into the row image. onColorReady is left empty because the rows take
     * no palette colour.
     */
    protected void loadAlbumCover(Song song, ViewHolder holder) {
        SongGlideRequest.Builder.from(Glide.with(activity), song)
                .checkIgnoreMediaStore(activity)
                .generatePalette(activity).build()
                .into(new MusicColoredTarget(holder.image) {
                    @Override
                    public void onColorReady(int color) {
                    }
                });
    }

    /**
     * The row's second line; subclasses override it to show other text.
     */
    protected String getSongText(Song song) {
        return MusicUtil.getSongInfoString(song);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of throwing.
        return dataSet != null ? dataSet.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is what marks an ad slot, so callers insert nulls where ads should appear.
        return dataSet.get(position) == null ? AD_VIEW : SONG_VIEW;
    }

    /**
     * Removes the first entry equal to the song and redraws. A song that isn't in the list only
     * triggers the redraw.
     */
    public void updateData(Song song) {
        dataSet.remove(song);
        notifyDataSetChanged();
    }

    /**
     * The views of a song row, looked up by id. Any id missing from a custom layout leaves that
     * field null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView imageText;
        protected ImageView image;
        protected TextView title, text;
        protected ImageView playSongIndicator, menu;

        public ViewHolder(View itemView) {
            super(itemView);
            imageText = itemView.findViewById(R.id.image_text);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            text = itemView.findViewById(R.id.text);
            playSongIndicator = itemView.findViewById(R.id.img_playSongIndicator);
            menu = itemView.findViewById(R.id.menu);
        }
    }
}
