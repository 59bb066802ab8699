/*
 * Shows a list of artists in which null entries are drawn as native ad slots and all other entries
 * as artist rows with cover art, name, info text and a now-playing indicator. A tap on a row goes
 * to an external listener. After a long press the adapter is in selection mode instead, and taps
 * and long presses add or remove artists in selectedDataSet and update the action mode title. The
 * action mode callback collects the songs of all selected artists and plays, queues, adds to a
 * playlist, deletes or shares them. getSectionName supplies the fast-scroll bubble text.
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
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.adProvider.AdEventListener;
import com.music.player.audiomp3.music.adProvider.AdmobAdManager;
import com.music.player.audiomp3.music.adProvider.AdviewHolder;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.model.Artist;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.MainActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FastScrollRecyclerView.SectionedAdapter {

    private static final String TAG = "ArtistAdapter";

    /**
     * List shared with the caller, where a null element marks an ad slot at that position; view
     * type, item id and section name all check for null before anything else.
     */
    protected List<Artist> dataSet;
    protected int itemLayoutRes;
    protected boolean usePalette = false;
    /**
     * Artists picked in selection mode, matched with contains and remove, so it depends on Artist
     * equality; SelectAll replaces it and UnSelectAll empties it.
     */
    protected List<Artist> selectedDataSet;
    /**
     * True while selection mode is on; a long press sets it, and it is cleared when the action
     * mode is destroyed or the last artist is deselected.
     */
    protected boolean isLongClicked = false;

    Context mContext;
    OnArtistItemListener mOnArtistItemClickListener;
    ActionMode.Callback callback;
    /**
     * Not null only while the contextual bar is shown; set by the first long press and reset to
     * null in onDestroyActionMode.
     */
    ActionMode actionMode;
    /**
     * State of the check menu item: true means the next press selects every artist, false means
     * the next press clears the selection.
     */
    boolean IsSelectall = true;

    public ArtistAdapter(Context context, List<Artist> artists, boolean usePalette) {
        this.mContext = context;
        this.dataSet = artists;
        this.itemLayoutRes = itemLayoutRes;
        this.usePalette = usePalette;
        selectedDataSet = new ArrayList<>();

        // Stable ids come from getItemId and let RecyclerView match views to artists across
        // notifyDataSetChanged.
        setHasStableIds(true);
        // The callback has to exist before any long press passes it to startSupportActionMode.
        IntializeOverlayActionModeView();
    }

    public void IntializeOverlayActionModeView() {
        callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mActionMode, Menu menu) {
                mActionMode.getMenuInflater().inflate(R.menu.action_menu, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                // Songs of every selected artist are joined in selection order, so each action
                // gets one combined list; with nothing selected the list is empty.
                List<Song> songs = new ArrayList<>();
                for (int i = 0; i < selectedDataSet.size(); i++) {
                    songs.addAll(selectedDataSet.get(i).getSongs());
                }
                switch (menuItem.getItemId()) {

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
                    case R.id.action_delete:
                        DeleteSongsDialog.create(songs).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "DELETE_SONGS");
                        return true;
                    case R.id.action_share:
                        shareMultiple();
                        return true;
                    case R.id.action_check:

                        // The icon change and the flag flip happen together, so the icon always
                        // shows what the next press will do.
                        if (IsSelectall) {
                            IsSelectall = false;
                            menuItem.setIcon(mContext.getResources().getDrawable(R.drawable.ic_check_box_white_24dp));
                            SelectAll();
                        } else {
                            IsSelectall = true;
                            menuItem.setIcon(mContext.getResources().getDrawable(R.drawable.ic_check_box_blank_white_24dp));
                            UnSelectAll();
                        }

                        return true;
                }
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                isLongClicked = false;
                // The selection is cleared here before actionMode is set to null, because
                // UnSelectAll calls actionMode.setTitle and all rows must be redrawn unselected.
                UnSelectAll();
                actionMode = null;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                // Returning false tells the framework that the menu was not changed.
                return false;
            }

        };

    }

    /**
     * Builds one content URI for each song of each selected artist and passes them to a chooser as
     * a multi-file audio share, with the app name as subject and a recommendation text as body.
     */
    public void shareMultiple() {
        ArrayList<Uri> uris = new ArrayList();

        for (Artist artist : selectedDataSet) {
            List<Song> artistSongs = new ArrayList<>();
            artistSongs.addAll(artist.getSongs());

            for (Song song : artistSongs) {
                uris.add(MusicUtil.getSongFileUri(song.id));
            }
        }

        String shareHeading = "Let me recommend you this application";
        String shareContent = "\n" + shareHeading + "\n\n";
        shareContent = shareContent + "https://play.google.com/store/apps/details?id=" + "com.music.player.audiomp3.music" + "\n\n";
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, shareContent);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        mContext.startActivity(Intent.createChooser(intent, "Share"));

    }

    private void SelectAll() {
        // Swaps in a fresh list holding every artist of dataSet (no ad slots), so later changes to
        // the selection do not touch dataSet.
        selectedDataSet = new ArrayList<>();
        selectedDataSet.addAll(dataSet);
        // Strips the ad slots, so the count covers artists only: ten entries with two ads give "8
        // Selected".
        selectedDataSet.removeAll(Collections.singleton(null));
        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();

    }

    private void UnSelectAll() {

        // Removing the list from itself empties it in place, so the same list object stays in use.
        selectedDataSet.removeAll(selectedDataSet);
        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // View type 0 comes from getItemViewType for null entries and gets the native ad layout;
        // every other type gets an artist row.
        if (viewType == 0) {
            View adView = LayoutInflater.from(mContext).inflate(R.layout.layout_native_ad, parent, false);
            viewHolder = new AdviewHolder(adView);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_artist_layout, parent, false);
            viewHolder = new ArtistViewHolder(view);
        }

        return viewHolder;
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder {

        ImageView imgArtist, img_artistOptionMenu, img_playSongIndicator;
        TextView txt_title, txt_albumCount;
        LinearLayout lin_artistItem;
        CardView card_artist;

        public ArtistViewHolder(View itemView) {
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

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 0) {
            final AdviewHolder adHolder = (AdviewHolder) holder;
            // The ad container starts hidden and becomes visible only in onAdLoaded. A close or a
            // load error hides it again, so a failed ad leaves no gap; the margins are in pixels.
            adHolder.relativeLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            params.setMargins(10, 10, 10, 10);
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

            final ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
            // The placeholder fills the view while the cover image loads, so a recycled row never
            // shows the previous artist's picture.
            Glide.with(mContext)
                    .load(MusicUtil.getMediaStoreAlbumCoverUri(dataSet.get(position).getId()))
                    .placeholder(mContext.getResources().getDrawable(R.drawable.album_placeholder))
                    .into(artistViewHolder.imgArtist);

            artistViewHolder.txt_title.setText(dataSet.get(position).getName());
            artistViewHolder.txt_albumCount.setText(MusicUtil.getArtistInfoString(mContext, dataSet.get(position)));

            // The lambdas keep the position from bind time and read dataSet at that index when
            // they run.
            artistViewHolder.img_artistOptionMenu.setOnClickListener(view -> {
                if (mOnArtistItemClickListener != null) {
                    mOnArtistItemClickListener.onClickArtistOptionMenu(dataSet.get(position), position, artistViewHolder.img_artistOptionMenu);
                }
            });

            // Outside selection mode a tap is passed to the listener. In selection mode it adds or
            // removes this artist and changes the row background to match.
            artistViewHolder.lin_artistItem.setOnClickListener(view -> {

                if (isLongClicked) {
                    if (selectedDataSet.contains(dataSet.get(position))) {
                        selectedDataSet.remove(dataSet.get(position));
                        artistViewHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));

                        // Deselecting the last artist ends selection mode; the early return skips
                        // the title update on the action mode that is being finished.
                        if (selectedDataSet.size() == 0) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            isLongClicked = false;
                            return;
                        }
                    } else {
                        selectedDataSet.add(dataSet.get(position));
                        artistViewHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }

                    actionMode.setTitle(selectedDataSet.size() + " Selected");
                } else {
                    if (mOnArtistItemClickListener != null) {
                        mOnArtistItemClickListener.onClickArtistItem(dataSet.get(position), position);
                    }
                }

            });

            // The indicator is visible when the current song's artist id equals this artist's id.
            // Both branches set visibility because a recycled holder keeps its last state.
            if (MusicPlayerRemote.getCurrentSong().artistId == dataSet.get(position).getId()) {
                artistViewHolder.img_playSongIndicator.setVisibility(View.VISIBLE);
            } else {
                artistViewHolder.img_playSongIndicator.setVisibility(View.GONE);
            }

            // The background is set in both cases, so a recycled row does not keep another
            // artist's highlight.
            if (!selectedDataSet.contains(dataSet.get(position))) {
                artistViewHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
            } else {
                artistViewHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
            }

            artistViewHolder.lin_artistItem.setOnLongClickListener(view -> {

                isLongClicked = true;
                // The first long press starts the action mode through the activity. The context
                // must therefore be a MainActivity. The pressed item is then toggled like a normal
                // click in selection mode.
                if (actionMode == null) {
                    actionMode = ((MainActivity) mContext).startSupportActionMode(callback);
                }

                //to select group of items
                if (selectedDataSet != null) {
                    if (selectedDataSet.contains(dataSet.get(position))) {
                        selectedDataSet.remove(dataSet.get(position));
                        artistViewHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));

                    } else {
                        selectedDataSet.add(dataSet.get(position));
                        artistViewHolder.lin_artistItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }

                    actionMode.setTitle(selectedDataSet.size() + " Selected");
                }

                // Returning true consumes the long press, so the click listener does not also
                // toggle the same row.
                return true;
            });
        }

    }

    @Override
    public long getItemId(int position) {
        final Artist artist = dataSet.get(position);
        return artist == null ? -1 : artist.getId();
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
        if (dataSet != null) {
            return dataSet.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks an ad slot and 1 marks an artist row; onCreateViewHolder and onBindViewHolder
        // branch on these two values.
        final Artist artist = dataSet.get(position);
        return artist == null ? 0 : 1;
    }

    /**
     * Without a listener, taps outside selection mode and presses on the option icon do nothing.
     */
    public void setOnArtistOptionClickListener(OnArtistItemListener listener) {
        mOnArtistItemClickListener = listener;
    }

    public interface OnArtistItemListener {
        void onClickArtistItem(Artist artist, int position);

        void onClickArtistOptionMenu(Artist artist, int position, ImageView img_optionAlbum);

        void onLongClickArtistOptionMenu(Artist artist, int position, ImageView img_optionAlbum);
    }

    /**
     * Ad slots, and any sort order other than "artist_key" or "artist_key DESC", pass null to
     * MusicUtil.getSectionName. Under "artist_key" the artist's full name is passed, and MusicUtil
     * decides what label to show.
     */
    @Override
    public String getSectionName(int position) {
        String sectionName = null;
        if (dataSet.get(position) == null) return MusicUtil.getSectionName(null);
        switch (PreferenceUtil.getInstance(mContext).getArtistSortOrder()) {
            case "artist_key":
            case "artist_key DESC":
                sectionName = dataSet.get(position).getName();
                break;

        }
        return MusicUtil.getSectionName(sectionName);
    }
}
