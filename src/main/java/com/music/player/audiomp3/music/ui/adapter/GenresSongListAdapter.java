/*
 * Shows a genre's songs in a RecyclerView, with a native ad row wherever the list holds null, and
 * lets the user play from a tapped song or select several songs for batch actions. A long press
 * opens an ActionMode through the callback built in the constructor. While isLongClicked is set,
 * taps toggle songs in selectedDataSet instead of playing, and every bind paints the row
 * background from that list. Menu actions work on a copy of the selection, and destroying the mode
 * clears the selection, the flag and the actionMode reference together.
 */
package com.music.player.audiomp3.music.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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

public class GenresSongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    /**
     * Rows of the list, where a null entry is an ad slot; the constructor replaces this empty list
     * with the caller's list by reference, so updateData's removals also change the caller's list.
     */
    List<Song> mDataSet = new ArrayList<>();
    ActionMode.Callback callback;
    /**
     * Current selection mode, or null when none is shown. SelectAll, UnSelectAll and the tap
     * handler call setTitle on it, so they rely on it being set.
     */
    ActionMode actionMode;
    /**
     * Songs chosen in selection mode, matched with contains and remove. SelectAll swaps in a new
     * list, while UnSelectAll empties the existing list in place.
     */
    protected List<Song>selectedDataSet;
    OnGenresSongListListener onGenresSongListListener;
    /**
     * True means the next press of the check action selects all rows; each press flips it and
     * swaps the icon.
     */
    boolean IsSelectall=true;
    /**
     * When true, row taps toggle selection instead of starting playback.
     */
    protected boolean isLongClicked=false;

    /**
     * setHasStableIds throws once the adapter has observers, so it is called here before any
     * RecyclerView attaches. The callback is built once and reused by every long press.
     */
    public GenresSongListAdapter(Context context, List<Song> mDataSet){
        mContext=context;
        this.mDataSet=mDataSet;
        selectedDataSet=new ArrayList<>();
        setHasStableIds(true);
        IntializeOverlayActionModeView();
    }

    /**
     * The callback reads selectedDataSet at click time, so each action sees whatever is selected
     * when its menu item is pressed.
     */
    public void IntializeOverlayActionModeView(){
        callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater menuInflater = mode.getMenuInflater();
                menuInflater.inflate(R.menu.action_menu, menu);
                return true;
            }
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Snapshot the selection so the queue and the dialogs keep their songs even after
                // UnSelectAll empties selectedDataSet in place.
                List<Song> songsCopy = new ArrayList<>();
                songsCopy.addAll(selectedDataSet);
                switch (item.getItemId()) {
                    case R.id.action_play:
                        MusicPlayerRemote.openAndShuffleQueue(songsCopy, true);
                        return true;
                    case R.id.action_playNext:
                        MusicPlayerRemote.playNext(songsCopy);
                        return true;
                    case R.id.action_addToQueue:
                        MusicPlayerRemote.enqueue(songsCopy);
                        return true;
                    case R.id.action_addToPlaylist:
                        AddToPlaylistDialog.create(songsCopy).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                        return true;
                    case R.id.action_share:
                        shareMultiple();
                        return true;
                    case R.id.action_delete:
                        DeleteSongsDialog.create(songsCopy).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "DELETE_SONGS");
                        return true;
                    case R.id.action_check:
                        if(IsSelectall){
                            IsSelectall=false;
                            item.setIcon(mContext.getResources().getDrawable(R.drawable.ic_check_box_white_24dp));
                            SelectAll();
                        }else {
                            IsSelectall=true;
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
                // The order matters: UnSelectAll calls actionMode.setTitle, so the selection is
                // cleared before the reference is nulled, and the next long press then starts a
                // fresh mode.
                isLongClicked=false;
                UnSelectAll();
                actionMode = null;
            }
        };

    }

    /**
     * Shares all selected songs in one chooser. Each song id becomes a file Uri in EXTRA_STREAM,
     * with the app name as subject and a recommendation text. An empty selection still opens the
     * chooser, with no attachments.
     */
    public void shareMultiple() {
        ArrayList<Uri> stream = new ArrayList<>();
        for (Song song : selectedDataSet) {
            stream.add(MusicUtil.getSongFileUri(song.id));
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + "com.music.player.audiomp3.music" + "\n\n");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, stream);
        mContext.startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    /**
     * Copies the data set and drops the nulls so ad slots are not counted; for example, 5 entries
     * with one ad slot give "4 Selected". notifyDataSetChanged rebinds every row so each
     * background shows the selection.
     */
    private void SelectAll() {
        selectedDataSet=new ArrayList<>();
        selectedDataSet.addAll(mDataSet);
        selectedDataSet.removeAll(Collections.singleton(null));
        actionMode.setTitle(selectedDataSet.size()+" Selected");
        notifyDataSetChanged();
    }
    /**
     * Removing the list from itself empties it in place, so the title reads "0 Selected" before
     * the full rebind clears every highlight.
     */
    private void UnSelectAll() {
        selectedDataSet.removeAll(selectedDataSet);
        actionMode.setTitle(selectedDataSet.size()+" Selected");
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0, which is a null entry, gets the native ad layout; any other type gets a song
        // row.
        if (viewType==0){
            View view=LayoutInflater.from(mContext).inflate(R.layout.layout_native_ad,parent,false);
            return new AdviewHolder(view);
        }else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_songs_layout, parent, false);
            return new GenresSongViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(getItemViewType(position)==0){
            final AdviewHolder adHolder = (AdviewHolder) holder;
            // The ad container stays GONE, taking no space, until the ad loads, and returns to
            // GONE when the ad closes or fails. Its margins are 15 pixels on each side.
            adHolder.relativeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.setMargins(15,15,15,15);
            adHolder.relativeLayout.setLayoutParams(layoutParams);
            AdmobAdManager.getInstance(mContext).LoadNativeAd(mContext, adHolder.relativeLayout, false, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    adHolder.relativeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {
                    adHolder.relativeLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadError(String errorMessage) {
                    adHolder.relativeLayout.setVisibility(View.GONE);
                }
            });
        }else {
            final GenresSongViewHolder songViewHolder = (GenresSongViewHolder) holder;
            Song song = mDataSet.get(position);

            // Album art goes into imgAlum; the color callback is empty, so the palette is unused.
            SongGlideRequest.Builder.from(Glide.with(mContext), song)
                    .checkIgnoreMediaStore(mContext)
                    .generatePalette(mContext).build()
                    .into(new MusicColoredTarget(songViewHolder.imgAlum) {
                        @Override
                        public void onColorReady(int color) {

                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                        }
                    });
            songViewHolder.txt_title.setText(song.title);
            songViewHolder.txt_albumCount.setText(song.artistName);
            songViewHolder.txt_songDuration.setText(MusicUtil.getReadableDurationString(song.duration));

            // In selection mode a tap toggles this song and updates the title; otherwise it plays
            // the whole list from this row. The song and position are the ones captured when the
            // row was bound.
            songViewHolder.lin_albumSongItem.setOnClickListener((view) -> {
                if(isLongClicked){
                    if(selectedDataSet.contains(song)){
                        selectedDataSet.remove(song);
                        songViewHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                        // Removing the last selected song ends the mode, and onDestroyActionMode
                        // then nulls actionMode, so the early return keeps the title update below
                        // off the ended mode.
                        if(selectedDataSet.size()==0){
                            if(actionMode!=null){
                                actionMode.finish();
                            }
                            isLongClicked=false;
                            return;
                        }
                    }else {
                        selectedDataSet.add(song);
                        songViewHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }
                    actionMode.setTitle(selectedDataSet.size()+" Selected");
                }else {
                    // Opens the queue at this row, then sends the play-indicator update broadcast.
                    MusicPlayerRemote.openQueue(mDataSet, position, true);
                    Util.updatePlaySongIndicatorBroadcast(mContext);
                }
            });

            // The playing marker shows only on the row whose data field matches the current
            // song's.
            if(MusicPlayerRemote.getCurrentSong().data.equals(mDataSet.get(position).data)){
                songViewHolder.img_playSongIndicator.setVisibility(View.VISIBLE);
            }else {
                songViewHolder.img_playSongIndicator.setVisibility(View.GONE);
            }

            // Rows are recycled, so the background is set again from selectedDataSet on every
            // bind, not only when a row is toggled.
            if (!selectedDataSet.contains(song)) {
                songViewHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
            } else {
                songViewHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
            }

            // Unlike a tap, a long press also works outside selection mode, and it sets the flag
            // so later taps toggle.
            songViewHolder.lin_albumSongItem.setOnLongClickListener((view) -> {
                isLongClicked =true;
                // mContext must be a MainActivity, or the cast throws. A long press starts an
                // action mode when none is active, and toggles the pressed song.
                if(actionMode==null){
                    actionMode =((MainActivity)mContext).startSupportActionMode(callback);
                }
                if(selectedDataSet !=null){
                    if(selectedDataSet.contains(song)){
                        selectedDataSet.remove(song);
                        songViewHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                    }else {
                        selectedDataSet.add(song);
                        songViewHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }
                    actionMode.setTitle(selectedDataSet.size()+" Selected");
                }
                // Returning true consumes the press, so the tap listener does not also fire.
                return true;
            });
            songViewHolder.img_songOptionMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a registered listener the option icon does nothing.
                    if (onGenresSongListListener != null) onGenresSongListListener.onSongOptionMenuClick(view, song);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet !=null ? mDataSet.size() : 0;
    }

    // null entries in the data set are native ad slots
    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position)==null ? 0:1;
    }

    /**
     * Looks up the song row's views once per inflated layout, so binds reuse them.
     */
    public class GenresSongViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lin_albumSongItem;
        ImageView imgAlum,img_playSongIndicator,img_songOptionMenu;
        TextView txt_title,txt_albumCount,txt_songDuration;

        public GenresSongViewHolder(@NonNull View itemView) {
            super(itemView);
            imgAlum = itemView.findViewById(R.id.imgAlum);
            img_playSongIndicator = itemView.findViewById(R.id.img_playSongIndicator);
            img_songOptionMenu = itemView.findViewById(R.id.img_songOptionMenu);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_albumCount = itemView.findViewById(R.id.txt_albumCount);
            txt_songDuration = itemView.findViewById(R.id.txt_songDuration);
            lin_albumSongItem = itemView.findViewById(R.id.lin_albumSongItem);
        }
    }

    public interface OnGenresSongListListener{
        void onSongOptionMenuClick(View view, Song song);
    }
    public void setOnGenresSongListListener(OnGenresSongListListener onGenresSongListListener) {
        this.onGenresSongListListener=onGenresSongListListener;
    }

    /**
     * Removes the first entry equal to song from the shared list and rebinds every row. A song
     * that is not in the list leaves it unchanged.
     */
    public void updateData(Song song) {
        mDataSet.remove(song);
        notifyDataSetChanged();
    }

}
