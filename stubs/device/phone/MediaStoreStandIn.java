/*
 * Unlike the phone's media store, this one lives in an in-memory SQLite database that each
 * onCreate makes anew, so it starts empty and keeps nothing between runs. Any volume name in a uri
 * reaches the same tables, where the phone keeps its internal and external volumes apart.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's media store (the ContentProvider of the authority "media"), for Robolectric
 * runs: an SQLite store of the audio media, the playlists and their members and the genres and their
 * members, under the uris and columns of android.provider.MediaStore.Audio. MediaScannerStandIn fills it.
 * As on the phone, a genre comes from the genre column of the audio rows, and deleting a song drops it
 * from its playlists and genres.
 */
public class MediaStoreStandIn extends ContentProvider {

    private static final String AUDIO_COLUMNS = "title TEXT, title_key TEXT, track INTEGER, year INTEGER,"
            + " duration INTEGER, _data TEXT UNIQUE, date_added INTEGER, date_modified INTEGER, album_id INTEGER,"
            + " album TEXT, album_key TEXT, artist_id INTEGER, artist TEXT, artist_key TEXT, composer TEXT,"
            + " genre TEXT, is_music INTEGER DEFAULT 1, mime_type TEXT";
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + AUDIO_COLUMNS + ")",
            "CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                    + " audio_id INTEGER, play_order INTEGER)",
            "CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
            "CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, genre_id INTEGER)",
            "CREATE VIEW audio_playlists_members AS SELECT audio.*, audio_id, playlist_id, play_order"
                    + " FROM audio_playlists_map JOIN audio ON audio._id = audio_id",
            "CREATE VIEW audio_genres_members AS SELECT audio.*, audio_id, genre_id"
                    + " FROM audio_genres_map JOIN audio ON audio._id = audio_id",
            "CREATE TRIGGER audio_genre AFTER INSERT ON audio WHEN new.genre IS NOT NULL BEGIN"
                    + " INSERT OR IGNORE INTO audio_genres (name) VALUES (new.genre);"
                    + " INSERT INTO audio_genres_map (audio_id, genre_id)"
                    + " SELECT new._id, _id FROM audio_genres WHERE name = new.genre; END",
            "CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE audio_id = old._id;"
                    + " DELETE FROM audio_genres_map WHERE audio_id = old._id;"
                    + " DELETE FROM audio_genres WHERE _id NOT IN (SELECT genre_id FROM audio_genres_map); END",
            "CREATE TRIGGER playlist_cleanup AFTER DELETE ON audio_playlists BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
    };

    /**
     * Only the audio media, playlist and genre uris are matched. The albums and artists uris,
     * which the phone's store serves, make target throw IllegalArgumentException here.
     */
    private static final int AUDIO = 1, AUDIO_ID = 2, PLAYLISTS = 3, PLAYLIST_ID = 4, PLAYLIST_MEMBERS = 5,
            GENRES = 6, GENRE_ID = 7, GENRE_MEMBERS = 8;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    /** Per uri code: the table (or view) read, the table written, and the column that the id in the uri names. */
    private static final String[][] TARGETS = {
            null,
            {"audio", "audio", null}, {"audio", "audio", "_id"},
            {"audio_playlists", "audio_playlists", null}, {"audio_playlists", "audio_playlists", "_id"},
            {"audio_playlists_members", "audio_playlists_map", "playlist_id"},
            {"audio_genres", "audio_genres", null}, {"audio_genres", "audio_genres", "_id"},
            {"audio_genres_members", "audio_genres_map", "genre_id"},
    };

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres", GENRES);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres/#", GENRE_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/genres/#/members", GENRE_MEMBERS);
    }

    private SQLiteDatabase db;

    /** Registers a new, empty media store for the authority "media", as the phone has it. */
    public static MediaStoreStandIn install() {
        return Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        return true;
    }

    private String[] target(Uri uri) {
        int code = MATCHER.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return TARGETS[code];
    }

    /** The selection, restricted to the id that the uri names. */
    private static String where(String[] target, String selection) {
        return target[2] == null ? selection : DatabaseUtils.concatenateWhere(selection, target[2] + "=?");
    }

    private static String[] whereArgs(String[] target, Uri uri, String[] selectionArgs) {
        if (target[2] == null) {
            return selectionArgs;
        }
        String id = target[2].equals("_id") ? uri.getLastPathSegment() : uri.getPathSegments().get(3);
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{id});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = target(uri);
        Cursor cursor = db.query(target[0], projection, where(target, selection), whereArgs(target, uri, selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] target = target(uri);
        ContentValues row = new ContentValues(values);
        if (target[2] != null && !target[2].equals("_id")) {
            row.put(target[2], Long.parseLong(uri.getPathSegments().get(3)));
        }
        long id = db.insert(target[1], null, row);
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        int count = db.update(target[1], values, where(target, selection), whereArgs(target, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = target(uri);
        int count = db.delete(target[1], where(target, selection), whereArgs(target, uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // This is always null here, where the phone's store gives a MIME type such as
        // MediaStore.Audio.Media.CONTENT_TYPE for its audio uris.
        return null;
    }
}
