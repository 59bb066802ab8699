/*
 * Feeds a RecyclerView with albums, where a null entry in the list becomes a native ad slot and
 * every other entry becomes a row with cover, title and artist. A tap is passed to
 * OnAlbumClickListener unless multi-selection is active. A long press starts a contextual action
 * mode on the hosting MainActivity and toggles the album in selectedDataSet; while that mode runs,
 * taps toggle too, and unselecting the last album ends it. The mode's menu acts on the songs of
 * all selected albums, and ending the mode clears the selection. getSectionName supplies
 * fast-scroll labels that follow the saved album sort order.
 */
package com.music.player.audiomp3.music.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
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
import com.music.player.audiomp3.music.model.Album;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private static final String TAG = "AlbumAdapter";
    protected int itemLayoutRes;
    /**
     * True while a selection mode is running, which makes a tap toggle selection instead of
     * opening the album. A long press sets it; it is cleared when the last album is unselected or
     * when the mode is destroyed.
     */
    protected boolean isLongClicked = false;
    /**
     * Albums in display order; a null entry marks an ad slot, so each lookup by position checks
     * for null before touching album fields.
     */
    protected List<Album> dataSet;
    /**
     * Albums chosen in selection mode, in the order chosen; matching uses contains and remove, so
     * Album equality decides what counts as the same album.
     */
    protected List<Album> selectedDataSet;
    /**
     * State of the check action: true means its next press selects all, false means it unselects
     * all.
     */
    boolean IsSelectall = true;
    /**
     * The running contextual mode, or null when none runs; the long-press handler starts a new one
     * only while this is null.
     */
    ActionMode actionMode;
    ActionMode.Callback callback;
    Context mContext;
    OnAlbumClickListener mOnAlbumClickListener;

    /**
     * The list is kept by reference, not copied, so later changes to it appear after a notify
     * call. The action-mode callback is built here so the first long press can start a mode.
     */
    public AlbumAdapter(Context context, List<Album> albumList) {
        this.mContext = context;

        this.dataSet = albumList;
        this.itemLayoutRes = itemLayoutRes;
        selectedDataSet = new ArrayList<>();

        // Must run before the adapter is attached; RecyclerView rejects this change once observers
        // are registered. Ids come from getItemId.
        setHasStableIds(true);
        IntializeOverlayActionModeView();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewholder = null;
        // View type 0 comes from getItemViewType for a null entry, so it is an ad slot.
        if (viewType == 0) {
            View adView = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_native_ad, parent, false);
            viewholder = new AdviewHolder(adView);
        } else {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_album_layout, parent, false);

            viewholder = new AlbumAdapter.AlbumViewHolder(v);
        }
        return viewholder;

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            final AdviewHolder adHolder = (AdviewHolder) holder;
            // The ad container stays hidden until onAdLoaded shows it, so a slot whose ad fails or
            // closes takes no space.
            adHolder.relativeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
            // setMargins takes pixels, so this is 20 px on each side whatever the screen density.
            lp.setMargins(20, 20, 20, 20);
            adHolder.relativeLayout.setLayoutParams(lp);
            // Every bind of an ad slot requests a fresh native ad into this container.
            AdmobAdManager.getInstance(mContext).LoadNativeAd(mContext, adHolder.relativeLayout, true, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    adHolder.relativeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {
                    adHolder.relativeLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadError(String error) {
                    adHolder.relativeLayout.setVisibility(View.GONE);
                }
            });

        } else {

            AlbumViewHolder albumHolder = (AlbumViewHolder) holder;
            // Loads the cover by album id from MediaStore; the placeholder shows while it loads
            // and when no cover is found.
            Glide.with(mContext)
                    .load(MusicUtil.getMediaStoreAlbumCoverUri(dataSet.get(position).getId()))
                    .placeholder(mContext.getResources().getDrawable(R.drawable.album_placeholder))
                    .into(albumHolder.imgAlum);
            albumHolder.txt_title.setText(dataSet.get(position).getTitle());
            albumHolder.txt_text.setText(String.valueOf(dataSet.get(position).getArtistName()));

            // The lambda keeps the position from bind time, and the listener gets the album at
            // that position together with the option-menu view.
            albumHolder.img_albumOptionMenu.setOnClickListener(v -> {
                if (mOnAlbumClickListener != null) {
                    mOnAlbumClickListener.onClickAlbumOptionMenu(dataSet.get(position), position, albumHolder.img_albumOptionMenu);
                }
            });

            // The background is set on every bind so a recycled row does not keep the highlight of
            // the album it showed before.
            if (!selectedDataSet.contains(dataSet.get(position))) {
                albumHolder.lin_album.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));

            } else {
                albumHolder.lin_album.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
            }

            // Returning true consumes the long press, so the click listener does not also run for
            // the same touch.
            albumHolder.lin_album.setOnLongClickListener(v -> {
                isLongClicked = true;

                // mContext must be a MainActivity here; any other context throws
                // ClassCastException. A long press during the mode adds to its selection.
                if (actionMode == null) {
                    actionMode = ((MainActivity) mContext).startSupportActionMode(callback);
                }
                if (selectedDataSet != null) {

                    if (selectedDataSet.contains(dataSet.get(position))) {
                        selectedDataSet.remove(dataSet.get(position));

                        albumHolder.lin_album.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                    } else {
                        selectedDataSet.add(dataSet.get(position));
                        albumHolder.lin_album.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }
                    // The title counts selected albums, e.g. three selected gives "3 Selected".
                    actionMode.setTitle(selectedDataSet.size() + " Selected");
                }

                return true;
            });
            albumHolder.lin_album.setOnClickListener(v -> {
                // In selection mode a tap toggles the album like a long press, but it never starts
                // a mode.
                if (isLongClicked) {


                    if (selectedDataSet.contains(dataSet.get(position))) {
                        selectedDataSet.remove(dataSet.get(position));

                        albumHolder.lin_album.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));

                        // Emptying the selection ends the mode; the early return skips setting a
                        // title on the mode being finished.
                        if (selectedDataSet.size() == 0) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            isLongClicked = false;
                            return;
                        }
                    } else {
                        selectedDataSet.add(dataSet.get(position));
                        albumHolder.lin_album.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));


                    }
                    actionMode.setTitle(selectedDataSet.size() + " Selected");
                } else {
                    // Outside selection mode a tap opens the album through the listener.
                    if (mOnAlbumClickListener != null) {
                        mOnAlbumClickListener.onClickAlbum(dataSet.get(position), position, albumHolder.img_albumOptionMenu);
                    }
                }
            });

        }
    }

    @Override
    public long getItemId(int position) {
        // Ad slots report -1; album rows report the album id, which keeps row identity across data
        // changes.
        return dataSet.get(position) == null ? -1 : dataSet.get(position).getId();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return dataSet != null ? dataSet.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks an ad slot and 1 an album row; onCreateViewHolder and onBindViewHolder branch on
        // these values.
        return dataSet.get(position) == null ? 0 : 1;
    }

    public void setOnAlbumClickListener(OnAlbumClickListener onAlbumClickListener) {
        this.mOnAlbumClickListener = onAlbumClickListener;
    }


    @Override
    public String getSectionName(int position) {
        String sectionName = null;
        // Ad slots get whatever label MusicUtil gives for null.
        if (dataSet.get(position) == null) return MusicUtil.getSectionName(null);
        // The label follows the saved sort order: title for either album-key order, artist name
        // for "artist_key, album_key", and for "year DESC" the year string returned as is. Any
        // other order leaves sectionName null.
        switch (PreferenceUtil.getInstance(mContext).getAlbumSortOrder()) {
            case "album_key":
            case "album_key DESC":
                sectionName = dataSet.get(position).getTitle();
                break;
            case "artist_key, album_key":
                sectionName = dataSet.get(position).getArtistName();
                break;
            case "year DESC":
                return MusicUtil.getYearString(dataSet.get(position).getYear());
        }
        return MusicUtil.getSectionName(sectionName);
    }

    /**
     * The callback is shared by every action mode. Ending the mode clears the selection and
     * isLongClicked, so taps open albums again.
     */
    public void IntializeOverlayActionModeView() {
        callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.action_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu was not changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The songs of every selected album, in selection order.
                List<Song> songs = new ArrayList<>();
                for (Album album : selectedDataSet) {
                    songs.addAll(album.songs);
                }
                // Every action except share and the check toggle uses the songs gathered above;
                // share gathers its own URIs from the selection.
                switch (item.getItemId()) {
                    case R.id.action_addToQueue:
                        MusicPlayerRemote.enqueue(songs);
                        return true;
                    case R.id.action_addToPlaylist:
                        // mContext must be an AppCompatActivity here to reach its fragment
                        // manager; the dialog gets the gathered songs.
                        AddToPlaylistDialog.create(songs).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                        return true;
                    case R.id.action_share:
                        shareMultiple();
                        return true;
                    case R.id.action_delete:
                        DeleteSongsDialog.create(songs).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "DELETE_SONGS");
                        return true;
                    case R.id.action_playNext:
                        MusicPlayerRemote.playNext(songs);
                        return true;
                    case R.id.action_play:
                        // Opens the gathered songs as the queue with shuffle on.
                        MusicPlayerRemote.openAndShuffleQueue(songs, true);
                        return true;

                    case R.id.action_check:
                        // Switches the icon to match and then selects or unselects every album;
                        // the break leads to the final return true.
                        if (IsSelectall) {

                            IsSelectall = false;
                            item.setIcon(mContext.getResources().getDrawable(R.drawable.ic_check_box_white_24dp));
                            SelectAll();

                        } else {

                            IsSelectall = true;
                            item.setIcon(mContext.getResources().getDrawable(R.drawable.ic_check_box_blank_white_24dp));
                            UnSelectAll();
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }


            @Override
            public void onDestroyActionMode(ActionMode mode) {
                isLongClicked = false;
                UnSelectAll();
                actionMode = null;
            }
        };

    }

    /**
     * Builds one content URI for each song of each selected album, e.g. two albums of 10 and 12
     * songs give 22 streams, and sends them as audio with a subject and text through a system
     * chooser.
     */
    public void shareMultiple() {

        ArrayList<Uri> uris = new ArrayList<>();

        for (Album album : selectedDataSet) {
            for (Song song : album.songs) {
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


    /**
     * Only called from the check action, while actionMode is set; notifyDataSetChanged repaints
     * every highlight.
     */
    private void SelectAll() {
        // Replaces the list with a copy of the whole dataSet, null ad slots left out.
        selectedDataSet = new ArrayList<>();
        selectedDataSet.addAll(dataSet);
        // Removes every null, e.g. 10 entries holding 2 ad slots give 8 selected albums.
        selectedDataSet.removeAll(Collections.singleton(null));
        Log.e(TAG, "SelectAll: " + selectedDataSet.size());

        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();
    }

    private void UnSelectAll() {
        // Removing the list from itself empties it while keeping the same list object.
        selectedDataSet.removeAll(selectedDataSet);
        // Both callers run while actionMode is still set, the check action and onDestroyActionMode
        // before it nulls the field.
        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();
        Log.e(TAG, "UnSelectAll: " + dataSet.size());
    }



    /**
     * Holds the views of fragment_album_layout that onBindViewHolder fills and attaches listeners
     * to.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lin_album;
        RelativeLayout rel_Selected;
        TextView txt_title, txt_text;
        ImageView imgAlum, img_albumOptionMenu;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            lin_album = itemView.findViewById(R.id.lin_album);
            rel_Selected = itemView.findViewById(R.id.rel_Selected);
            imgAlum = itemView.findViewById(R.id.imgAlum);
            txt_title = itemView.findViewById(R.id.txt_title);
            txt_text = itemView.findViewById(R.id.txt_text);
            img_albumOptionMenu = itemView.findViewById(R.id.img_albumOptionMenu);

        }
    }

    /**
     * Callbacks for album rows; each receives the album, its adapter position and the row's
     * option-menu image view.
     */
    public interface OnAlbumClickListener {

        void onClickAlbum(Album album, int position, ImageView imageView);

        void onClickAlbumOptionMenu(Album album, int position, ImageView imageView);

        void onLongClickAlbum(Album album, int position, ImageView imageView);
    }
}
