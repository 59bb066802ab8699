package phone;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.util.Locale;

/**
 * Stand-in for the phone's media scanner, for Robolectric runs: it reads the tags of the MP3 files in a
 * folder and its subfolders with mp3agic and adds a row per file to the media store (MediaStoreStandIn).
 * Album ids come from the album name and the folder, artist ids from the artist name, so that the songs of
 * one album, and of one artist, share one id; date_added is the file's time.
 */
public final class MediaScannerStandIn {

    private MediaScannerStandIn() {
    }

    public static void scan(Context context, File folder) throws Exception {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(context, file);
            } else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".mp3")) {
                context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, read(file));
            }
        }
    }

    private static ContentValues read(File file) throws Exception {
        Mp3File mp3 = new Mp3File(file);
        ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
        String name = file.getName().substring(0, file.getName().length() - 4);
        String title = orElse(tag == null ? null : tag.getTitle(), name);
        String artist = orElse(tag == null ? null : tag.getArtist(), MediaStore.UNKNOWN_STRING);
        String album = orElse(tag == null ? null : tag.getAlbum(), file.getParentFile().getName());
        ContentValues values = new ContentValues();
        values.put(AudioColumns.DATA, file.getAbsolutePath());
        values.put(AudioColumns.TITLE, title);
        values.put(AudioColumns.TITLE_KEY, key(title));
        values.put(AudioColumns.ARTIST, artist);
        values.put(AudioColumns.ARTIST_KEY, key(artist));
        values.put(AudioColumns.ARTIST_ID, id(key(artist)));
        values.put(AudioColumns.ALBUM, album);
        values.put(AudioColumns.ALBUM_KEY, key(album));
        values.put(AudioColumns.ALBUM_ID, id(key(album) + '\0' + file.getParent()));
        values.put(AudioColumns.YEAR, number(tag == null ? null : tag.getYear()));
        values.put(AudioColumns.TRACK, number(tag == null ? null : tag.getTrack()));
        values.put(AudioColumns.DURATION, mp3.getLengthInMilliseconds());
        values.put(AudioColumns.DATE_ADDED, file.lastModified() / 1000);
        values.put(AudioColumns.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(AudioColumns.MIME_TYPE, "audio/mpeg");
        if (tag instanceof ID3v2) {
            values.put(AudioColumns.COMPOSER, ((ID3v2) tag).getComposer());
        }
        if (tag != null) {
            values.put(AudioColumns.GENRE, tag.getGenreDescription());
        }
        return values;
    }

    private static String orElse(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private static long id(String key) {
        return key.hashCode() & 0xffffffffL;
    }

    /** The leading number of a tag such as "2019" or "3/12"; 0 for none. */
    private static int number(String value) {
        String digits = value == null ? "" : value.trim().replaceAll("^(\\d+).*", "$1");
        return digits.matches("\\d+") ? Integer.parseInt(digits) : 0;
    }
}
