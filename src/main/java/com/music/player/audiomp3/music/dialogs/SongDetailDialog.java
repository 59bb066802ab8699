/*
 * Builds a read-only details dialog for one song, passed in as a parcelable argument. Most fields
 * come from the Song. The file size comes from the file itself. Genre and bitrate are read from
 * the MP3 with mp3agic, and they fall back to "-" when the read throws.
 */
package com.music.player.audiomp3.music.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.Formatter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.Mp3File;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.MusicUtil;

import java.io.File;

/**
 * Shows a song's file, size and duration and its tags.
 */
public class SongDetailDialog extends DialogFragment {

    /**
     * The song travels in the arguments bundle, so it survives the fragment being recreated.
     */
    public static SongDetailDialog create(Song song) {
        SongDetailDialog dialog = new SongDetailDialog();
        Bundle args = new Bundle();
        args.putParcelable("song", song);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Song song = getArguments().getParcelable("song");
        File file = new File(song.data);
        String genre = "-", bitrate = "-";
        try {
            Mp3File mp3 = new Mp3File(file);
            // An ID3v2 tag is preferred; otherwise the v1 tag is used, which may be null.
            ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.getId3v1Tag();
            if (tag != null && tag.getGenreDescription() != null) genre = tag.getGenreDescription();
            bitrate = mp3.getBitrate() + " kb/s";
        } catch (Exception e) {
            // Not an MP3 file, or unreadable: its genre and bitrate stay unknown.
        }
        // A missing file gives a length of 0, shown as a zero size; a null composer shows as "-".
        String content = "File: " + file.getPath()
                + "\nSize: " + Formatter.formatFileSize(getActivity(), file.length())
                + "\nDuration: " + MusicUtil.getReadableDurationString(song.duration)
                + "\nTitle: " + song.title
                + "\nAlbum: " + song.albumName
                + "\nArtist: " + song.artistName
                + "\nComposer: " + (song.composer != null ? song.composer : "-")
                + "\nYear: " + MusicUtil.getYearString(song.year)
                + "\nTrack: " + MusicUtil.getFixedSongNumber(song.songNumber)
                + "\nGenre: " + genre
                + "\nBitrate: " + bitrate;
        return new MaterialDialog.Builder(getActivity())
                .title("Details")
                .content(content)
                .positiveText(android.R.string.ok)
                .build();
    }
}
