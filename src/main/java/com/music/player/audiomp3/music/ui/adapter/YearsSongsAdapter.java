/*
 * Shows a list of years in a RecyclerView, with native ad slots mixed in, and lets the user select
 * several years through a contextual action mode to act on all of their songs at once. Null
 * entries in dataSet become ad rows (view type 0), and every other entry binds as a year row
 * showing its year and song count. A long press starts the action mode through MainActivity and
 * toggles the row in selectedDataSet. Taps then keep toggling until the selection empties or the
 * mode ends. The callback's actions pool the songs of every selected year and pass them to the
 * playlist and delete dialogs, MusicPlayerRemote or a share chooser. Only the list constructor
 * sets up the selection list and the callback that this flow depends on.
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.adProvider.AdEventListener;
import com.music.player.audiomp3.music.adProvider.AdmobAdManager;
import com.music.player.audiomp3.music.adProvider.AdviewHolder;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.model.Year;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class YearsSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private static final String TAG = "YearsSongsAdapter";
    Context mContext;
    /**
     * Indexed by adapter position; a null entry marks an ad slot rather than a year.
     */
    protected List<Year> dataSet;
    protected HashMap<Integer, List<Song>> listHashMap;
    OnSongItemListener mOnSongItemListener;
    protected int itemLayoutRes;
    protected boolean usePalette = false;
    /**
     * While true, a tap on a row toggles its selection instead of opening the year.
     */
    protected boolean isLongClicked = false;
    /**
     * Non-null only while the contextual bar is shown; onDestroyActionMode clears it again.
     */
    ActionMode actionMode;
    /**
     * True means the next press of the check action selects everything, false means it clears
     * everything.
     */
    boolean IsSelectall = true;
    /**
     * Holds the same Year references as dataSet, so contains and remove here use Year equality.
     */
    protected List<Year> selectedDataSet;
    ActionMode.Callback callback;

    /**
     * Sets no dataSet, so getItemCount reports 0, and it builds neither the selection list nor the
     * action-mode callback.
     */
    public YearsSongsAdapter(Context context, HashMap<Integer, List<Song>> listHashMap) {
        this.mContext = context;
        this.listHashMap = listHashMap;
    }

    /**
     * Stable ids come from getItemId, and the callback is built here so the first long press has
     * something to start the action mode with.
     */
    public YearsSongsAdapter(Context context, List<Year> dataSet) {
        this.mContext = context;
        this.dataSet = dataSet;
        this.selectedDataSet = new ArrayList<>();
        setHasStableIds(true);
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
                // Returning false tells the action mode the menu was left unchanged.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Pools the songs of every selected year in selection order, so two selected years
                // of 3 and 5 songs give 8 songs for whichever action follows.
                List<Song> songs = new ArrayList<>();
                for (int i = 0; i < selectedDataSet.size(); i++) {
                    songs.addAll(selectedDataSet.get(i).songList);
                }
                switch (item.getItemId()) {
                    case R.id.action_addToPlaylist:
                        AddToPlaylistDialog.create(songs).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                        return true;
                    case R.id.action_check:
                        if (IsSelectall) {
                            IsSelectall = false;
                            // The icon shows the state just applied, a checked box after selecting
                            // all, and the flag flips so the next press does the opposite.
                            item.setIcon(mContext.getResources().getDrawable(R.drawable.ic_check_box_white_24dp));
                            SelectAll();
                        } else {

                            IsSelectall = true;
                            item.setIcon(mContext.getResources().getDrawable(R.drawable.ic_check_box_blank_white_24dp));
                            UnSelectAll();

                        }
                        return true;
                    case R.id.action_delete:
                        DeleteSongsDialog.create(songs).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "DELETE_SONGS");
                        return true;
                    case R.id.action_play:
                        MusicPlayerRemote.openAndShuffleQueue(songs, true);
                        return true;
                    case R.id.action_share:
                        shareMultiple();
                        return true;
                    case R.id.action_playNext:
                        MusicPlayerRemote.playNext(songs);
                        return true;
                    case R.id.action_addToQueue:
                        MusicPlayerRemote.enqueue(songs);
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // UnSelectAll must run before actionMode is cleared, because it sets the title on
                // actionMode; resetting isLongClicked returns row taps to opening years.
                isLongClicked = false;
                UnSelectAll();
                actionMode = null;
            }
        };
    }

    public void shareMultiple() {
        final ArrayList<Uri> uris = new ArrayList<>();

        for (Year year : selectedDataSet) {

            // Iterates over a copy of the year's song list, so the Year's own list is only read.
            List<Song> yearSongs = new ArrayList<>();
            yearSongs.addAll(year.songList);
            for (Song song : yearSongs) {
                uris.add(MusicUtil.getSongFileUri(song.id));
            }
        }

        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n"
                + "https://play.google.com/store/apps/details?id="
                + "com.music.player.audiomp3.music" + "\n\n");

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        mContext.startActivity(Intent.createChooser(intent, "Share"));
    }

    /**
     * Replaces the selection with every year (ad slots left out) and rebinds all rows so their
     * backgrounds match. With 12 years the title becomes "12 Selected".
     */
    private void SelectAll() {
        selectedDataSet = new ArrayList<>();
        selectedDataSet.addAll(dataSet);
        selectedDataSet.removeAll(Collections.singleton(null));
        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();
    }

    /**
     * Empties the selection in place and rebinds every row so all backgrounds return to
     * unselected; actionMode must be non-null here because its title is set.
     */
    private void UnSelectAll() {
        selectedDataSet.removeAll(selectedDataSet);
        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // View type 0 is a native ad slot (null entry in the data set)
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 0) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.layout_native_ad, viewGroup, false);
            viewHolder = new AdviewHolder(v);
        } else {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_year_layout, viewGroup, false);
            viewHolder = new YearsSongsViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The ad container stays hidden until an ad actually loads, so a slot with no ad takes up
        // no visible space.
        if (getItemViewType(position) == 0) {
            AdviewHolder holder = (AdviewHolder) viewHolder;
            holder.relativeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            // setMargins takes raw pixels, so the 10 is not scaled for screen density.
            params.setMargins(10, 10, 10, 10);
            holder.relativeLayout.setLayoutParams(params);

            // Every bind of this slot requests a new native ad into the container; it becomes
            // visible on load and is hidden again on close or on a load error.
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
                public void onLoadError(String message) {
                    holder.relativeLayout.setVisibility(View.GONE);
                }
            });
        } else {
            YearsSongsViewHolder holder = (YearsSongsViewHolder) viewHolder;
            // Each year row loads the same generic music placeholder image; no per-year artwork is
            // fetched.
            Glide.with(mContext)
                    .load(R.drawable.music_placeholder)
                    .placeholder(mContext.getResources().getDrawable(R.drawable.album_placeholder))
                    .into(holder.imgArtist);
            holder.txt_title.setText(String.valueOf(dataSet.get(position).year));
            holder.txt_albumCount.setText(String.valueOf(dataSet.get(position).songCounter));
            // The listeners capture position at bind time, and each lambda reads dataSet at that
            // index when it fires.
            holder.img_artistOptionMenu.setOnClickListener(view -> {
                if (mOnSongItemListener != null) {
                    mOnSongItemListener.onClickGenreOptionMenu(dataSet.get(position), position, holder.img_artistOptionMenu);
                }
            });
            holder.lin_artistItem.setOnClickListener(view -> {
                if (isLongClicked) {
                    // In selection mode a tap toggles the row and repaints its background
                    // directly, without rebinding.
                    if (selectedDataSet.contains(dataSet.get(position))) {
                        selectedDataSet.remove(dataSet.get(position));
                        holder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                        // Removing the last selected year finishes the action mode, whose
                        // onDestroyActionMode clears actionMode. The early return skips the title
                        // update, which would otherwise run on that cleared field.
                        if (selectedDataSet.size() == 0) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            isLongClicked = false;

                            return;
                        }

                    } else {
                        selectedDataSet.add(dataSet.get(position));
                        holder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));

                    }
                    // The title shows the running count, for example "3 Selected" after three rows
                    // are toggled on.
                    actionMode.setTitle(selectedDataSet.size() + " Selected");
                } else {
                    if (mOnSongItemListener != null) {
                        mOnSongItemListener.onClickGenreItem(dataSet.get(position), position);
                    }
                }
            });
            // The indicator marks the year that matches the year of the song MusicPlayerRemote
            // currently reports.
            if (MusicPlayerRemote.getCurrentSong().year == dataSet.get(position).year) {
                holder.img_playSongIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.img_playSongIndicator.setVisibility(View.GONE);

            }
            // The first long press starts the action mode, and every long press toggles this row.
            // mContext must be a MainActivity.
            holder.lin_artistItem.setOnLongClickListener(view -> {
                isLongClicked = true;
                // The action mode is started only once. Later long presses reuse it, so the
                // callback's menu is inflated a single time per session.
                if (actionMode == null) {
                    actionMode = ((MainActivity) mContext).startSupportActionMode(callback);
                }
                if (selectedDataSet != null) {
                    if (selectedDataSet.contains(dataSet.get(position))) {
                        selectedDataSet.remove(dataSet.get(position));
                        holder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                    } else {
                        selectedDataSet.add(dataSet.get(position));
                        holder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));


                    }
                    actionMode.setTitle(selectedDataSet.size() + " Selected");
                }
                return true;
            });

            // Recycled holders keep the background of their previous row, so every bind sets it
            // again from selectedDataSet.
            if (!selectedDataSet.contains(dataSet.get(position))) {
                holder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
            } else {
                holder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ad slots all report id -1, while year rows use Year.getId(). The stable ids requested in
        // the constructor depend on this.
        return dataSet.get(position) == null ?
                -1 : dataSet.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return dataSet != null ? dataSet.size() : 0;

    }

    @Override
    public int getItemViewType(int position) {
        // Null entries map to type 0, the ad layout in onCreateViewHolder; everything else maps to
        // type 1, a year row.
        return dataSet.get(position) == null ? 0 : 1;
    }


    public void setOnSongListener(OnSongItemListener onSongListener) {
        this.mOnSongItemListener = onSongListener;
    }

    @NonNull
    @Override
    public String getSectionName(int position) {
        // The fast-scroll label shows the year only when the stored song sort order is exactly
        // "year DESC". Any other order, and ad slots, get MusicUtil.getSectionName(null).
        String sortOrder = PreferenceUtil.getInstance(mContext).getSongSortOrder();
        if (dataSet.get(position) == null) return MusicUtil.getSectionName(null);
        switch (sortOrder) {
            case "year DESC":
                return MusicUtil.getSectionName(String.valueOf(dataSet.get(position).year));

        }

        return MusicUtil.getSectionName(null);
    }


    /**
     * Callbacks the host supplies through setOnSongListener. This adapter calls only
     * onClickGenreItem with a Year and onClickGenreOptionMenu, and both are skipped when no
     * listener is set.
     */
    public interface OnSongItemListener {

        public void onClickGenreItem(HashMap<Integer, List<Song>> hashMap_position, int position);

        public void onClickGenreItem(Year year, int position);

        public void onClickGenreOptionMenu(Year year, int position, ImageView view);

        public void onLongClickGenreOptionMenu(Year year, int position, ImageView view);
    }

    /**
     * Looks up its views by the album-row ids of fragment_year_layout, once per holder, so binding
     * reuses those references.
     */
    public class YearsSongsViewHolder extends RecyclerView.ViewHolder {
        CardView card_artist;
        ImageView imgArtist, img_artistOptionMenu, img_playSongIndicator;
        TextView txt_title, txt_albumCount;
        LinearLayout lin_artistItem;

        public YearsSongsViewHolder(@NonNull View itemView) {
            super(itemView);
            lin_artistItem = itemView.findViewById(R.id.lin_artistItem);
            card_artist = itemView.findViewById(R.id.card_album);
            imgArtist = itemView.findViewById(R.id.imgAlum);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_albumCount = itemView.findViewById(R.id.txt_albumCount);
            img_artistOptionMenu = itemView.findViewById(R.id.img_albumOptionMenu);
            img_playSongIndicator = itemView.findViewById(R.id.img_playSongIndicator);

        }
    }
}
