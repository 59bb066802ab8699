/*
 * Shows playlists in a RecyclerView: null entries become native ad rows and every other entry
 * becomes a playlist row. A tap either opens the playlist through the listener or, after a long
 * press has started the support action mode, adds or removes the row in selectedDataSet. The
 * action mode menu loads the songs of every selected playlist and passes them to queue, playlist,
 * delete, play or share operations. The click handlers set up at bind time and the action mode
 * callback share selectedDataSet, isLongClicked and actionMode, and onDestroyActionMode resets all
 * three.
 */
package com.music.player.audiomp3.music.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.adProvider.AdEventListener;
import com.music.player.audiomp3.music.adProvider.AdmobAdManager;
import com.music.player.audiomp3.music.adProvider.AdviewHolder;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.loader.PlaylistSongLoader;
import com.music.player.audiomp3.music.model.Playlist;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists playlists with selection through an action mode. A null entry in dataSet is an ad slot
 * rather than a playlist, and positions 0 to 3 (the built-in lists and the ad slot at 1) never
 * get the more button.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "PlaylistAdapter";
    /**
     * The long press handler casts this to MainActivity, and the dialogs need it as an
     * AppCompatActivity, so any other Activity fails with a ClassCastException at those points.
     */
    protected final Activity context;
    /**
     * While true, a row tap toggles selection instead of opening the playlist. A long press sets
     * it; the last deselection and the end of the action mode clear it.
     */
    protected boolean isLongClicked = false;
    /**
     * Gives the direction of the next check action: true means the next press selects all and
     * shows the filled box icon, false means it clears the selection and shows the empty box.
     */
    boolean IsSelectall=true;
    /**
     * Membership uses List.contains and remove, so it follows Playlist.equals rather than the row
     * position.
     */
    protected List<Playlist> selectedDataSet;
    ActionMode.Callback callback;
    /**
     * Non-null only from the long press that starts the mode until onDestroyActionMode. SelectAll
     * and UnSelectAll call setTitle on it without a check.
     */
    ActionMode actionMode;
    protected List<Playlist> dataSet;
    PlaylistAdapter.OnPlaylistItemListener onPlaylistItemListener;

    public PlaylistAdapter(Activity context, List<Playlist> dataSet) {
        this.context = context;
        this.dataSet = dataSet;
        selectedDataSet=new ArrayList<>();
        // Stable ids come from getItemId: the playlist id, or -1 for an ad slot.
        setHasStableIds(true);
        // The callback is built once here and reused each time a long press starts a new action
        // mode.
        IntializeOverlayActionModeView();
    }


    public void IntializeOverlayActionModeView() {
        callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.action_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Songs of all selected playlists go into one list in selection order, so
                // playlists of 3 and 5 songs give 8 entries, and a song found in two selected
                // playlists appears twice.
                List<Song> list = new ArrayList<>();
                for (int i = 0; i < selectedDataSet.size(); i++) {
                    list.addAll(PlaylistSongLoader.getPlaylistSongList(context,selectedDataSet.get(i).id));
                }
                switch (item.getItemId()) {
                    case R.id.action_addToPlaylist:
                        AddToPlaylistDialog.create(list).show(((AppCompatActivity) context).getSupportFragmentManager(), "ADD_PLAYLIST");
                        return true;
                    case R.id.action_addToQueue:
                        MusicPlayerRemote.enqueue(list);
                        return true;
                    case R.id.action_check:
                        // Each press flips the flag and the icon, so presses alternate between
                        // select all and clear all, starting with select all.
                        if (IsSelectall) {
                            IsSelectall=false;
                            item.setIcon(context.getResources().getDrawable(R.drawable.ic_check_box_white_24dp));
                            SelectAll();
                        } else {
                            IsSelectall=true;
                            item.setIcon(context.getResources().getDrawable(R.drawable.ic_check_box_blank_white_24dp));
                            UnSelectAll();
                        }
                        return true;
                    case R.id.action_delete:
                      DeleteSongsDialog.create(list).show(((AppCompatActivity) context).getSupportFragmentManager(), "DELETE_SONGS");
                        return true;
                    case R.id.action_play:
                        MusicPlayerRemote.openAndShuffleQueue(list, true);
                        return true;
                    case R.id.action_playNext:
                        MusicPlayerRemote.playNext(list);
                        return true;
                    case R.id.action_share:
                        shareMultiple();
                        return true;
                    default:
                        return false;
                }

            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // UnSelectAll runs while actionMode is still set, so its setTitle call has a
                // target. Clearing the field afterwards lets the next long press start a fresh
                // mode.
                isLongClicked = false;
                UnSelectAll();
                actionMode = null;
            }
        };

    }

    public void shareMultiple() {

        ArrayList<Uri> uris = new ArrayList<>();


        for (Playlist playlist:selectedDataSet) {
            List<Song>list=new ArrayList<>();
            list.addAll(PlaylistSongLoader.getPlaylistSongList(context,playlist.id));
            for (Song song:list) {
                uris.add(MusicUtil.getSongFileUri(song.id));
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT,"\nLet me recommend you this application\n\n" +  "https://play.google.com/store/apps/details?id=" + "com.music.player.audiomp3.music" + "\n\n");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, "Share"));

    }



    private void SelectAll() {
        // Builds a new list rather than filling the old one, so the selection holds only playlists
        // from index 4 on. With 10 entries that gives 6 selected.
        selectedDataSet = new ArrayList<>();
        // the first four entries (the built-in lists and the ad slot) are never selectable
        for (int i = 0; i < dataSet.size(); i++) {
            if(i>3){
                selectedDataSet.add(dataSet.get(i));
            }
        }
        // Entries past index 3 can still be null ad slots, and this strips them so the count in
        // the title covers playlists only.
        selectedDataSet.removeAll(Collections.singleton(null));
        actionMode.setTitle(selectedDataSet.size()+" Selected");
        notifyDataSetChanged();
    }

    private void UnSelectAll() {
        // Empties the existing list in place. The full notify then redraws every row, and each
        // row's bind resets it to the unselected background.
        selectedDataSet.removeAll(selectedDataSet);
        actionMode.setTitle(selectedDataSet.size()+" Selected");
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        // Type 0 comes from getItemViewType for null entries.
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_native_ad, parent, false);
            holder = new AdviewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false);
            holder = new PlaylistViewHolder(view);
        }
        return holder;

    }




    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        if (getItemViewType(position) == 0) {
            AdviewHolder holder = (AdviewHolder) viewHolder;
            // The ad container stays hidden until onAdLoaded shows it. A closed or failed ad hides
            // it again, so an empty slot takes no space.
            holder.relativeLayout.setVisibility(View.GONE);
            // Full width and content height with 15 px margins on each side; setMargins takes
            // pixels, not dp.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            layoutParams.setMargins(15, 15, 15, 15);
            holder.relativeLayout.setLayoutParams(layoutParams);

            // A new native ad is requested on every bind of this row, so scrolling the slot back
            // into view loads again.
            AdmobAdManager.getInstance(context).LoadNativeAd(context, holder.relativeLayout, false, new AdEventListener() {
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

            final   Playlist localItem = dataSet.get(position);
            PlaylistViewHolder playlistHolder = (PlaylistViewHolder) viewHolder;

            if (playlistHolder.title != null) {
                playlistHolder.title.setText(localItem.name);
            }

            playlistHolder.itemView.setOnClickListener(view -> {
                if (isLongClicked) {
                    // Taps on positions 0 to 3 do nothing while selecting.
                    if(position>3) {
                        if (selectedDataSet.contains(dataSet.get(position))) {
                            selectedDataSet.remove(dataSet.get(position));
                            playlistHolder.relRoot.setBackground(context.getResources().getDrawable(R.drawable.remove_selection_layout));
                            // Removing the last selection finishes the mode, which runs
                            // onDestroyActionMode. The early return skips setTitle on a mode that
                            // has ended.
                            if(selectedDataSet.size()==0) {
                                if(actionMode!=null)
                                    actionMode.finish();
                                isLongClicked=false;
                                return ;
                            }
                        } else {
                            selectedDataSet.add(dataSet.get(position));
                            playlistHolder.relRoot.setBackground(context.getResources().getDrawable(R.drawable.selected_layout));
                        }
                        actionMode.setTitle(selectedDataSet.size() + " Selected");
                    }
                }else {
                    // Outside selection mode a tap reports the position and the playlist id.
                    if (onPlaylistItemListener != null) {
                        onPlaylistItemListener.onItemClickListener(position, dataSet.get(position).id);
                    }
                }
            });

                // The background is set on every bind because a recycled holder keeps whatever
                // background its previous row had.
                if (!selectedDataSet.contains(dataSet.get(position))) {
                    playlistHolder.relRoot.setBackground(context.getResources().getDrawable(R.drawable.remove_selection_layout));
                } else {
                    playlistHolder.relRoot.setBackground(context.getResources().getDrawable(R.drawable.selected_layout));
                }
                // A long press on a stored playlist starts the action mode when none is active and
                // toggles this row; the built-in rows are never selected. The title then shows the
                // new count, for example "3 Selected".
                playlistHolder.itemView.setOnLongClickListener(view -> {
                    // Returning true consumes the press even on built-in rows, so no plain click
                    // follows it.
                    if (position < 4) return true;
                    isLongClicked = true;
                    if (actionMode == null) {
                        // Only the first long press starts the mode; later ones reuse the active
                        // one.
                        actionMode = ((MainActivity) context).startSupportActionMode(callback);
                    }

                    if (selectedDataSet != null) {
                        if (selectedDataSet.contains(dataSet.get(position))) {
                            selectedDataSet.remove(dataSet.get(position));
                            playlistHolder.relRoot.setBackground(context.getResources().getDrawable(R.drawable.remove_selection_layout));
                        } else {
                            selectedDataSet.add(dataSet.get(position));
                            playlistHolder.relRoot.setBackground(context.getResources().getDrawable(R.drawable.selected_layout));
                        }
                        actionMode.setTitle(selectedDataSet.size() + " Selected");
                    }
                    return true;
                });


            // The built-in rows have no more button, which matches their exclusion from
            // selection.
            if(position<4)
            {
                // Visibility is set in both branches because recycled holders carry over the
                // previous row's state.
                playlistHolder.ivMore.setVisibility(View.GONE);
            }
            else
            {
                playlistHolder.ivMore.setVisibility(View.VISIBLE);
            }
            // Passes the button view itself along with the playlist, so the listener gets the view
            // that was pressed.
            playlistHolder.ivMore.setOnClickListener(view -> {
                if (onPlaylistItemListener != null) {
                    onPlaylistItemListener.onOptionMenuItemClick(position, dataSet.get(position), playlistHolder.ivMore);
                }
            });


        }
    }


    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null marks an ad slot (type 0); any playlist is type 1.
        return dataSet.get(position) == null ? 0 : 1;

    }

    public List<Playlist> getDataSet() {
        return dataSet;
    }

    /**
     * Replaces only the list reference; selectedDataSet keeps its old entries.
     */
    public void swapDataSet(List<Playlist> dataSet) {
        this.dataSet = dataSet;
        notifyDataSetChanged();
    }

    public void setOnPlayListItemListener(PlaylistAdapter.OnPlaylistItemListener onPlaylistItemListener) {
        this.onPlaylistItemListener = onPlaylistItemListener;
    }

    @Override
    public long getItemId(int position) {
        // Every ad slot reports -1, and each playlist reports its own id.
        return dataSet.get(position) == null ? -1 : (dataSet.get(position)).id;
    }

    public interface OnPlaylistItemListener {

        /**
         * Called only outside selection mode, with the id read from the tapped row's playlist.
         */
        void onItemClickListener(int position, long playlistId);

        void onItemLongClickListener(int position, Playlist playlist);

        void onOptionMenuItemClick(int position, Playlist playlist, AppCompatImageView imgMore);
    }

    /**
     * Looks up the row views once per inflated layout. The adapter sets title, ivMore and relRoot
     * on bind.
     */
    public class PlaylistViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView title;
        AppCompatTextView tvSongCounter;
        AppCompatImageView ivMore;
        RelativeLayout relRoot;
        ImageView img_playSongIndicator;

        public PlaylistViewHolder(View v) {
            super(v);

            relRoot = v.findViewById(R.id.relRoot);
            title = v.findViewById(R.id.tvTitle);
            tvSongCounter = v.findViewById(R.id.tvSongCounter);
            img_playSongIndicator = v.findViewById(R.id.img_playSongIndicator);
            ivMore = v.findViewById(R.id.ivMore);


        }
    }
}
