/*
 * Lists an album's tracks using SongAdapter's binding, but shows a track-number label in place of
 * the cover and uses duration as the secondary text. createViewHolder returns this class's
 * ViewHolder, which hides the image and shows imageText. onBindViewHolder lets the parent bind
 * first and then writes the number into that label.
 */
package com.music.player.audiomp3.music.ui.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.music.player.audiomp3.music.interfaces.CabHolder;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.ui.adapter.songs.SongAdapter;
import com.music.player.audiomp3.music.utils.MusicUtil;

import java.util.List;

public class AlbumSongAdapter extends SongAdapter {


    public AlbumSongAdapter(AppCompatActivity activity, List<Song> dataSet, int itemLayoutRes, boolean usePalette, CabHolder cabHolder) {
        super(activity, dataSet, itemLayoutRes, usePalette, cabHolder);
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The parent binds first so the track number written below is not overwritten.
        super.onBindViewHolder(holder, position);

        Song song = dataSet.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        if (viewHolder.imageText != null) {
            int songNumber = MusicUtil.getFixedSongNumber(song.songNumber);
            // A fixed number of zero or less shows "-", e.g. an unnumbered track.
            String albumNumberStr = songNumber > 0 ? String.valueOf(songNumber) : "-";
            viewHolder.imageText.setText(albumNumberStr);
        }
    }

    /**
     * The cover image is hidden by this ViewHolder, so nothing is loaded.
     */
    @Override
    protected void loadAlbumCover(Song song, SongAdapter.ViewHolder holder) {
        // Do nothing
    }

    @Override
    protected String getSongText(Song song) {
        // The secondary text is the song's duration as a readable string in place of the parent's
        // text.
        return MusicUtil.getReadableDurationString(song.duration);
    }

    public class ViewHolder extends SongAdapter.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);

            if (imageText != null) {
                imageText.setVisibility(View.VISIBLE);
            }

            if (image != null) {
                image.setVisibility(View.GONE);
            }
        }
    }
}
