/*
 * Shows one artist's songs in a RecyclerView, where null entries in the list are shown as native
 * ad slots instead of songs. A tap plays the list from that song. A long press starts a contextual
 * action mode; after that, taps toggle songs in selectedDataSet, and the action menu can play,
 * queue, add to a playlist, delete, share or select all of them. The row listeners and the
 * action-mode callback share the isLongClicked flag, selectedDataSet and actionMode, and
 * onDestroyActionMode resets all three. The context must be a MainActivity for the long press and
 * an AppCompatActivity for the dialogs.
 */
package com.music.player.audiomp3.music.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.music.player.audiomp3.music.glide.MusicColoredTarget;
import com.music.player.audiomp3.music.glide.SongGlideRequest;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArtistSongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ArtistSongListAdapter";
    /**
     * True while selection mode is on; row taps then toggle selection instead of starting
     * playback.
     */
    protected boolean isLongClicked = false;
    Context mContext;
    List<Song> mDataSet = new ArrayList<>();
    /**
     * Songs picked in selection mode, in the order they were picked. SelectAll replaces this list
     * object, while UnSelectAll empties the same object in place.
     */
    protected List<Song> selectedDataSet;
    OnArtistSongListListener onArtistSongListListener;
    /**
     * True means the next press of the check action selects everything; false means it clears the
     * selection.
     */
    boolean IsSelectall = true;
    /**
     * The running action mode, or null when none is active; a long press starts a new one only
     * when this is null.
     */
    ActionMode actionMode;
    ActionMode.Callback callback;

    public ArtistSongListAdapter(Context mContext, List<Song> mDataSet){
        this.mContext = mContext;
        this.mDataSet = mDataSet;
        this.selectedDataSet = new ArrayList<>();
        // With stable ids on, RecyclerView takes each row's identity from getItemId, which uses
        // the song id.
        setHasStableIds(true);

        // The callback must exist before any long press tries to start the action mode with it.
        IntializeOverlayActionModeView();
    }

    /**
     * Builds the action-mode callback once, and every action mode reuses it.
     */
    public void IntializeOverlayActionModeView(){
        callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning true lets the action mode start with the inflated action_menu.
                mode.getMenuInflater().inflate(R.menu.action_menu,menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // Works on a copy because UnSelectAll empties selectedDataSet in place when the
                // mode ends. Without the copy, the list a dialog or the player received would be
                // emptied too.
                List<Song> songList = new ArrayList<>();
                songList.addAll(selectedDataSet);

                switch (item.getItemId()) {
                    case R.id.action_play:
                        MusicPlayerRemote.openAndShuffleQueue(songList,true);
                        return true;
                    case R.id.action_addToQueue:
                        MusicPlayerRemote.enqueue(songList);
                        return true;
                    case R.id.action_playNext:
                        MusicPlayerRemote.playNext(songList);
                        return true;
                    case R.id.action_addToPlaylist:
                        AddToPlaylistDialog.create(songList)
                                .show(((AppCompatActivity) mContext)
                                        .getSupportFragmentManager(), "ADD_PLAYLIST");
                        return true;
                    case R.id.action_delete:
                        DeleteSongsDialog.create(songList)
                                .show(((AppCompatActivity) mContext).
                                        getSupportFragmentManager(), "DELETE_SONGS");
                        return true;
                    case R.id.action_share:
                        shareMultiple();
                        return true;
                    case R.id.action_check:
                        // Alternates between select-all and clear. For example, with 5 songs and 2
                        // ad slots, the first press shows "5 Selected" and the next shows "0
                        // Selected"; the icon switches to match.
                        if (IsSelectall) {
                            IsSelectall = false;
                            item.setIcon(mContext.getResources().getDrawable(R.drawable.ic_check_box_white_24dp));
                            SelectAll();
                        } else {
                            IsSelectall = true;
                            item.setIcon(mContext.getResources().getDrawable(R.drawable.ic_check_box_blank_white_24dp));
                            UnSelectAll();
                        }
                        return true;
                    default:
                        return false;
                }

            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                isLongClicked = false;
                // UnSelectAll runs before actionMode is cleared because it sets the title on the
                // still-present mode.
                UnSelectAll();
                // Cleared so the next long press starts a fresh mode rather than reusing a
                // finished one.
                actionMode = null;
            }
        };
    }

    public void shareMultiple() {

        // Each selected song gets one content URI, built from its id; all of them are attached
        // together as EXTRA_STREAM.
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (Song song : selectedDataSet)
        {
            uris.add(MusicUtil.getSongFileUri(song.id));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT,mContext.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + "com.music.player.audiomp3.music" + "\n\n");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // The chooser lets the user pick the receiving app for the audio files and the message
        // text.
        mContext.startActivity(Intent.createChooser(shareIntent,"Share"));
    }

    private void SelectAll() {
        // Builds a fresh list instead of adding to the old one, so no song appears twice; ad slots
        // are left out. Needs an active actionMode for the title.
        selectedDataSet = new ArrayList<>();
        selectedDataSet.addAll(mDataSet);
        selectedDataSet.removeAll(Collections.singleton(null));
        actionMode.setTitle(""+selectedDataSet.size()+" Selected");
        notifyDataSetChanged();
    }

    private void UnSelectAll() {
        // Empties the same list object in place rather than replacing it, so the title then reads
        // "0 Selected".
        selectedDataSet.removeAll(selectedDataSet);
        actionMode.setTitle(""+selectedDataSet.size()+" Selected");
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // View type 0 is what getItemViewType returns for null entries; every other entry uses the
        // song row layout.
        if (viewType == 0) {
            // If AD View
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_native_ad, parent, false);
            return new AdviewHolder(view);
        } else {
            // If Song View
            View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_songs_layout,parent,false);
            return new ArtistSongListViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {

        if (getItemViewType(position) == 0) {

            // If AD View
            AdviewHolder holder = (AdviewHolder) viewHolder;

            // Kept hidden until the ad loads, so an empty or failed slot takes no visible space in
            // the list.
            holder.relativeLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            ));

            // These margin values are in pixels, not dp, since setMargins takes raw pixel values.
            lp.setMargins(10, 10, 10, 10);

            holder.relativeLayout.setLayoutParams(lp);

            // The listener shows the container only on a successful load and hides it again when
            // the ad closes or fails.
            AdmobAdManager.getInstance(mContext).LoadNativeAd(mContext, holder.relativeLayout, false, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    holder.relativeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {
                    holder.relativeLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadError(String errorMessage) {
                    holder.relativeLayout.setVisibility(View.GONE);
                }
            });
        } else {

            // If Song View
            ArtistSongListViewHolder holder = (ArtistSongListViewHolder) viewHolder;

            // Position indexes mDataSet directly; a song row is never null here because null
            // entries are bound as ads.
            Song song = mDataSet.get(position);
            // Album art for the song loads into imgAlum through the song-specific Glide request.
            SongGlideRequest.Builder.from(Glide.with(mContext), song)
                    .checkIgnoreMediaStore(mContext)
                    .generatePalette(mContext).build()
                    .into(new MusicColoredTarget(holder.imgAlum) {
                        @Override
                        public void onColorReady(int color) {

                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                        }
                    });

            // txt_albumCount shows the artist name in this list.
            holder.txt_title.setText(song.title);
            holder.txt_albumCount.setText(song.artistName);
            holder.txt_songDuration.setText(MusicUtil.getReadableDurationString(song.duration));

            holder.lin_albumSongItem.setOnClickListener(v -> {
                if (isLongClicked) {
                    if (selectedDataSet.contains(song)) {
                        selectedDataSet.remove(song);
                        holder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                        // When the last selected song is deselected, the mode is finished, and the
                        // return skips the title update for a mode that is ending.
                        if (selectedDataSet.size() == 0) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            isLongClicked = false;
                            return;
                        }
                    } else {
                        selectedDataSet.add(song);
                        holder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }
                    actionMode.setTitle("" + selectedDataSet.size() + " Selected");
                } else {
                    // Outside selection mode, a tap opens the whole list as the queue, starting at
                    // the position this row was bound with.
                    MusicPlayerRemote.openQueue(mDataSet, position, true);
                    Util.updatePlaySongIndicatorBroadcast(mContext);
                }
            });

            // Recycled rows must have their background reset on each bind, or a selected highlight
            // would carry over to a different song.
            if (!selectedDataSet.contains(song))
                holder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
            else
                holder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));

            holder.lin_albumSongItem.setOnLongClickListener(v -> {
                // The first long press starts the action mode; each long press toggles this song,
                // the same as a tap in selection mode.
                isLongClicked = true;
                if (actionMode == null) {
                    actionMode = ((MainActivity) mContext).startSupportActionMode(callback);
                }
                if (selectedDataSet != null) {
                    if (selectedDataSet.contains(song)) {
                        selectedDataSet.remove(song);
                        holder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                    } else {
                        selectedDataSet.add(song);
                        holder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }
                    actionMode.setTitle("" + selectedDataSet.size() + " Selected");
                }
                return true;
            });

            // Compares song ids, so the play indicator appears only on rows whose song matches the
            // one now playing.
            if (MusicPlayerRemote.getCurrentSong().id == song.id) {
                holder.img_playSongIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.img_playSongIndicator.setVisibility(View.GONE);
            }

            // Option menu clicks are passed on only when a listener has been set through
            // setOnArtistSongListListener.
            holder.img_songOptionMenu.setOnClickListener(view -> {
                if (onArtistSongListListener != null) {
                    onArtistSongListListener.onSongOptionMenuClick(view,song);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Ad slots report -1; song rows report their song id.
        return mDataSet.get(position) == null ? -1L : mDataSet.get(position).id;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        if (mDataSet != null){
            return mDataSet.size();
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        // A null entry marks an ad slot
        if (mDataSet.get(position) == null) {
            return 0;
        } else {
            return 1;
        }
    }

    public void setOnArtistSongListListener(OnArtistSongListListener onArtistSongListListener)
    {
        this.onArtistSongListListener = onArtistSongListListener;
    }

    public class ArtistSongListViewHolder extends RecyclerView.ViewHolder{

        ImageView imgAlum,img_playSongIndicator,img_songOptionMenu;
        TextView txt_title,txt_albumCount,txt_songDuration;
        LinearLayout lin_albumSongItem;
        public ArtistSongListViewHolder(@NonNull View itemView) {
            super(itemView);

            this.imgAlum = itemView.findViewById(R.id.imgAlum);
            this.img_playSongIndicator = itemView.findViewById(R.id.img_playSongIndicator);
            this.img_songOptionMenu = itemView.findViewById(R.id.img_songOptionMenu);
            this.txt_title = itemView.findViewById(R.id.txt_title);
            this.txt_albumCount = itemView.findViewById(R.id.txt_albumCount);
            this.txt_songDuration = itemView.findViewById(R.id.txt_songDuration);
            this.lin_albumSongItem = itemView.findViewById(R.id.lin_albumSongItem);
        }
    }

    /**
     * Receives the clicked option-menu view together with that row's song, so the caller can show
     * a menu anchored to it.
     */
    public interface OnArtistSongListListener {
        void onSongOptionMenuClick(View view,Song song);
    }

    public void updateData(Song song)
    {
        // Removes the first entry equal to song and redraws every row, since the positions after
        // it shift by one.
        mDataSet.remove(song);
        notifyDataSetChanged();
    }
}
