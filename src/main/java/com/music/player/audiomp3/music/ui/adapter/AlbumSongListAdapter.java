/*
 * Shows an album's songs in a list where null entries become native-ad rows, plays a song when its
 * row is tapped, and runs a multi-select action mode that a long press starts. The tap handler,
 * the long-press handler, SelectAll, UnSelectAll and the action-mode callback all share
 * selectedDataSet, isLongClicked and actionMode. The constructor builds the callback before any
 * row can be long-pressed. The first long press sets actionMode, and onDestroyActionMode clears
 * it. Menu actions work on a copy of the selection, except share, which reads the live list.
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

public class AlbumSongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    OnAlbumSongListListener onAlbumSongListListener;
    /**
     * True while the list is in selection mode, when taps toggle selection instead of playing. A
     * long press sets it, and it is cleared when the action mode ends or the last selected song is
     * tapped off.
     */
    protected boolean isLongClicked = false;
    /**
     * Built once in the constructor and handed to startSupportActionMode on each first long press.
     */
    ActionMode.Callback callback;
    /**
     * Set by the first long press and cleared in onDestroyActionMode, so the next long press
     * starts a new mode.
     */
    ActionMode actionMode;
    /**
     * Null entries are ad slots, as getItemViewType shows.
     */
    List<Song> mDataSet = new ArrayList<>();
    protected List<Song> selectedDataSet;
    /**
     * Says what the check item does next: true means the next press selects all, and false means
     * it clears all. Each press flips it.
     */
    boolean IsSelectall = true;

    /**
     * The list passed in is kept, not copied, so updateData removes entries from the caller's list
     * as well.
     */
    public AlbumSongListAdapter(Context mContext, List<Song> mDataSet) {
        this.mContext = mContext;
        this.mDataSet = mDataSet;
        selectedDataSet = new ArrayList<>();

        // Stable ids come from getItemId: song ids, and -1 for ad slots.
        setHasStableIds(true);

        //Initialize Action Mode
        IntializeOverlayActionModeView();
    }

    //Sharing the selected Songs
    public void shareMultiple() {
        // One content Uri per selected song, in the order the songs were selected.
        ArrayList<Uri> files = new ArrayList<Uri>();
        for (Song song : selectedDataSet) {
            files.add(MusicUtil.getSongFileUri(song.id));
        }

        final Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + "com.music.player.audiomp3.music" + "\n\n");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        mContext.startActivity(Intent.createChooser(intent, "Share"));
    }

    //Selecting all the Songs
    private void SelectAll() {
        // A new list is built, so any copy taken earlier from the old list stays unchanged. Null
        // ad entries in mDataSet are left out.
        selectedDataSet = new ArrayList<>();
        selectedDataSet.addAll(mDataSet);
        selectedDataSet.removeAll(Collections.singleton(null));

        // The title counts songs only. For example, 12 rows with 2 ad slots give "10 Selected".
        actionMode.setTitle(selectedDataSet.size() + " " + "Selected");
        // Rebinds every row so each visible row redraws its background from the new selection.
        notifyDataSetChanged();
    }

    //Unselecting all the Songs
    private void UnSelectAll() {
        // Removing the list from itself empties it in place, so any copy made from it earlier
        // keeps its songs.
        selectedDataSet.removeAll(selectedDataSet);

        // onDestroyActionMode calls this while actionMode is still set, which is why that method
        // clears actionMode only afterwards.
        actionMode.setTitle(selectedDataSet.size() + " " + "Selected");
        notifyDataSetChanged();
    }

    /**
     * Only builds the callback; the action mode itself starts from a long press in
     * onBindViewHolder.
     */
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
                // Returning false tells the mode that the menu needs no refresh after it is
                // created.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Snapshot of the selection, so the dialogs and the player keep their songs even
                // when UnSelectAll later empties selectedDataSet as the mode closes.
                List<Song> mSonglist = new ArrayList<>();
                mSonglist.addAll(selectedDataSet);
                switch (item.getItemId()) {
                    case R.id.action_share:
                        // shareMultiple reads selectedDataSet directly, not the snapshot.
                        shareMultiple();
                        return true;

                    case R.id.action_check:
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

                    case R.id.action_delete:
                        // Both dialogs cast mContext to AppCompatActivity to reach its fragment
                        // manager.
                        DeleteSongsDialog.create(mSonglist).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "DELETE_SONGS");
                        return true;

                    case R.id.action_playNext:
                        MusicPlayerRemote.playNext(mSonglist);
                        return true;

                    case R.id.action_addToPlaylist:
                        AddToPlaylistDialog.create(mSonglist).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                        return true;

                    case R.id.action_addToQueue:
                        MusicPlayerRemote.enqueue(mSonglist);
                        return true;

                    case R.id.action_play:
                        MusicPlayerRemote.openAndShuffleQueue(mSonglist, true);
                        return true;

                    // Returning false reports the item as not handled by this mode.
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends, including actionMode.finish() from the tap handler.
                // It leaves selection mode, empties the selection and redraws the rows.
                isLongClicked = false;
                UnSelectAll();
                actionMode = null;
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // View type 0, from getItemViewType, is an ad slot; any other value is a song row.
        if (viewType == 0) {
            View view = LayoutInflater.from(this.mContext).inflate(R.layout.layout_native_ad, parent, false);
            holder = new AdviewHolder(view);
        } else {
            View view = LayoutInflater.from(this.mContext).inflate(R.layout.fragment_songs_layout, parent, false);
            holder = new AlbumSongViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == 0) {
            AdviewHolder holder = ((AdviewHolder) viewHolder);
            // The ad row stays hidden until the ad loads, so a failed or closed ad takes up no
            // space.
            holder.relativeLayout.setVisibility(View.GONE);
            // New params with a 10-pixel margin on every side, since setMargins takes pixels.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            params.setMargins(10, 10, 10, 10);
            holder.relativeLayout.setLayoutParams(params);
            // A new ad load starts every time this slot is bound, including rebinds caused by
            // notifyDataSetChanged.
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
                public void onLoadError(String errormsg) {
                    holder.relativeLayout.setVisibility(View.GONE);
                }
            });
        } else {
            final AlbumSongViewHolder albumHolder = (AlbumSongViewHolder) viewHolder;
            // position is captured by the tap handler below, which passes it to openQueue as the
            // start index.
            final Song song = mDataSet.get(position);
            // Loads the song's cover into imgAlum; a palette is generated, but onColorReady does
            // nothing with the color.
            SongGlideRequest.Builder.from(Glide.with(mContext), song).checkIgnoreMediaStore(mContext).generatePalette(mContext).build().into(new MusicColoredTarget(albumHolder.imgAlum) {
                @Override
                public void onColorReady(int color) {

                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                    super.onLoadCleared(placeholder);
                }
            });

            albumHolder.txt_title.setText(song.title);
            albumHolder.txt_albumCount.setText(song.artistName);
            albumHolder.txt_songDuration.setText(MusicUtil.getReadableDurationString(song.duration));

            // In selection mode a tap toggles this song. Otherwise it opens mDataSet as the queue
            // starting at this row and then calls Util.updatePlaySongIndicatorBroadcast.
            albumHolder.lin_albumSongItem.setOnClickListener(v -> {
                if (isLongClicked) {
                    if (selectedDataSet.contains(song)) {
                        selectedDataSet.remove(song);
                        albumHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                        // Deselecting the last song finishes the mode, and the return skips
                        // setTitle on a mode that is ending.
                        if (selectedDataSet.size() == 0) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            isLongClicked = false;
                            return;
                        }
                    } else {
                        selectedDataSet.add(song);
                        albumHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }
                    // For example, with 3 songs selected, tapping a fourth shows "4 Selected".
                    actionMode.setTitle(selectedDataSet.size() + " " + "Selected");
                } else {
                    MusicPlayerRemote.openQueue(mDataSet, position, true);
                    Util.updatePlaySongIndicatorBroadcast(mContext);
                }
            });

            // Compares ids rather than objects, so a different Song instance for the same track
            // still shows the indicator.
            if (MusicPlayerRemote.getCurrentSong().id == mDataSet.get(position).id) {
                albumHolder.img_playSongIndicator.setVisibility(View.VISIBLE);
            } else {
                albumHolder.img_playSongIndicator.setVisibility(View.GONE);
            }

            // The background is set on every bind because a recycled row would otherwise keep the
            // previous song's highlight.
            if (!selectedDataSet.contains(song)) {
                albumHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
            } else {
                albumHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
            }

            albumHolder.lin_albumSongItem.setOnLongClickListener(v -> {
                isLongClicked = true;
                // The first long press starts the action mode; later ones add to its selection. The
                // mContext passed in must be a MainActivity, or this cast fails.
                if (actionMode == null) {
                    actionMode = ((MainActivity) mContext).startSupportActionMode(callback);
                }

                // Same toggle as a tap in selection mode, so the first long press selects the
                // pressed song.
                if (selectedDataSet != null) {
                    if (selectedDataSet.contains(song)) {
                        selectedDataSet.remove(song);
                        albumHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                    } else {
                        selectedDataSet.add(song);
                        albumHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }
                    actionMode.setTitle(selectedDataSet.size() + " " + "Selected");
                }
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            });

            // Clicks on the option button do nothing until setOnAlbumSongListListener has been
            // called.
            albumHolder.img_songOptionMenu.setOnClickListener(v -> {
                if (onAlbumSongListListener != null) {
                    onAlbumSongListListener.onSongOptionMenuClick(v, song);
                }
            });
        }
    }

    /**
     * Removes the first entry equal to song from the shared list, then rebinds all rows.
     */
    public void updateData(Song song) {
        this.mDataSet.remove(song);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return mDataSet.get(position) == null ? -1L : mDataSet.get(position).id;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mDataSet != null) {
            return mDataSet.size();
        }
        return 0;
    }

    //A null entry marks a native ad slot
    @Override
    public int getItemViewType(int position) {
        Song song = mDataSet.get(position);
        return song == null ? 0 : 1;
    }

    /**
     * Holds the row's views, looked up once when the row is created rather than on each bind.
     */
    public class AlbumSongViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAlum, img_playSongIndicator, img_songOptionMenu;
        TextView txt_title, txt_albumCount, txt_songDuration;
        LinearLayout lin_albumSongItem;

        public AlbumSongViewHolder(@NonNull View itemView) {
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

    public void setOnAlbumSongListListener(AlbumSongListAdapter.OnAlbumSongListListener onAlbumSongListListener) {
        this.onAlbumSongListListener = onAlbumSongListListener;
    }

    /**
     * Receives the tapped option view and the song of its row.
     */
    public interface OnAlbumSongListListener {
        void onSongOptionMenuClick(View v, Song song);
    }
}
