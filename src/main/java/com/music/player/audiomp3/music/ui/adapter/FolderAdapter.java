/*
 * Lists folders in a RecyclerView, with null entries in folderList shown as native ad rows. A
 * folder whose path is a directory shows a tinted folder icon, its name and its song count; any
 * other path shows a music placeholder and the title and artist of the song that FileUtil.getIndex
 * finds for that path. Taps, long presses and the option icon are all passed to a
 * FolderItemListener by position, and the option icon also passes the songs that entry stands for.
 * setFolderList and notifyedNewDataSet replace the list as a whole, and each rebinds every row.
 */
package com.music.player.audiomp3.music.ui.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.adProvider.AdEventListener;
import com.music.player.audiomp3.music.adProvider.AdmobAdManager;
import com.music.player.audiomp3.music.adProvider.AdviewHolder;
import com.music.player.audiomp3.music.model.Folder;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.ColorUtil;
import com.music.player.audiomp3.music.utils.FileUtil;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.PreferenceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private boolean isGrid;
    private FolderItemListener itemClickListener;
    private List<Folder> folderList;
    /**
     * Overwritten by each non-directory row while binding, so it holds the songs of the last such
     * row bound.
     */
    private List<Song> songList = new ArrayList<>();


    public FolderAdapter(Context context, boolean asGrid) {
        mContext = context;
        isGrid = asGrid;
    }

    public void setFolderList(List<Folder> folderList) {
        // The list is kept as given, not copied, and every row is rebound.
        this.folderList = folderList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 0, for null entries, gets the native ad layout; other rows get the folder item
        // layout.
        if (viewType == 0) {
            // add for native Ad
            View viewAd = LayoutInflater.from(mContext).inflate(R.layout.layout_native_ad, parent, false);
            viewHolder = new AdviewHolder(viewAd);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_folder_list, parent, false);
            viewHolder = new ListItemViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        if (getItemViewType(pos) == 0) {
            AdviewHolder iteAdviewHolder = (AdviewHolder) holder;
            // add for native Ad
            iteAdviewHolder.relativeLayout.setVisibility(View.GONE);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            params.setMargins(15, 15, 15, 15);
            iteAdviewHolder.relativeLayout.setLayoutParams(params);

            AdmobAdManager.getInstance(mContext).LoadNativeAd(mContext, iteAdviewHolder.relativeLayout, false, new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    iteAdviewHolder.relativeLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClosed() {
                    iteAdviewHolder.relativeLayout.setVisibility(View.GONE);
                }

                @Override
                public void onLoadError(String errorMessage) {
                    iteAdviewHolder.relativeLayout.setVisibility(View.GONE);
                }
            });

        } else {

            final Folder folder = folderList.get(pos);
            final ListItemViewHolder listItemViewHolder = (ListItemViewHolder) holder;

            // Each bind checks on disk whether the path is a directory, and the result picks
            // between the folder layout and the single-file layout.
            File file = new File(folder.getFolderPath());

            if (file.isDirectory()) {
                // Disk caching is turned off for this local drawable; the tint below follows the
                // theme's iconsColor attribute.
                Glide.with(mContext).load(R.drawable.ic_folder_open_white).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.ic_folder_open_white).into(listItemViewHolder.ivSongAlbum);

                listItemViewHolder.ivSongAlbum.setColorFilter(ColorUtil.resolveThemeColor(mContext, R.attr.iconsColor));

                // An empty folder hides the second text line; otherwise the line reads, for
                // example, 12 files for a count of 12.
                if (folder.getSongCount() == 0) {
                    listItemViewHolder.tvArtistsName.setVisibility(View.GONE);
                } else {
                    listItemViewHolder.tvArtistsName.setText(folder.getSongCount() + " files");
                }

                listItemViewHolder.tvSongTitle.setText(folder.getFolderName());

            } else {

                songList = folder.getSongList();

                Glide.with(mContext).load(R.drawable.music_placeholder).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.music_placeholder).into(listItemViewHolder.ivSongAlbum);

                int index;

                // FileUtil.getIndex is asked for a match only when the folder holds at least one
                // song; an index of -1 means no song matched.
                if (songList != null && !(songList.size() == 0) && songList.size() > 0) {

                    index = FileUtil.getIndex(folder.getFolderPath(), songList);
                    if (index > -1) {
                        Song song = songList.get(index);
                        listItemViewHolder.tvSongTitle.setText(song.title);
                        listItemViewHolder.tvArtistsName.setText(song.artistName);
                    }
                }
            }

            listItemViewHolder.ivMore.setOnClickListener(view -> {

                List<Song> songs = new ArrayList<>();

                // With no stored song list, the option menu gets one song looked up by the folder
                // path under the saved sort order; otherwise it gets every stored song.
                if (folder.getStoreSongList() == null) {
                    songs.add(MusicUtil.getSongData(PreferenceUtil.getInstance(mContext).getSongSortOrder(), mContext,
                            folder.getFolderPath()));
                } else {
                    songs.addAll(folder.getStoreSongList());
                }
                itemClickListener.onItemOptionMenuClicked(pos, songs, listItemViewHolder.ivMore);
            });

            // The check overlay follows the folder's own selected flag; selection state lives in
            // the Folder objects, not in this adapter.
            if (folder.isSelected()) {
                listItemViewHolder.relCheck.setVisibility(View.VISIBLE);
            } else {
                listItemViewHolder.relCheck.setVisibility(View.GONE);
            }

            listItemViewHolder.itemView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    // The album image is passed with its transition name as a shared-element pair,
                    // so the opened screen can animate from it.
                    @SuppressWarnings("unchecked") final Pair<View, String>[] albumPairs = new Pair[]{
                            Pair.create(listItemViewHolder.ivSongAlbum, mContext.getResources().getString(R.string.transition_album_art))
                    };
                    itemClickListener.onItemClicked(pos, albumPairs);
                }
            });

            listItemViewHolder.itemView.setOnLongClickListener(view -> {
                if (itemClickListener != null) {
                    // Returns true only when a listener took the long press.
                    itemClickListener.onItemLongClicked(pos);
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public int getItemCount() {
        return folderList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // 0 marks a null folder entry as an ad slot; 1 marks a folder row.
        return folderList.get(position) == null ? 0 : 1;     // for native Ad
    }

    public void setFolderItemListener(FolderItemListener clickListener) {
        itemClickListener = clickListener;
    }

    public class ListItemViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout relRoot, relCheck;
        AppCompatImageView ivSongAlbum, ivMore;
        AppCompatTextView tvSongTitle, tvArtistsName;

        public ListItemViewHolder(View itemView) {
            super(itemView);

            relRoot = itemView.findViewById(R.id.relRoot);
            relCheck = itemView.findViewById(R.id.relCheck);
            ivSongAlbum = itemView.findViewById(R.id.ivSongAlbum);
            ivMore = itemView.findViewById(R.id.ivMore);
            tvSongTitle = itemView.findViewById(R.id.tvSongTitle);
            tvArtistsName = itemView.findViewById(R.id.tvArtistsName);
        }
    }

    /**
     * Works like setFolderList: the new list replaces the old one and every row rebinds.
     */
    public void notifyedNewDataSet(List<Folder> newFolderList) {
        folderList = newFolderList;
        notifyDataSetChanged();
    }

    /**
     * Callbacks receive the adapter position captured when the row was bound.
     */
    public interface FolderItemListener {

        void onItemClicked(final int position, final Pair<View, String>[] albumPairs);

        void onItemOptionMenuClicked(final int position, final List<Song> songs, final AppCompatImageView ivMore);

        void onItemLongClicked(final int position);
    }
}
