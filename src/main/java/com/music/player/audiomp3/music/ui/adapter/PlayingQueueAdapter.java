/*
 * Shows the music player's playing queue as a reorderable list in which null entries become native
 * ad slots and every other entry is a song row with its own popup menu. Each song row is dimmed or
 * highlighted against the current index and the player's current song, and a tap or menu choice is
 * sent to MusicPlayerRemote. A drag reorders the queue through MusicPlayerRemote and then rebinds
 * every row. A menu entry opens a preview bottom sheet that plays the song. While the sheet is
 * open, the progress helper refreshes the seek bar and time labels that the sheet assigned to
 * shared fields.
 */
package com.music.player.audiomp3.music.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemState;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.adProvider.AdEventListener;
import com.music.player.audiomp3.music.adProvider.AdmobAdManager;
import com.music.player.audiomp3.music.adProvider.AdviewHolder;
import com.music.player.audiomp3.music.cutter.CutterActivity;
import com.music.player.audiomp3.music.dialogs.AddToPlaylistDialog;
import com.music.player.audiomp3.music.dialogs.DeleteSongsDialog;
import com.music.player.audiomp3.music.dialogs.SongDetailDialog;
import com.music.player.audiomp3.music.glide.MusicColoredTarget;
import com.music.player.audiomp3.music.glide.SongGlideRequest;
import com.music.player.audiomp3.music.interfaces.CabHolder;
import com.music.player.audiomp3.music.interfaces.PaletteColorHolder;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.activities.SongTagEditorActivity;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.MusicProgressViewUpdateHelper;
import com.music.player.audiomp3.music.utils.MusicUtil;
import com.music.player.audiomp3.music.utils.RingtoneManager;
import com.music.player.audiomp3.music.utils.SimpleOnSeekbarChangeListener;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.utils.ViewUtil;

import java.util.List;

import org.michaelbel.bottomsheet.BottomSheet;

public class PlayingQueueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DraggableItemAdapter<PlayingQueueAdapter.ViewHolder>, MusicProgressViewUpdateHelper.Callback {

    private static final String TAG = "PlayingQueueAdapter";
    /**
     * The preview's time labels and seek bar stay null until showPreview assigns them, and
     * onUpdateProgressViews writes to them.
     */
    TextView startDurationTxt;
    TextView endDurationTxt;
    List<Song> dataSet;
    int itemLayoutRes;
    boolean usePalette;
    CabHolder cabHolder;
    SeekBar progressSeek;
    /**
     * Index of the playing song in dataSet: rows at or before it are dimmed, and each row's number
     * is its offset from it.
     */
    private int current;
    /**
     * HISTORY is the view type for null dataSet entries (ad slots) and CURRENT is the view type
     * for songs.
     */
    private static final int HISTORY = 0;
    private static final int CURRENT = 1;
    private static final int UP_NEXT = 2;
    AppCompatActivity activity;
    private MusicProgressViewUpdateHelper progressViewUpdateHelper;

    public PlayingQueueAdapter(AppCompatActivity activity, List<Song> dataSet, int current, int itemLayoutRes, boolean usePalette, CabHolder cabHolder) {
        this.activity = activity;
        this.dataSet = dataSet;
        this.current = current;
        this.itemLayoutRes = itemLayoutRes;
        this.usePalette = usePalette;
        this.cabHolder = cabHolder;

        // The helper calls back into onUpdateProgressViews with progress and duration, but only
        // between the start and stop calls made by the preview sheet.
        this.progressViewUpdateHelper = new MusicProgressViewUpdateHelper(this);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The view type comes from getItemViewType, so a HISTORY holder is always an AdviewHolder
        // and any other type is a song ViewHolder, as the casts in onBindViewHolder expect.
        if (viewType == HISTORY) {
            View adView = LayoutInflater.from(activity).inflate(R.layout.layout_native_ad, parent, false);
            viewHolder = new AdviewHolder(adView);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_playing_queue_list, parent, false);
            viewHolder = new ViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == HISTORY) {
            final AdviewHolder adHolder = (AdviewHolder) holder;

            // The ad container stays hidden until the native ad has loaded, so an empty or failed
            // slot takes no visible space.
            adHolder.relativeLayout.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            // The margins are raw pixels, not dp, so their size on screen depends on the display
            // density.
            layoutParams.setMargins(15, 15, 15, 15);
            adHolder.relativeLayout.setLayoutParams(layoutParams);


            AdmobAdManager.getInstance(activity).LoadNativeAd(activity, adHolder.relativeLayout, false, new AdEventListener() {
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
            final ViewHolder viewHolder = (ViewHolder) holder;

            // Loads the song's artwork into the row image. The color callback is left empty, so no
            // palette color is applied to the row.
            SongGlideRequest.Builder.from(Glide.with(activity), dataSet.get(position)).checkIgnoreMediaStore(activity).generatePalette(activity).build().into(new MusicColoredTarget(viewHolder.image) {
                @Override
                public void onLoadCleared(Drawable placeholder) {
                    super.onLoadCleared(placeholder);


                }

                @Override
                public void onColorReady(int color) {
                }
            });

            if (viewHolder.title != null) {
                viewHolder.title.setText(String.valueOf(dataSet.get(position).title));
            }
            if (viewHolder.text != null) {
                viewHolder.text.setText(MusicUtil.getSongInfoString(dataSet.get(position)));
            }
            if (viewHolder.image_text != null) {
                // The row number is relative to the current song. With current 3, row 5 shows "2",
                // row 3 shows "0" and row 1 shows "-2".
                viewHolder.image_text.setText(String.valueOf(position - current));
            }
            // Rows at or before the current index (the song already played and the playing song
            // itself) are drawn at half opacity.
            if (current >= position) {
                setAlpha(viewHolder, 0.5f);
            } else {
                setAlpha(viewHolder, 1f);
            }

            // The click listener keeps the position it was bound with. It stays correct only
            // because every queue change made here ends in notifyDataSetChanged, which rebinds
            // each row.
            viewHolder.itemView.setOnClickListener(view -> {
                MusicPlayerRemote.playSongAt(position);
                Util.updatePlaySongIndicatorBroadcast(activity);
            });

            // The indicator is matched by song id, not by position, so every row holding the same
            // song as the current one shows it.
            if (MusicPlayerRemote.getCurrentSong().id == dataSet.get(position).id) {
                viewHolder.img_playSongIndicator.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_playSongIndicator.setVisibility(View.GONE);
            }

            viewHolder.ivMore.setOnClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(activity, viewHolder.ivMore);
                popupMenu.inflate(R.menu.menu_playing_queue_more_option);
                popupMenu.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.action_add_to_playlist:
                            AddToPlaylistDialog.create(dataSet.get(position)).show(activity.getSupportFragmentManager(), "ADD_PLAYLIST");
                            return true;
                        case R.id.action_add_to_queue:
                            MusicPlayerRemote.enqueue(dataSet.get(position));
                            return true;
                        case R.id.action_cut:
                            cutSong(dataSet.get(position), position);
                            return true;
                        case R.id.action_delete:
                            DeleteSongsDialog
                                    .create(dataSet.get(position))
                                    .show(activity.getSupportFragmentManager(), "DELETE_SONGS");
                            return true;
                        case R.id.action_details:
                            SongDetailDialog
                                    .create(dataSet.get(position))
                                    .show(activity.getSupportFragmentManager(), "SONG_DETAILS");
                            return true;
                        case R.id.action_play:
                            // Replaces the player's queue with this adapter's list and starts
                            // playing at this row.
                            MusicPlayerRemote.openQueue(dataSet, position, true);
                            return true;
                        case R.id.action_play_next:
                            MusicPlayerRemote.playNext(dataSet.get(position));
                            return true;
                        case R.id.action_preview:
                            showPreview(dataSet.get(position), position);
                            return true;
                        case R.id.action_remove_from_queue:
                            // Removes the song from the player's queue, then rebinds every row so
                            // that the captured positions and row numbers move up.
                            MusicPlayerRemote.removeFromQueue(position);
                            notifyDataSetChanged();
                            return true;
                        case R.id.action_search:
                            // Search does nothing here, and this case falls through to the return
                            // true after the switch, so the click still counts as handled.
                            break;
                        case R.id.action_set_as_ringtone:
                            // When RingtoneManager reports that a dialog is needed, it only shows
                            // that dialog and sets no ringtone.
                            if (RingtoneManager.requiresDialog(activity)) {
                                RingtoneManager.showDialog(activity);
                            } else {
                                new RingtoneManager().setRingtone(activity, dataSet.get(position).id);
                            }
                            break;
                        case R.id.action_share:
                            activity.startActivity(Intent.createChooser(MusicUtil.createShareSongFileIntent(dataSet.get(position), activity), null));
                            return true;
                        case R.id.action_tag_editor:
                            Intent intent = new Intent(activity, SongTagEditorActivity.class);
                            intent.putExtra("extra_id", dataSet.get(position).id);
                            // The palette color is sent only when the hosting activity can supply
                            // one, so the tag editor must cope with the extra being absent.
                            if (activity instanceof PaletteColorHolder) {
                                intent.putExtra("extra_palette",((PaletteColorHolder)activity).getPaletteColor());
                            }
                            activity.startActivity(intent);
                            return true;
                        default:
                            return false;
                    }
                    return true;
                });
                popupMenu.show();
            });

        }
    }

    /**
     * Sends the whole Song to the cutter screen as a Gson JSON string under the "song" key. The
     * position argument is not read.
     */
    private void cutSong(Song song, int position) {
        Intent intent = new Intent(activity, CutterActivity.class);
        intent.putExtra("song", new Gson().toJson(song));
        activity.startActivity(intent);
    }

    /**
     * Builds the preview bottom sheet and stores its seek bar and time labels in the adapter
     * fields, which the progress helper's updates then write to. Only the last sheet opened is
     * tracked, because each call overwrites those fields.
     */
    private void showPreview(Song song, int position) {
        BottomSheet.Builder builder = new BottomSheet.Builder(activity);
        View view = View.inflate(activity, R.layout.preview_layout, null);
        ImageView image = view.findViewById(R.id.image);
        TextView txt_title = view.findViewById(R.id.txt_title);
        TextView txt_text = view.findViewById(R.id.txt_text);
        ImageView img_play = view.findViewById(R.id.img_play);
        startDurationTxt = view.findViewById(R.id.txt_startDuration);
        endDurationTxt = view.findViewById(R.id.txt_endDuration);
        progressSeek = view.findViewById(R.id.seek);

        builder.setView(view)
                .setOnShowListener(dialog -> {
                    // Playback starts at the queue position, not from the Song argument, so this
                    // relies on dataSet matching the player's queue order. Progress polling begins
                    // only once the sheet is shown, after the fields above have been assigned.
                    MusicPlayerRemote.playSongAt(position);
                    progressViewUpdateHelper.start();
                }).setOnDismissListener(dialog -> {
            // Closing the sheet pauses playback and stops the helper, so later progress callbacks
            // cannot reach views that are gone.
            MusicPlayerRemote.pauseSong();
            progressViewUpdateHelper.stop();
        })
                .show();

        SongGlideRequest.Builder.from(Glide.with(activity), song).checkIgnoreMediaStore(activity).generatePalette(activity).build().into(new MusicColoredTarget(image) {
            @Override
            public void onLoadCleared(Drawable placeholder) {
                super.onLoadCleared(placeholder);


            }

            @Override
            public void onColorReady(int color) {
            }
        });

        txt_title.setText(String.valueOf(song.title));
        txt_text.setText(MusicUtil.getSongInfoString(song));
        // Shows the stored song duration until the first progress update replaces it with the
        // player's own duration.
        endDurationTxt.setText(MusicUtil.getReadableDurationString(song.duration));

        progressSeek.setOnSeekBarChangeListener(new SimpleOnSeekbarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Changes made in code by onUpdateProgressViews carry
                // fromUser false, so they do not feed back into seekTo.
                if (fromUser) {
                    MusicPlayerRemote.seekTo(progress);
                    // Repaints at once with the player's reported position instead of waiting for
                    // the helper's next tick.
                    PlayingQueueAdapter.this.onUpdateProgressViews(MusicPlayerRemote.getSongProgressMillis(), MusicPlayerRemote.getSongDurationMillis());
                }
            }
        });

    }

    /**
     * Sets the seek bar's maximum before its progress so that progress is not clamped to an old,
     * shorter maximum. It must not run before showPreview has assigned the fields.
     */
    @Override
    public void onUpdateProgressViews(int progress, int total) {
        progressSeek.setMax(total);
        progressSeek.setProgress(progress);
        endDurationTxt.setText(MusicUtil.getReadableDurationString(total));
        startDurationTxt.setText(MusicUtil.getReadableDurationString(progress));
    }

    @Override
    public long getItemId(int position) {
        // Ad slots get id -1, and songs use their media id. Two slots, or two copies of one song,
        // therefore share the same id.
        return dataSet.get(position) == null ? -1 : dataSet.get(position).id;
    }

    @Override
    public int getItemCount() {
        // Returns the list size, which is 0 for an empty list. A null dataSet is not handled and
        // would throw.
        return dataSet.size() > 0 ? dataSet.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // null entries in the queue are native ad slots
        if (dataSet.get(position) == null) {
            return HISTORY;
        } else {
            return CURRENT;
        }
    }

    /**
     * Replaces the list and the current index together, then rebinds every row so that the dimming
     * and numbering match the new index.
     */
    public void swapDataSet(List<Song> dataSet, int position) {
        this.dataSet = dataSet;
        this.current = position;
        notifyDataSetChanged();
    }

    /**
     * Only updates the index. The caller must trigger a rebind for the rows to change.
     */
    public void setCurrent(int current) {
        this.current = current;
    }

    /**
     * Any view that the row layout does not contain comes back null from findViewById and is
     * skipped.
     */
    protected void setAlpha(ViewHolder holder, float alpha) {
        if (holder.image != null) {
            holder.image.setAlpha(alpha);
        }
        if (holder.title != null) {
            holder.title.setAlpha(alpha);
        }
        if (holder.text != null) {
            holder.text.setAlpha(alpha);
        }
        if (holder.image_text != null) {
            holder.image_text.setAlpha(alpha);
        }
    }

    @Override
    public boolean onCheckCanStartDrag(ViewHolder holder, int position, int x, int y) {
        // A drag starts only when the touch point lies within the drag handle, so touches
        // elsewhere in the row stay clicks.
        return ViewUtil.hitTest(holder.drag_view, x, y);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ViewHolder holder, int position) {
        return null;
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // Reorders the player's queue only. This adapter's dataSet is not changed here, so the
        // rows show the new order only if dataSet is the same list the player moved.
        MusicPlayerRemote.moveSong(fromPosition, toPosition);
    }

    @Override
    public void onItemDragStarted(int position) {
        // Rebinding at the start and at the end of a drag refreshes the captured positions, row
        // numbers and dimming for the moved rows.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        notifyDataSetChanged();
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    /**
     * Reads the current index back from the player, for example after the song changes, then
     * rebinds every row.
     */
    public void updatePlayingQueue() {
        this.current = MusicPlayerRemote.getPosition();
        notifyDataSetChanged();
    }

    /**
     * Holds the views of a song row. Any view missing from the inflated layout is null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements DraggableItemViewHolder {

        AppCompatTextView image_text;
        AppCompatImageView image;
        AppCompatImageView drag_view;
        FrameLayout image_container;
        AppCompatTextView title;
        AppCompatTextView text;
        AppCompatImageView ivMore;
        AppCompatImageView img_playSongIndicator;
        private int mDragStateFlags;

        /**
         * Binding checks title, text and image_text for null, but uses ivMore and
         * img_playSongIndicator without a check, so the row layout must contain those two views.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            image_text = itemView.findViewById(R.id.image_text);
            image = itemView.findViewById(R.id.image);
            drag_view = itemView.findViewById(R.id.drag_view);
            image_container = itemView.findViewById(R.id.image_container);
            title = itemView.findViewById(R.id.title);
            text = itemView.findViewById(R.id.text);
            ivMore = itemView.findViewById(R.id.ivMore);
            img_playSongIndicator = itemView.findViewById(R.id.img_playSongIndicator);
        }


        /**
         * The drag library stores its flags here through setDragStateFlags, and this holder only
         * keeps them.
         */
        @Override
        public int getDragStateFlags() {
            return mDragStateFlags;
        }

        @Override
        public void setDragStateFlags(int flags) {
            mDragStateFlags = flags;
        }

        @Override
        public DraggableItemState getDragState() {
            return null;
        }

    }

}
