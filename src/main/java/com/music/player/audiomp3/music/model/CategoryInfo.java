/*
 * Parcelable pair of a library tab and its visibility; the enum is written as its ordinal and the
 * flag as one byte.
 */
package com.music.player.audiomp3.music.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One library tab and whether it is shown.
 */
public class CategoryInfo implements Parcelable {

    public enum Category {
        ALBUM, ARTIST, SONGS, FOLDER, RECENT, GENRES, MINI_TRACKS, YEAR, COMPOSER
    }

    public Category category;
    public boolean visible;

    public CategoryInfo(Category category, boolean visible) {
        this.category = category;
        this.visible = visible;
    }

    protected CategoryInfo(Parcel in) {
        // The read order must match writeToParcel. Because the ordinal indexes values(),
        // reordering or inserting constants changes which tab an already written parcel names, and
        // an ordinal past the end throws.
        category = Category.values()[in.readInt()];
        // Any nonzero byte reads as visible.
        visible = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(category.ordinal());
        dest.writeByte((byte) (visible ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryInfo> CREATOR = new Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel in) {
            return new CategoryInfo(in);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };
}
