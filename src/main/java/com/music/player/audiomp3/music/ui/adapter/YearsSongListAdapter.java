/*
 * Displays a list of songs in a RecyclerView, where a null entry in the list is drawn as a native
 * ad row and every other entry as a song row. Tapping a song row plays the list from that row. A
 * long press starts an AppCompat action mode in which taps select or deselect songs. The action
 * menu then plays, queues, shares, adds to a playlist or deletes a copy of the selection. The row
 * listeners and the action-mode callback share isLongClicked, selectedDataSet and actionMode, so
 * both sides must keep them in step.
 */
package com.music.player.audiomp3.music.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YearsSongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Null while selection mode is off; set by the first long press and cleared in
     * onDestroyActionMode, so a later long press starts a fresh mode.
     */
    ActionMode actionMode;
    ActionMode.Callback callback;
    OnYearSongItemListener onYearSongItemListener;
    Context mContext;
    /**
     * Decides what a tap on a song row does: toggle selection when true, play when false.
     */
    protected boolean isLongClicked = false;
    List<Song> mDataSet = new ArrayList<>();
    /**
     * Songs picked in selection mode; contains and remove match entries by Song equality, and the
     * action items work on a copy of this list.
     */
    protected List<Song> selectedDataSet;
    /**
     * True means the next press of the check item selects every song; false means it clears the
     * selection.
     */
    boolean IsSelectall = true;

    public YearsSongListAdapter(Context mContext, List<Song> list) {
        this.mContext = mContext;
        // The caller's list is kept by reference, not copied, so updateData also removes songs
        // from the caller's list.
        this.mDataSet = list;
        selectedDataSet = new ArrayList<>();
        setHasStableIds(true);
        // The callback must exist before any long press, because the long-press listener passes it
        // to startSupportActionMode.
        IntializeOverlayActionModeView();

    }
    public void IntializeOverlayActionModeView() {
        callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.action_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the action mode the menu was not changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                // Each action gets its own copy, so the playlist and delete dialogs keep their
                // songs after onDestroyActionMode empties selectedDataSet in place.
                List<Song> tempList = new ArrayList<>();
                tempList.addAll(selectedDataSet);

                switch (menuItem.getItemId()) {
                    case R.id.action_check:
                        // The item alternates: the first press selects all and shows a checked
                        // icon, the next press clears the selection and shows the blank icon.
                        if (IsSelectall) {
                            IsSelectall=false;
                            menuItem.setIcon(mContext.getResources().getDrawable(R.drawable.ic_check_box_white_24dp));
                            SelectAll();
                        } else {
                            IsSelectall=true;
                            menuItem.setIcon(mContext.getResources().getDrawable(R.drawable.ic_check_box_blank_white_24dp));
                            UnSelectAll();
                        }
                        return true;
                    case R.id.action_play:
                        MusicPlayerRemote.openAndShuffleQueue(tempList, true);
                        return true;
                    case R.id.action_playNext:
                        MusicPlayerRemote.playNext(tempList);
                        return true;
                    case R.id.action_addToQueue:
                        MusicPlayerRemote.enqueue(tempList);
                        return true;
                    case R.id.action_share:
                        shareMultiple();
                        return true;
                    case R.id.action_addToPlaylist:
                        // mContext must be an AppCompatActivity here, or the cast throws a
                        // ClassCastException.
                        AddToPlaylistDialog.create(tempList).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                        return true;
                    case R.id.action_delete:
                        DeleteSongsDialog.create(tempList).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "DELETE_SONGS");
                        return true;
                    default:
                }
                // Unknown item ids fall through and report the click as not handled.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // This runs when the mode is closed by the user or by finish(), which is called
                // after the last song is deselected. UnSelectAll calls setTitle on actionMode, so
                // it has to run before actionMode is set to null.
                isLongClicked = false;
                UnSelectAll();
                actionMode = null;

            }
        };


    }

    /**
     * Builds one content URI per selected song, in selection order, and sends them together
     * through a share chooser.
     */
    public void shareMultiple() {
        ArrayList<Uri> uris = new ArrayList<>();

        for (Song song : selectedDataSet) {
            uris.add(MusicUtil.getSongFileUri(song.id));
        }

        // ACTION_SEND_MULTIPLE carries the list of URIs in EXTRA_STREAM, and the MIME type is set
        // to audio.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sharingIntent.setType("audio/*");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + "com.music.player.audiomp3.music" + "\n\n");
        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        mContext.startActivity(Intent.createChooser(sharingIntent, "Share"));
    }

    /**
     * Replaces the selection with every song in mDataSet (ad slots left out), then redraws all
     * rows. actionMode must be non-null.
     */
    private void SelectAll() {
        // A new list is built instead of clearing the old one in place. For example, mDataSet [a,
        // null, b] gives the selection [a, b] and the title "2 Selected".
        selectedDataSet = new ArrayList<>();
        selectedDataSet.addAll(mDataSet);
        selectedDataSet.removeAll(Collections.singleton(null));
        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();
    }

    /**
     * Empties the selection and redraws every row; actionMode must be non-null because the title
     * is updated.
     */
    private void UnSelectAll() {

        // Removing the list's own elements from itself leaves it empty in place.
        selectedDataSet.removeAll(selectedDataSet);

        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // viewType 0 comes from getItemViewType for a null entry, which marks an ad slot.
        if (viewType == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.layout_native_ad, viewGroup, false);
            viewHolder = new AdviewHolder(view);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_songs_layout, viewGroup, false);
            viewHolder = new YearSongListViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The ad row stays hidden until the listener reports a loaded ad. It is hidden again when
        // the ad is closed or fails to load.
        if (getItemViewType(position) == 0) {
            AdviewHolder adviewHolder = (AdviewHolder) viewHolder;
            adviewHolder.relativeLayout.setVisibility(View.GONE);
            // The margins are raw pixels, not dp.
            RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            layout_params.setMargins(10, 10, 10, 10);
            adviewHolder.relativeLayout.setLayoutParams(layout_params);
            // A new native ad request is made each time an ad row is bound, including when a
            // recycled ad row is bound again.
            AdmobAdManager.getInstance(mContext).LoadNativeAd(mContext, adviewHolder.relativeLayout, false, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    adviewHolder.relativeLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAdClosed() {
                    adviewHolder.relativeLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadError(String error) {
                    adviewHolder.relativeLayout.setVisibility(View.GONE);
                }
            });
        } else {
            // The entry at this position is non-null here, because view type 1 only goes to song
            // entries.
            Song song = mDataSet.get(position);
            YearSongListViewHolder holder = (YearSongListViewHolder) viewHolder;
            Glide.with(mContext).load(MusicUtil.getMediaStoreAlbumCoverUri(song.albumId)).placeholder(mContext.getResources().getDrawable(R.drawable.music_placeholder)).into(holder.imgAlum);
            holder.txt_title.setText(song.title);
            holder.txt_albumCount.setText(song.artistName);
            holder.txt_songDuration.setText(MusicUtil.getReadableDurationString(mDataSet.get(position).duration));
            // While selection mode is on, a tap toggles the song's selection; otherwise it plays
            // the list from this position. The song and position are captured when the row is bound.
            holder.lin_albumSongItem.setOnClickListener(view -> {
                if (isLongClicked) {

                    if (selectedDataSet.contains(song)) {
                        selectedDataSet.remove(song);
                        holder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                        // Deselecting the last song ends the action mode, and its destroy callback
                        // clears the selection state. The early return skips the title update,
                        // because the mode is ending.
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
                    actionMode.setTitle(selectedDataSet.size() + " Selected");
                } else {
                    // Hands the whole list and the tapped position to MusicPlayerRemote, then
                    // broadcasts so the playing-song indicators can refresh.
                    MusicPlayerRemote.openQueue(mDataSet, position, true);
                    Util.updatePlaySongIndicatorBroadcast(mContext);
                }
            });
            // Songs are matched by id, so only the row whose id equals the current song's id shows
            // the indicator.
            if (MusicPlayerRemote.getCurrentSong().id == mDataSet.get(position).id) {
                holder.img_playSongIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.img_playSongIndicator.setVisibility(View.GONE);
            }
            // The background is set on every bind, because rows are recycled and would otherwise
            // keep the selection look of the song shown before.
            if (!selectedDataSet.contains(song)) {
                holder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
            } else {
                holder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
            }
            // The first long press starts the action mode, and every long press toggles this
            // song, so the first one both enters selection mode and selects the row.
            holder.lin_albumSongItem.setOnLongClickListener(view -> {
                // Each long press also turns on tap-to-select, even if the action mode already
                // exists.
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
                    actionMode.setTitle(selectedDataSet.size() + " Selected");
                }
                return true;
            });
            // Forwards the option button and its song to the listener; nothing happens if no
            // listener has been set.
            holder.img_songOptionMenu.setOnClickListener(view -> {
                if (onYearSongItemListener != null) {
                    onYearSongItemListener.onSongOptionMenuClick(view, song);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list yields no rows.
        if (mDataSet != null) {

            return mDataSet.size();
        } else {
            return 0;
        }
    }

    // A null entry in the list marks a native ad slot.
    @Override
    public int getItemViewType(int position) {

        return mDataSet.get(position) == null ? 0 : 1;
    }

    /**
     * Looks up the song row's views once per inflated view so each bind only fills them in.
     */
    public class YearSongListViewHolder extends RecyclerView.ViewHolder {
        TextView txt_title;
        TextView txt_albumCount;
        TextView txt_songDuration;
        /**
         * This is both the tap and long-press target and the view whose background shows whether
         * the song is selected.
         */
        LinearLayout lin_albumSongItem;
        ImageView img_playSongIndicator;
        ImageView img_songOptionMenu;
        ImageView imgAlum;

        public YearSongListViewHolder(View itemView) {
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

    /**
     * Lets the host react to a song's option button with the clicked view, for example to anchor a
     * popup.
     */
    public interface OnYearSongItemListener {
        void onSongOptionMenuClick(View view,Song song);
    }

    public void setOnYearSongItemListener(OnYearSongItemListener onYearSongItemListener)
    {
        this.onYearSongItemListener= onYearSongItemListener;
    }

    /**
     * List.remove(Object) drops only the first entry equal to song from the shared list, then all
     * rows are redrawn. selectedDataSet is left unchanged.
     */
    public void updateData(Song song) {
        mDataSet.remove(song);
        notifyDataSetChanged();
    }
}
