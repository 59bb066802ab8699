/*
 * Opens the artist details screen for an artist id, passing the id as an extra under the key that
 * ArtistDetailsActivity declares.
 */
package com.music.player.audiomp3.music.utils;

import android.app.Activity;
import android.content.Intent;

import com.music.player.audiomp3.music.ui.activities.artist.ArtistDetailsActivity;

public class NavigationUtil {

    public static void goToArtist(Activity activity, long artistId) {
        Intent intent = new Intent(activity, ArtistDetailsActivity.class);
        intent.putExtra(ArtistDetailsActivity.EXTRA_ARTIST_ID, artistId);
        activity.startActivity(intent);
    }
}
