/*
 * Plain record of a media store audio row with public fields, written to and read from a Parcel
 * field by field; equals compares every field while hashCode uses only a subset of them, so equal
 * songs always share a hash.
 */
package com.music.player.audiomp3.music.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * One audio file of the media store. Lists of songs may hold null entries, which stand for ad rows.
 */
public class Song implements Parcelable {

    /**
     * Fallback used by Album when it has no non-null song: ids of -1, empty strings, zero numbers
     * and a null composer.
     */
    public static final Song EMPTY_SONG = new Song(-1, "", 0, 0, 0, "", 0, -1, "", -1, "", null);

    public long id;
    public String title;
    public int songNumber;
    public int year;
    public long duration;
    /**
     * The store's DATA column, the file path; folder lookups match it with LIKE "folder/%".
     */
    public String data;
    public long dateModified;
    public long albumId;
    public String albumName;
    public long artistId;
    public String artistName;
    /**
     * May be null, as in EMPTY_SONG; equals and hashCode go through Objects methods that accept
     * null.
     */
    public String composer;

    public Song(long id, String title, int songNumber, int year, long duration, String data, long dateModified,
                long albumId, String albumName, long artistId, String artistName, String composer) {
        this.id = id;
        this.title = title;
        this.songNumber = songNumber;
        this.year = year;
        this.duration = duration;
        this.data = data;
        this.dateModified = dateModified;
        this.albumId = albumId;
        this.albumName = albumName;
        this.artistId = artistId;
        this.artistName = artistName;
        this.composer = composer;
    }

    protected Song(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in exactly the order
        // writeToParcel writes; the two must change together.
        this(in.readLong(), in.readString(), in.readInt(), in.readInt(), in.readLong(), in.readString(), in.readLong(),
                in.readLong(), in.readString(), in.readLong(), in.readString(), in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeInt(songNumber);
        dest.writeInt(year);
        dest.writeLong(duration);
        dest.writeString(data);
        dest.writeLong(dateModified);
        dest.writeLong(albumId);
        dest.writeString(albumName);
        dest.writeLong(artistId);
        dest.writeString(artistName);
        dest.writeString(composer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof, so an instance of a subclass never equals a plain Song.
        if (o == null || getClass() != o.getClass()) return false;
        Song song = (Song) o;
        // Two songs are equal only if all twelve fields match, so the same id with a changed title
        // or date counts as a different song.
        return id == song.id && songNumber == song.songNumber && year == song.year && duration == song.duration
                && dateModified == song.dateModified && albumId == song.albumId && artistId == song.artistId
                && Objects.equals(title, song.title) && Objects.equals(data, song.data)
                && Objects.equals(albumName, song.albumName) && Objects.equals(artistName, song.artistName)
                && Objects.equals(composer, song.composer);
    }

    /**
     * Built from the song's content alone, not from its id or file, so that two copies of one song
     * share a hash code (the duplicate finder compares them by it).
     */
    @Override
    public int hashCode() {
        return Objects.hash(title, artistName, albumName, duration);
    }
}
