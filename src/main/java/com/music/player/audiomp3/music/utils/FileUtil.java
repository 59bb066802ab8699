package com.music.player.audiomp3.music.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.music.player.audiomp3.music.model.Song;

import java.util.List;

public final class FileUtil {

    private FileUtil() {
    }

    /** The root of the shared storage, where the folder view starts. */
    public static String getStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Offers the songs' files to the apps that can receive them. */
    public static void sendFiles(Activity activity, List<Song> songs) {
        activity.startActivity(Intent.createChooser(MusicUtil.createShareAlbumFilesIntent(songs, activity), null));
    }

    /** The position of the song whose file is at path, or -1. */
    public static int getIndex(String path, List<Song> songs) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i) != null && path.equals(songs.get(i).data)) {
                return i;
            }
        }
        return -1;
    }
}
