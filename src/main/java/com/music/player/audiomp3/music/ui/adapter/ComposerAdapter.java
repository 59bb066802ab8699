/*
 * Displays a scrollable list of composers with native ad rows mixed in, and lets the user select
 * composers and act on all their songs at once. Every null entry in dataSet is an ad slot and
 * every other entry is a composer row. A long press starts a support action mode with the callback
 * built in the constructor. While that mode is active, taps add or remove rows in selectedDataSet
 * instead of going to OnSongItemListener. Menu actions gather the songs of the selected composers
 * and pass them to playback, playlist, share or delete code. Ending the mode clears the selection
 * and the flags.
 */
package com.music.player.audiomp3.music.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.adProvider.AdEventListener;
import com.music.player.audiomp3.music.adProvider.AdmobAdManager;
import com.music.player.audiomp3.music.adProvider.AdviewHolder;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.model.Composer;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComposerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {

    /**
     * Holds the mode started by the first long press, or null when no mode is active;
     * onDestroyActionMode sets it back to null so the next long press starts a new one.
     */
    ActionMode actionMode;
    ActionMode.Callback callback;
    OnSongItemListener mOnSongItemListener;
    Context mContext;
    /**
     * dataSet mixes Composer entries with null ad slots. selectedDataSet only ever receives
     * composers, and matching relies on Composer equality through contains and remove.
     */
    protected List<Composer> dataSet, selectedDataSet;
    /**
     * True means the next press of the check menu item selects everything; each press flips it.
     */
    boolean IsSelectall = true;
    protected int itemLayoutRes;
    protected boolean usePalette = false;
    private static final String TAG = "YearsSongsAdapter";
    /**
     * Selection-mode flag: while true, taps toggle selection instead of calling the listener.
     */
    protected boolean isLongClicked = false;

    public ComposerAdapter(Context context, List<Composer> composers) {
        mContext = context;
        dataSet = composers;
        selectedDataSet = new ArrayList<>();
        // Row ids come from getItemId, where every ad slot reports -1.
        setHasStableIds(true);

        // The callback must exist before any long press hands it to startSupportActionMode.
        IntializeOverlayActionModeView();

    }

    /**
     * Builds the action-mode callback once; a long press hands the same callback to
     * startSupportActionMode whenever it starts a mode.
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
                // Returning false tells the framework the menu inflated in onCreateActionMode
                // needs no update.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

                // Flattens the songList of each selected composer in selection order. The list is
                // empty when nothing is selected, and the check and share branches ignore it.
                List<Song> songs = new ArrayList<>();

                for (int i = 0; i < selectedDataSet.size(); i++) {
                    songs.addAll(selectedDataSet.get(i).songList);
                }

                switch (item.getItemId()) {
                    case R.id.action_check:

                        // Example: the first press (IsSelectall true) selects all and shows the
                        // checked icon; the second press clears the selection and restores the
                        // blank icon.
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

                    case R.id.action_play:
                        MusicPlayerRemote.openAndShuffleQueue(songs, true);
                        return true;

                    case R.id.action_playNext:

                        MusicPlayerRemote.playNext(songs);
                        return true;

                    case R.id.action_addToQueue:

                        MusicPlayerRemote.enqueue(songs);
                        return true;

                    case R.id.action_addToPlaylist:
                        AddToPlaylistDialog.create(songs).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                        return true;

                    case R.id.action_share:
                        shareMultiple();
                        return true;

                    case R.id.action_delete:

                        DeleteSongsDialog.create(songs).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "DELETE_SONGS");

                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // The flag is cleared first so later taps reach the listener. UnSelectAll still
                // sets the title through actionMode, so actionMode is nulled only after that call.
                isLongClicked = false;
                UnSelectAll();
                actionMode = null;
            }
        };
    }

    public void shareMultiple() {

        ArrayList<Uri> files = new ArrayList<Uri>();


        for (Composer composer : selectedDataSet) {

            List<Song> songsList = new ArrayList<>();

            songsList.addAll(composer.songList);

            for (Song song : songsList) {

                files.add(MusicUtil.getSongFileUri(song.id));
            }
        }

        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");

        // The text extra is this line followed by the app's store listing address.
        String shareBody = "\nLet me recommend you this application\n\n";

        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, shareBody + "https://play.google.com/store/apps/details?id=" + "com.music.player.audiomp3.music" + "\n\n");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

        mContext.startActivity(Intent.createChooser(intent, "Share"));

    }

    /**
     * Replaces the selection with a new list holding every composer of dataSet (no ad rows), then
     * redraws all rows so their backgrounds match.
     */
    private void SelectAll() {
        selectedDataSet = new ArrayList<>();
        selectedDataSet.addAll(dataSet);
        // Strips ad slots from the copy; for example, five composers plus one null slot give the
        // title "5 Selected".
        selectedDataSet.removeAll(Collections.singleton(null));
        actionMode.setTitle(selectedDataSet.size() + " Selected");


        notifyDataSetChanged();
    }

    private void UnSelectAll() {
        // Removing the list's own elements leaves it empty, so the title reads "0 Selected". This
        // needs actionMode to be non-null when called.
        selectedDataSet.removeAll(selectedDataSet);
        actionMode.setTitle(selectedDataSet.size() + " Selected");

        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // A viewType of 0 means a null slot, so it gets the ad layout; a viewType of 1 gets the
        // composer row layout.
        if (viewType == 0) {
            View listItem = LayoutInflater.from(mContext).inflate(R.layout.layout_native_ad, parent, false);
            holder = new AdviewHolder(listItem);
        } else {

            View v = LayoutInflater.from(mContext).inflate(R.layout.fragment_year_layout, parent, false);

            holder = new ComposerSongsViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 0) {

            AdviewHolder adHolder = ((AdviewHolder) holder);

            // The ad container stays hidden until onAdLoaded shows it, so a failed or closed ad
            // collapses the row. Each side gets a 15-pixel margin.
            adHolder.relativeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            relativeParams.setMargins(15, 15, 15, 15);
            adHolder.relativeLayout.setLayoutParams(relativeParams);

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

        } else {
            final ComposerSongsViewHolder composerHolder = ((ComposerSongsViewHolder) holder);

            // Every composer row loads the same placeholder drawable rather than per-composer
            // artwork.
            Glide.with(mContext).load(R.drawable.music_placeholder).placeholder(mContext.getResources().getDrawable(R.drawable.album_placeholder)).into(composerHolder.imgArtist);
            composerHolder.txt_title.setText(String.valueOf(dataSet.get(position).composer));
            composerHolder.txt_albumCount.setText(String.valueOf(dataSet.get(position).songCounter));

            // The option menu delegates to the listener, passing the row's composer, position and
            // the icon as the anchor view.
            composerHolder.img_artistOptionMenu.setOnClickListener(v -> {

                if (mOnSongItemListener != null) {

                    mOnSongItemListener.onClickGenreOptionMenu(dataSet.get(position), position, composerHolder.img_artistOptionMenu);
                }
            });

            composerHolder.lin_artistItem.setOnClickListener(v -> {
                // In selection mode a tap toggles the row. Removing the last selected composer
                // finishes the action mode, which runs onDestroyActionMode, and the early return
                // skips setting a title on the finished mode.
                if (isLongClicked) {

                    if (selectedDataSet.contains(dataSet.get(position))) {
                        selectedDataSet.remove(dataSet.get(position));

                        composerHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                        if (selectedDataSet.size() == 0) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            isLongClicked = false;
                            return;
                        }
                    } else {
                        selectedDataSet.add(dataSet.get(position));
                        composerHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }

                    actionMode.setTitle(selectedDataSet.size() + " Selected");

                } else {

                    if (mOnSongItemListener != null) {
                        mOnSongItemListener.onClickGenreItem(dataSet.get(position), position);
                    }
                }
            });

            // Shows the indicator when the playing song's composer equals this row's composer.
            // With no current song or a null composer, the visibility left from the recycled view
            // is kept.
            if (MusicPlayerRemote.getCurrentSong() != null && MusicPlayerRemote.getCurrentSong().composer != null) {
                if (MusicPlayerRemote.getCurrentSong().composer.equals(dataSet.get(position).composer)) {
                    composerHolder.img_playSongIndicator.setVisibility(View.VISIBLE);
                } else {
                    composerHolder.img_playSongIndicator.setVisibility(View.GONE);
                }
            }

            composerHolder.lin_artistItem.setOnLongClickListener(view -> {


                // A long press turns on selection mode, starts the action mode unless one is
                // active, and also toggles this row.
                isLongClicked = true;

                // Only one mode exists at a time; later long presses reuse it and just toggle
                // their row.
                if (actionMode == null) {
                    actionMode = ((MainActivity) mContext).startSupportActionMode(callback);
                }

                if (selectedDataSet != null) {
                    if (selectedDataSet.contains(dataSet.get(position))) {
                        selectedDataSet.remove(dataSet.get(position));

                        composerHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                    } else {
                        selectedDataSet.add(dataSet.get(position));
                        composerHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }

                    actionMode.setTitle(selectedDataSet.size() + " Selected");

                }
                return true;
            });

            // Every bind resets the background, because recycled holders keep the previous row's
            // selection look.
            if (!selectedDataSet.contains(dataSet.get(position))) {
                composerHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
            } else {
                composerHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Composer rows use Composer.getId, and ad slots use -1.
        return dataSet.get(position) == null ? -1 : dataSet.get(position).getId();
    }

    @Override
    public int getItemCount() {

        // A null list yields zero rows, so no other method reads it.
        return dataSet != null ? dataSet.size() : 0;
    }

    // null entries in the list are ad slots
    @Override
    public int getItemViewType(int position) {
        return dataSet.get(position) == null ? 0 : 1;
    }


    public void setOnSongListener(OnSongItemListener mOnSongItemListener) {
        this.mOnSongItemListener = mOnSongItemListener;
    }

    @Override
    public String getSectionName(int position) {
        // The sort order is read on every call. The section text comes from the composer name only
        // when the order is exactly "composer DESC"; otherwise it gets null, the same value ad
        // slots get.
        String sortOrder = PreferenceUtil.getInstance(mContext).getComposerSongSortOrder();
        if (dataSet.get(position) == null) return MusicUtil.getSectionName(null);

        return MusicUtil.getSectionName(sortOrder.equals("composer DESC") ? String.valueOf(dataSet.get(position).composer) : null);
    }

    /**
     * Receives ordinary taps and option-menu taps on composer rows; the adapter calls it only when
     * it is set.
     */
    public interface OnSongItemListener {

        void onClickGenreItem(Composer composer, int pos);

        void onClickGenreOptionMenu(Composer composer, int pos, ImageView view);

        void onLongClickGenreOptionMenu(Composer composer, int pos, ImageView view);
    }

    public class ComposerSongsViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lin_artistItem;
        CardView card_artist;
        ImageView imgArtist;
        TextView txt_title, txt_albumCount;
        ImageView img_artistOptionMenu, img_playSongIndicator;

        /**
         * Looks up the views once per holder so binds can reuse them; several ids are shared with
         * the album row layout.
         */
        public ComposerSongsViewHolder(@NonNull View itemView) {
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
