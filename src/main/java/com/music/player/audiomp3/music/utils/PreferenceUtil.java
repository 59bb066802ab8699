package com.music.player.audiomp3.music.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.player.audiomp3.music.model.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's settings, on its default SharedPreferences. getInstance sets up the preferences that the
 * static members use as well.
 */
public final class PreferenceUtil {

    private static final String THEME_NAME = "theme_name";
    private static final String SHOULD_LAUNCH_SPLASH = "should_launch_splash";
    private static final String LAST_MUSIC_CHOOSER = "last_music_chooser";
    private static final String LAST_DAY_NIGHT_MODE = "last_day_night_mode";
    private static final String LAST_EQUALIZER_PRESET = "last_equalizer_preset";
    private static final String REMEMBER_LAST_TAB = "remember_last_tab";
    private static final String LAST_PAGE = "last_page";
    private static final String SONG_SORT_ORDER = "song_sort_order";
    private static final String ALBUM_SORT_ORDER = "album_sort_order";
    private static final String ARTIST_SORT_ORDER = "artist_sort_order";
    private static final String COMPOSER_SONG_SORT_ORDER = "composer_song_sort_order";
    private static final String LIBRARY_CATEGORIES = "library_categories";
    private static final String RATE_DONE = "rate_done";
    private static final String SHAKE_ENABLE = "shake_enable";
    private static final String SHAKE_ACTION = "shake_action";
    private static final String SHAKE_FORCE = "shake_force";

    private static PreferenceUtil sInstance;
    private static SharedPreferences mPreferences;

    private PreferenceUtil() {
    }

    public static PreferenceUtil getInstance(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (sInstance == null) {
            sInstance = new PreferenceUtil();
        }
        return sInstance;
    }

    /** The stored theme, "theme1" to "theme85", or null when none was chosen. */
    public String getThemeName() {
        return mPreferences.getString(THEME_NAME, null);
    }

    public void setThemeName(String themeName) {
        mPreferences.edit().putString(THEME_NAME, themeName).apply();
    }

    public void setShouldLaunchSplash(boolean value) {
        mPreferences.edit().putBoolean(SHOULD_LAUNCH_SPLASH, value).apply();
    }

    public int getLastMusicChooser() {
        return mPreferences.getInt(LAST_MUSIC_CHOOSER, 0);
    }

    public void setLastMusicChooser(int key) {
        mPreferences.edit().putInt(LAST_MUSIC_CHOOSER, key).apply();
    }

    public boolean getLastDayNightMode() {
        return mPreferences.getBoolean(LAST_DAY_NIGHT_MODE, false);
    }

    public void setLastDayNightMode(boolean value) {
        mPreferences.edit().putBoolean(LAST_DAY_NIGHT_MODE, value).apply();
    }

    public int getLastEqualizerPreset() {
        return mPreferences.getInt(LAST_EQUALIZER_PRESET, 0);
    }

    public void setLastEqualizerPreset(int preset) {
        mPreferences.edit().putInt(LAST_EQUALIZER_PRESET, preset).apply();
    }

    public boolean rememberLastTab() {
        return mPreferences.getBoolean(REMEMBER_LAST_TAB, true);
    }

    public int getLastPage() {
        return mPreferences.getInt(LAST_PAGE, 0);
    }

    public void setLastPage(int page) {
        mPreferences.edit().putInt(LAST_PAGE, page).apply();
    }

    /** A media-store ORDER BY of the audio columns: "title_key", "title_key DESC", "album_key", "artist_key" or "year DESC". */
    public String getSongSortOrder() {
        return mPreferences.getString(SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    /** "album_key", "album_key DESC", "artist_key, album_key" or "year DESC". */
    public String getAlbumSortOrder() {
        return mPreferences.getString(ALBUM_SORT_ORDER, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    /** "artist_key" or "artist_key DESC". */
    public String getArtistSortOrder() {
        return mPreferences.getString(ARTIST_SORT_ORDER, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }

    public String getComposerSongSortOrder() {
        return mPreferences.getString(COMPOSER_SONG_SORT_ORDER, MediaStore.Audio.Media.COMPOSER + " DESC");
    }

    /** The library tabs in their order, each shown or not; by default all of them, shown. */
    public List<CategoryInfo> getLibraryCategoryInfos() {
        String json = mPreferences.getString(LIBRARY_CATEGORIES, null);
        if (json != null) {
            return new Gson().fromJson(json, new TypeToken<List<CategoryInfo>>() {}.getType());
        }
        List<CategoryInfo> categories = new ArrayList<>();
        for (CategoryInfo.Category category : CategoryInfo.Category.values()) {
            categories.add(new CategoryInfo(category, true));
        }
        return categories;
    }

    public void setLibraryCategoryInfos(List<CategoryInfo> categories) {
        mPreferences.edit().putString(LIBRARY_CATEGORIES, new Gson().toJson(categories)).apply();
    }

    public static boolean isRateDone() {
        return mPreferences.getBoolean(RATE_DONE, false);
    }

    public static void setRateDone(boolean value) {
        mPreferences.edit().putBoolean(RATE_DONE, value).apply();
    }

    public static boolean getIsShakeEnable() {
        return mPreferences.getBoolean(SHAKE_ENABLE, false);
    }

    public static void setShakeEnable(boolean value) {
        mPreferences.edit().putBoolean(SHAKE_ENABLE, value).apply();
    }

    /** "No Action", "Next", "Previous" or "Pause", or null when none was chosen. */
    public static String getShakeAction() {
        return mPreferences.getString(SHAKE_ACTION, null);
    }

    public static void setShakeAction(String action) {
        mPreferences.edit().putString(SHAKE_ACTION, action).apply();
    }

    /** The force, 0 to 150, that counts as a shake. */
    public static int getShakeForce() {
        return mPreferences.getInt(SHAKE_FORCE, 10);
    }

    public static void setShakeForce(int force) {
        mPreferences.edit().putInt(SHAKE_FORCE, force).apply();
    }
}
