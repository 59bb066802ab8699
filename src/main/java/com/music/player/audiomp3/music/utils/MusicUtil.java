package com.music.player.audiomp3.music.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.loader.SongLoader;
import com.music.player.audiomp3.music.model.Artist;
import com.music.player.audiomp3.music.model.Genre;
import com.music.player.audiomp3.music.model.Song;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers on songs and the media store. Lists of songs may hold null entries (ad rows): they are skipped.
 */
public class MusicUtil {

    /** Songs shorter than this, in milliseconds, are mini tracks. */
    private static final long MINI_TRACK_MAX_DURATION = 60 * 1000;

    public static String getReadableDurationString(long millis) {
        long minutes = millis / 60000;
        long seconds = millis / 1000 % 60;
        if (minutes < 60) {
            return String.format(Locale.getDefault(), "%d:%02d", minutes, seconds);
        }
        return String.format(Locale.getDefault(), "%d:%02d:%02d", minutes / 60, minutes % 60, seconds);
    }

    public static long getTotalDuration(Context context, List<Song> songs) {
        long duration = 0;
        for (Song song : songs) {
            if (song != null) {
                duration += song.duration;
            }
        }
        return duration;
    }

    public static String getSongCountString(Context context, int songCount) {
        return context.getResources().getQuantityString(R.plurals.x_songs, songCount, songCount);
    }

    public static Uri getMediaStoreAlbumCoverUri(long id) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), id);
    }

    /** The song's content:// uri in the media store. */
    public static Uri getSongFileUri(long songId) {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);
    }

    public static Intent createShareSongFileIntent(Song song, Context context) {
        return new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, getSongFileUri(song.id))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setType("audio/*");
    }

    public static Intent createShareAlbumFilesIntent(List<Song> songs, Context context) {
        ArrayList<Uri> files = new ArrayList<>();
        for (Song song : songs) {
            if (song != null) {
                files.add(getSongFileUri(song.id));
            }
        }
        return new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                .setType("audio/*");
    }

    /** "Artist • Album". */
    public static String getSongInfoString(Song song) {
        return song.artistName + " • " + song.albumName;
    }

    /** "3/12" for the third song of a queue of twelve. */
    public static String getSongCurrentPlayingPositionWithCountString(Song song, List<Song> songs) {
        return (songs.indexOf(song) + 1) + "/" + songs.size();
    }

    /** "2 Albums • 5 Songs". */
    public static String getArtistInfoString(Context context, Artist artist) {
        int albumCount = artist.getAlbumCount();
        return context.getResources().getQuantityString(R.plurals.x_albums, albumCount, albumCount) + " • "
                + getSongCountString(context, artist.getSongCount());
    }

    public static String getGenreInfoString(Context context, Genre genre) {
        return getSongCountString(context, genre.songCount);
    }

    /** The year, or "-" for a song without one. */
    public static String getYearString(int year) {
        return year > 0 ? String.valueOf(year) : "-";
    }

    /** The first letter of the name, upper-cased, for the fast-scroll bubble; "" for none. */
    @NonNull
    public static String getSectionName(@Nullable String name) {
        if (name == null || name.trim().isEmpty()) {
            return "";
        }
        return name.trim().substring(0, 1).toUpperCase(Locale.getDefault());
    }

    /** The track within its disc: the media store counts disc 2, track 3 as 2003. */
    public static int getFixedSongNumber(int songNumber) {
        return songNumber % 1000;
    }

    /** The song of the media store whose file is at path, or null when there is none. */
    @Nullable
    public static Song getSongData(String sortOrder, Context context, String path) {
        List<Song> songs = SongLoader.getSongs(SongLoader.makeSongCursor(context,
                MediaStore.Audio.AudioColumns.DATA + "=?", new String[]{path}, sortOrder));
        return songs.isEmpty() ? null : songs.get(0);
    }

    public static boolean isMiniTrackSong(long duration) {
        return duration < MINI_TRACK_MAX_DURATION;
    }

    /**
     * Deletes the songs' files and their rows in the media store (a row stays while its file can't be
     * deleted), then tells the app that the media store changed.
     */
    public static void deleteSongs(Context context, List<Song> songs) {
        ContentResolver resolver = context.getContentResolver();
        for (Song song : songs) {
            if (song == null) {
                continue;
            }
            File file = new File(song.data);
            if (!file.exists() || file.delete()) {
                resolver.delete(getSongFileUri(song.id), null, null);
            }
        }
        resolver.notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
    }
}
