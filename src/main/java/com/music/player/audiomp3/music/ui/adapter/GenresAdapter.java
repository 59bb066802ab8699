/*
 * Shows a list of genres in a RecyclerView, where null entries in the list become native ad rows,
 * and lets the user pick several genres for batch actions. A tap on a genre row calls the
 * registered OnGenresItemListener. A long press starts a support action mode through the
 * MainActivity; after that, taps toggle genres in selectedDataSet and the mode title shows the
 * count. Each song action of the mode loads the songs of the selected genres through GenreLoader
 * and hands them to MusicPlayerRemote, a dialog or a share chooser. Closing the mode clears the
 * selection and the long-press flag, so the next tap opens a genre again.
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
import com.music.player.audiomp3.music.loader.GenreLoader;
import com.music.player.audiomp3.music.model.Genre;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements SectionedAdapter so the fast-scroll bubble can ask getSectionName for the label of a
 * position.
 */
public class GenresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private static final String TAG = "GenresAdapter";

    /**
     * Genres in display order; a null entry marks an ad slot, which getItemViewType maps to type 0
     * and getItemId maps to -1. The constructor keeps the list reference it is given.
     */
    protected List<Genre> dataSet;
    protected int itemLayoutRes;
    /**
     * Genres picked in action mode, taken from dataSet entries and matched with contains and
     * remove; its size is the count shown in the mode title.
     */
    protected List<Genre> selectedDataSet;

    protected boolean usePalette = false;
    /**
     * True while selection mode is on; it turns a row tap from opening the genre into toggling its
     * selection.
     */
    protected boolean isLongClicked = false;
    /**
     * True means the next tap on the check item selects every genre; false means that tap clears
     * the selection.
     */
    boolean IsSelectall = true;
    Context mContext;
    GenresAdapter.OnGenresItemListener mOnGenresItemListener;
    /**
     * The running action mode, or null when none is running; the long-press handler starts one
     * only when this is null, and onDestroyActionMode sets it back to null.
     */
    ActionMode actionMode;
    ActionMode.Callback callback;


    public GenresAdapter(Context context, List<Genre> genresList) {
        this.mContext = context;
        this.dataSet = genresList;
        selectedDataSet = new ArrayList<>();
        // Stable ids come from getItemId, which returns the genre id for genre rows.
        setHasStableIds(true);
        // The callback is built once here and reused each time a long press starts a new action
        // mode.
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
                // Returning false tells the framework the menu was not changed, so it is not
                // redrawn.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
                // The songs of all selected genres are gathered before the switch, so every song
                // action gets one combined list; the check and share branches do not use it, and
                // shareMultiple loads the songs again itself.
                List<Song> songs = new ArrayList<>();
                for (int i = 0; i < selectedDataSet.size(); i++) {
                    songs.addAll(GenreLoader.getSongs(mContext, selectedDataSet.get(i).id));
                }
                switch (item.getItemId()) {
                    case R.id.action_addToQueue:
                        MusicPlayerRemote.enqueue(songs);
                        return true;
                    case R.id.action_addToPlaylist:
                        AddToPlaylistDialog.create(songs).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                        return true;
                    case R.id.action_playNext:
                        MusicPlayerRemote.playNext(songs);
                        return true;
                    case R.id.action_check:
                        // The flag flips with the icon: the first tap shows a filled box and
                        // selects all, the next shows an empty box and clears the selection.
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
                        DeleteSongsDialog.create(songs).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "DELETE_SONGS");
                        return true;
                    case R.id.action_share:
                        shareMultiple();
                        return true;
                    case R.id.action_play:
                        MusicPlayerRemote.openAndShuffleQueue(songs, true);
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Resetting the flag, the selection and the field here means that however the mode
                // is closed, the list returns to plain tap mode and the next long press starts a
                // fresh mode.
                isLongClicked = false;
                UnSelectAll();
                actionMode = null;

            }
        };
    }

    public void shareMultiple() {
        ArrayList<Uri> uris = new ArrayList<>();
        for (Genre genre : selectedDataSet) {
            List<Song> genreSongs = new ArrayList<>();
            genreSongs.addAll(GenreLoader.getSongs(mContext, genre.id));
            for (Song song : genreSongs) {
                uris.add(MusicUtil.getSongFileUri(song.id));
            }
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n" + "https://play.google.com/store/apps/details?id=" + "com.music.player.audiomp3.music" + "\n\n");
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        mContext.startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    private void SelectAll() {
        // A new list is built rather than cleared, so the old selection list object is dropped.
        // The title then counts every genre of dataSet, ad slots left out.
        selectedDataSet = new ArrayList<>();
        selectedDataSet.addAll(dataSet);
        selectedDataSet.removeAll(Collections.singleton(null));
        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();
    }

    private void UnSelectAll() {
        // Removing the list from itself empties it in place and keeps the same list object; the
        // title then reads 0 Selected.
        selectedDataSet.removeAll(selectedDataSet);
        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 comes from getItemViewType for a null entry and gets the native ad layout; any
        // other type gets a genre row.
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_native_ad, parent, false);
            return new AdviewHolder(view);
        } else {
            final View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_artist_layout, parent, false);
            return new GenresViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
        if (getItemViewType(pos) == 0) {
            AdviewHolder adHolder = (AdviewHolder) holder;
            // The ad container stays hidden until the AdmobAdManager singleton reports a loaded
            // ad, and is hidden again on close or load error, so a failed request leaves no blank
            // gap. A new native ad request is made each time an ad row is bound.
            adHolder.relativeLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // setMargins takes pixels, so the 15 margin is not scaled by screen density.
            params.setMargins(15, 15, 15, 15);
            adHolder.relativeLayout.setLayoutParams(params);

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
            GenresAdapter.GenresViewHolder genreHolder = (GenresAdapter.GenresViewHolder) holder;
            // Genre rows show the placeholder drawable as their image.
            Glide.with(mContext)
                    .load(R.drawable.music_placeholder)
                    .placeholder(mContext.getResources().getDrawable(R.drawable.music_placeholder))
                    .into(genreHolder.imgArtist);
            genreHolder.txt_title.setText(dataSet.get(pos).name);
            genreHolder.txt_albumCount.setText(MusicUtil.getGenreInfoString(mContext, dataSet.get(pos)));
            // These listeners capture pos as passed to this bind and read dataSet at that index
            // when they fire.
            genreHolder.img_artistOptionMenu.setOnClickListener(view -> {
                if (mOnGenresItemListener != null) {
                    mOnGenresItemListener.onClickGenreOptionMenu(dataSet.get(pos), pos, genreHolder.img_artistOptionMenu);
                }
            });
            genreHolder.lin_artistItem.setOnClickListener(view -> {
                // In selection mode a tap toggles the genre: with two selected, tapping one of
                // them removes it and the title reads 1 Selected.
                if (isLongClicked) {
                    if (selectedDataSet.contains(dataSet.get(pos))) {
                        selectedDataSet.remove(dataSet.get(pos));
                        genreHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                        // When the last genre is removed, the mode is finished instead, and its
                        // destroy callback resets the selection state; the return skips the title
                        // update for the closing mode.
                        if (selectedDataSet.size() == 0) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            isLongClicked = false;
                            return;
                        }
                    } else {
                        selectedDataSet.add(dataSet.get(pos));
                        genreHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }
                    actionMode.setTitle(selectedDataSet.size() + " Selected");
                } else {
                    if (mOnGenresItemListener != null) {
                        mOnGenresItemListener.onClickGenreItem(dataSet.get(pos), pos);
                    }
                }


            });
            if (MusicPlayerRemote.getCurrentSong().id == dataSet.get(pos).id) {
                genreHolder.img_playSongIndicator.setVisibility(View.VISIBLE);
            } else {
                genreHolder.img_playSongIndicator.setVisibility(View.GONE);
            }
            // The first long press starts a support action mode, so mContext must be a MainActivity.
            // Every long press toggles the pressed genre within that mode.
            genreHolder.lin_artistItem.setOnLongClickListener(view -> {
                isLongClicked = true;
                if (actionMode == null) {
                    actionMode = ((MainActivity) mContext).startSupportActionMode(callback);
                }
                if (selectedDataSet != null) {
                    if (selectedDataSet.contains(dataSet.get(pos))) {
                        selectedDataSet.remove(dataSet.get(pos));
                        genreHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                    } else {
                        selectedDataSet.add(dataSet.get(pos));
                        genreHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }
                    actionMode.setTitle(selectedDataSet.size() + " Selected");
                }
                return true;
            });
            // The background is set from selectedDataSet on every bind, so recycled rows and rows
            // redrawn after SelectAll or UnSelectAll show the current state.
            if (!selectedDataSet.contains(dataSet.get(pos))) {
                genreHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
            } else {
                genreHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
            }

        }
    }

    @Override
    public long getItemId(int position) {
        // All ad slots share the id -1; genre rows use their genre id.
        return dataSet.get(position) == null ? -1 : dataSet.get(position).id;
    }

    @Override
    public int getItemCount() {
        // A null dataSet counts as an empty list.
        return dataSet != null ? dataSet.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return dataSet.get(position) == null ? 0 : 1;
    }

    public void setOnGenresListener(OnGenresItemListener mOnGenresItemListener) {
        this.mOnGenresItemListener = mOnGenresItemListener;
    }

    /**
     * Callbacks to the screen that hosts the list; row taps in this adapter call the first two
     * methods when a listener is set.
     */
    public interface OnGenresItemListener {
        void onClickGenreItem(Genre genre, int pos);
        void onClickGenreOptionMenu(Genre genre, int pos, ImageView imageView);
        void onLongClickGenreOptionMenu(Genre genre, int pos, ImageView imageView);
    }

    @Override
    public String getSectionName(int position) {
        String sectionName = null;
        // Ad slots, and any sort order other than the two artist_key values, pass null to
        // MusicUtil.getSectionName and so get the same label; only under those two orders does the
        // genre name decide the label.
        if (dataSet.get(position) == null) return MusicUtil.getSectionName(null);
        switch (PreferenceUtil.getInstance(mContext).getArtistSortOrder()) {
            case "artist_key":
            case "artist_key DESC":
                sectionName = dataSet.get(position).name;
                break;
        }
        return MusicUtil.getSectionName(sectionName);
    }

    /**
     * Holds the views of one genre row, looked up once when the row is inflated so that later
     * binds do not search the layout again.
     */
    public class GenresViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lin_artistItem;
        CardView card_artist;
        ImageView imgArtist;
        TextView txt_title;
        TextView txt_albumCount;
        ImageView img_artistOptionMenu;
        ImageView img_playSongIndicator;


        public GenresViewHolder(View view) {
            super(view);
            lin_artistItem = view.findViewById(R.id.lin_artistItem);
            card_artist = view.findViewById(R.id.card_album);
            imgArtist = view.findViewById(R.id.imgAlum);
            txt_title = view.findViewById(R.id.txt_title);
            txt_albumCount = view.findViewById(R.id.txt_albumCount);
            img_artistOptionMenu = view.findViewById(R.id.img_albumOptionMenu);
            img_playSongIndicator = view.findViewById(R.id.img_playSongIndicator);
        }
    }
}
