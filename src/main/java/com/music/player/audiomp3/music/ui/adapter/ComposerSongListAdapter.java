/*
 * Lists a composer's songs in a RecyclerView, where null entries in the song list become native ad
 * rows and every other entry is a song row with art, title, artist and duration. A tap plays the
 * list from that row, and a long press starts a contextual action mode whose callback works on
 * selectedDataSet, the songs picked so far. The row click handlers and the callback share
 * isLongClicked, actionMode and selectedDataSet: a long press sets them up, and ending the mode
 * clears them. The option icon on each row is passed to an OnComposerSongItemListener if one is
 * set.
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
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComposerSongListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Rows in display order; a null entry marks a native ad slot and decides the view type, item
     * id and section name of that position.
     */
    List<Song> mDataSet = new ArrayList<>();
    Context mContext;
    /**
     * True while the next press of the check action should select every song; each press flips it
     * and swaps the icon.
     */
    boolean IsSelectall = true;
    /**
     * isLongClicked is true while selection mode is active, so a tap toggles a row instead of
     * playing; showSectionName set to false makes getSectionName return an empty string for the
     * fast scroller.
     */
    protected boolean showSectionName = true, isLongClicked = false;
    /**
     * Non-null only from the first long press until onDestroyActionMode; its title shows the
     * selection count.
     */
    ActionMode actionMode;
    ActionMode.Callback callback;
    /**
     * Songs picked in the action mode; every bind checks a row's song against it to choose the
     * selected or plain background.
     */
    protected List<Song> selectedDataSet;

    public ComposerSongListAdapter(Context context, List<Song> dataSet) {
        this.mContext = context;
        this.mDataSet = dataSet;
        selectedDataSet = new ArrayList<>();
        // Stable ids come from getItemId, which uses each song's id.
        setHasStableIds(true);
        // The callback is built once here and reused each time a long press starts a new action
        // mode.
        IntializeOverlayActionModeView();
    }

    public void IntializeOverlayActionModeView() {
        callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater itemInflater = mode.getMenuInflater();
                itemInflater.inflate(R.menu.action_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the action mode the menu was not changed after creation.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem menuItem) {
                // Actions get a copy of the selection, so clearing selectedDataSet in place when
                // the mode ends does not change the list they were given.
                List<Song> songs = new ArrayList<>();
                songs.addAll(selectedDataSet);
                switch (menuItem.getItemId()) {
                    case R.id.action_share:
                        shareMultiple();
                        return true;
                    case R.id.action_check:
                        // Example: the first press, with IsSelectall true, selects every song and
                        // shows the checked box; the second press clears the selection and
                        // restores the blank box.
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
                        // Both dialogs need the context to be an AppCompatActivity to reach its
                        // fragment manager.
                        AddToPlaylistDialog.create(songs).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "ADD_PLAYLIST");
                        return true;
                    case R.id.action_delete:
                        DeleteSongsDialog.create(songs).show(((AppCompatActivity) mContext).getSupportFragmentManager(), "DELETE_SONGS");
                        return true;
                }
                // Returning false reports the menu item as not handled.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Ending the mode in any way restores tap-to-play, clears the selection and its
                // highlights, and drops the mode so the next long press starts a new one;
                // UnSelectAll runs before actionMode is nulled because it sets the mode's title.
                isLongClicked = false;
                UnSelectAll();
                actionMode = null;
            }
        };
    }

    public void shareMultiple() {
        ArrayList<Uri> filesToSend = new ArrayList<Uri>();
        for (Song song : selectedDataSet) {

            filesToSend.add(MusicUtil.getSongFileUri(song.id));
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("audio/*");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.app_name));
        String appname = "\nLet me recommend you this application\n\n";
        String appurl = "https://play.google.com/store/apps/details?id=" +
                "com.music.player.audiomp3.music" + "\n\n";
        emailIntent.putExtra(Intent.EXTRA_TEXT, appname + appurl);
        emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToSend);

        mContext.startActivity(Intent.createChooser(emailIntent, "Share"));
    }

    /**
     * Builds a new list rather than filling the old one, so song lists handed out earlier keep
     * their contents; ad slots are left out. Only call this while actionMode is set.
     */
    private void SelectAll() {
        selectedDataSet = new ArrayList<>();
        selectedDataSet.addAll(mDataSet);
        // Removing a singleton of null strips every null entry, not just the first one.
        selectedDataSet.removeAll(Collections.singleton(null));
        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();
    }

    private void UnSelectAll() {
        // Removing the list from itself empties it in place while keeping the same list object;
        // the title then reads 0 Selected and every row rebinds with the plain background.
        selectedDataSet.removeAll(selectedDataSet);
        actionMode.setTitle(selectedDataSet.size() + " Selected");
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Type 0 comes from getItemViewType for null entries and gets the native ad layout; every
        // other row gets the song layout.
        if (viewType == 0) {
            // add for native Ad
            View viewAd = LayoutInflater.from(mContext).inflate(R.layout.layout_native_ad, parent, false);
            viewHolder = new AdviewHolder(viewAd);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_songs_layout, parent, false);
            viewHolder = new ComposerSongListViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            AdviewHolder iteAdviewHolder = (AdviewHolder) holder;
            // add for native Ad
            iteAdviewHolder.relativeLayout.setVisibility(View.GONE);
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            params.setMargins(10, 10, 10, 10);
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
            ComposerSongListViewHolder viewHolder = (ComposerSongListViewHolder) holder;
            final Song songModel = mDataSet.get(position);
            // Art is loaded through Glide with palette generation, but onColorReady ignores the
            // color, so only the image is shown.
            SongGlideRequest.Builder.from(Glide.with(mContext), songModel)
                    .checkIgnoreMediaStore(mContext).generatePalette(mContext).build()
                    .into(new MusicColoredTarget(viewHolder.imgAlum) {
                        @Override
                        public void onColorReady(int color) {
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            super.onLoadCleared(placeholder);
                        }
                    });
            viewHolder.txt_title.setText(songModel.title);
            viewHolder.txt_albumCount.setText(songModel.artistName);
            viewHolder.txt_songDuration.setText(MusicUtil.getReadableDurationString(songModel.duration));

            // songModel and position are captured at bind time, so the handler acts on the song
            // this holder was last bound to.
            viewHolder.lin_albumSongItem.setOnClickListener(view -> {
                if (isLongClicked) {
                    if (selectedDataSet.contains(songModel)) {
                        selectedDataSet.remove(songModel);
                        viewHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                        // Deselecting the last song by tap finishes the mode, which through
                        // onDestroyActionMode clears the selection and nulls actionMode; the early
                        // return skips the title update on the finished mode.
                        if (selectedDataSet.size() == 0) {
                            if (actionMode != null) {
                                actionMode.finish();
                            }
                            isLongClicked = false;
                            return;
                        }
                    } else {
                        selectedDataSet.add(songModel);
                        viewHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }
                    actionMode.setTitle(selectedDataSet.size() + " Selected");
                } else {
                    // Outside selection mode, a tap plays the whole mDataSet starting at this
                    // row's position.
                    MusicPlayerRemote.openQueue(mDataSet, position, true);
                    Util.updatePlaySongIndicatorBroadcast(mContext);
                }
            });

            // The playing indicator shows only on the row whose song id matches the current song's
            // id; a rebind, such as after notifyDataSetChanged, refreshes it.
            if (MusicPlayerRemote.getCurrentSong().id == mDataSet.get(position).id) {
                viewHolder.img_playSongIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_playSongIndicator.setVisibility(View.GONE);
            }

            // Backgrounds are set on every bind because holders are recycled and may still carry
            // another row's highlight.
            if (selectedDataSet.contains(songModel)) {
                viewHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
            } else {
                viewHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
            }


            // The first long press starts an action mode, and each toggles this row. Unlike a tap,
            // emptying the selection here does not finish the mode.
            viewHolder.lin_albumSongItem.setOnLongClickListener(view -> {
                isLongClicked = true;
                if (actionMode == null) {
                    // The context must be a MainActivity; the returned mode is kept so later long
                    // presses and taps reuse it.
                    actionMode = ((MainActivity) mContext).startSupportActionMode(callback);
                }
                if (selectedDataSet != null) {
                    if (selectedDataSet.contains(songModel)) {
                        selectedDataSet.remove(songModel);
                        viewHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.remove_selection_layout));
                    } else {
                        selectedDataSet.add(songModel);
                        viewHolder.lin_albumSongItem.setBackground(mContext.getResources().getDrawable(R.drawable.selected_layout));
                    }
                    actionMode.setTitle(selectedDataSet.size() + " Selected");
                }
                return true;
            });

            viewHolder.img_songOptionMenu.setOnClickListener(view -> {
                // Taps on the option icon do nothing if no listener was set.
                if (onComposerSongItemListener != null) {
                    onComposerSongItemListener.onSongOptionMenuClick(view, songModel);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        // Ad slots report -1; song rows use the song id, matching the stable ids turned on in the
        // constructor.
        return mDataSet.get(position) == null ? -1L : mDataSet.get(position).id;
    }

    /**
     * Picks the fast-scroll bubble text from the field matching the saved song sort order: title
     * for either title order, album name, artist name, or the year string for year DESC. Any other
     * order passes null to MusicUtil.getSectionName, as do ad slots. Example: under album_key, a
     * row shows MusicUtil.getSectionName of its album name.
     */
    @Override
    public String getSectionName(int position) {
        if (!showSectionName) {
            return "";
        }
        String sectionName = null;
        if (mDataSet.get(position) == null) return MusicUtil.getSectionName(null);
        String songSortOrder = PreferenceUtil.getInstance(mContext).getSongSortOrder();
        switch (songSortOrder) {
            case "title_key":
            case "title_key DESC":
                sectionName = mDataSet.get(position).title;
                break;
            case "album_key":
                sectionName = mDataSet.get(position).albumName;
                break;
            case "artist_key":
                sectionName = mDataSet.get(position).artistName;
                break;
            case "year DESC":
                return MusicUtil.getYearString(mDataSet.get(position).year);
        }
        return MusicUtil.getSectionName(sectionName);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDataSet != null ? mDataSet.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 0 marks a null entry as a native ad slot and 1 marks a song row; onCreateViewHolder and
        // onBindViewHolder branch on these values.
        return mDataSet.get(position) == null ? 0 : 1;     // for native Ad
    }


    /**
     * Looks up the row's views once, so binding only sets their content.
     */
    public class ComposerSongListViewHolder extends RecyclerView.ViewHolder {
        ImageView imgAlum, img_songOptionMenu,img_playSongIndicator;
        TextView txt_title, txt_albumCount, txt_songDuration;
        LinearLayout lin_albumSongItem;

        public ComposerSongListViewHolder(View itemView) {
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
     * Set from outside and may stay null.
     */
    OnComposerSongItemListener onComposerSongItemListener;

    public void setOnComposerSongItemListener(OnComposerSongItemListener onComposerSongItemListener) {
        this.onComposerSongItemListener = onComposerSongItemListener;
    }

    public interface OnComposerSongItemListener {
        void onSongOptionMenuClick(View view, Song songModel);
    }
    // removes a song and refreshes the list
    public void updateData(Song model) {
        // Removal matches by Song.equals and drops only the first match; the full refresh then
        // rebinds every row.
        mDataSet.remove(model);
        notifyDataSetChanged();
    }
}
