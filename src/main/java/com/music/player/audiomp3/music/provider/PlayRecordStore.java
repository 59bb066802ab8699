package com.music.player.audiomp3.music.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's record of plays: one row a song, with how often it was played and when, as the number of its last
 * play among all plays. MusicService writes it; TopAndRecentlyPlayedSongsLoader reads it.
 */
public class PlayRecordStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "play_record.db";
    private static final String TABLE = "play_record";
    /** The most songs each list gives, which also keeps the loader's query within SQLite's parameter limit. */
    private static final String LIST_LIMIT = "100";

    public PlayRecordStore(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (song_id INTEGER PRIMARY KEY, play_count INTEGER NOT NULL, "
                + "last_played INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void addPlay(long songId) {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("INSERT OR IGNORE INTO " + TABLE + " (song_id, play_count, last_played) VALUES (?, 0, 0)",
                new Object[]{songId});
        db.execSQL("UPDATE " + TABLE + " SET play_count = play_count + 1, last_played = (SELECT MAX(last_played) + 1"
                + " FROM " + TABLE + ") WHERE song_id = ?", new Object[]{songId});
    }

    /** Song ids, the last played first. */
    public List<Long> getRecentSongIds() {
        return getSongIds("last_played DESC");
    }

    /** Song ids, the most played first. */
    public List<Long> getTopSongIds() {
        return getSongIds("play_count DESC, last_played DESC");
    }

    private List<Long> getSongIds(String orderBy) {
        List<Long> ids = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"song_id"}, null, null, null, null,
                orderBy, LIST_LIMIT)) {
            while (cursor.moveToNext()) ids.add(cursor.getLong(0));
        }
        return ids;
    }
}
