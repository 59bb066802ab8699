/*
 * Activity that only shows the artist details layout; it declares the extra key for an artist id,
 * which onCreate here does not read.
 */
package com.music.player.audiomp3.music.ui.activities.artist;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.music.player.audiomp3.music.R;

public class ArtistDetailsActivity extends AppCompatActivity {
    public static final String EXTRA_ARTIST_ID = "extra_artist_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_details);
    }
}
