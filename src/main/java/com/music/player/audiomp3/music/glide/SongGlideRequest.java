package com.music.player.audiomp3.music.glide;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.model.Song;
import com.music.player.audiomp3.music.utils.MusicUtil;

/**
 * Loads a song's cover: its album's art from the media store, or the music placeholder when it has
 * none.
 */
public class SongGlideRequest {

    public static class Builder {
        private final RequestManager requestManager;
        private final Song song;

        private Builder(RequestManager requestManager, Song song) {
            this.requestManager = requestManager;
            this.song = song;
        }

        public static Builder from(RequestManager requestManager, Song song) {
            return new Builder(requestManager, song);
        }

        /**
         * The app has no setting to ignore the media store's art, so the art is always taken from it.
         */
        public Builder checkIgnoreMediaStore(Context context) {
            return this;
        }

        /**
         * The cover is loaded as a Bitmap, from which MusicColoredTarget takes its colour.
         */
        public Builder generatePalette(Context context) {
            return this;
        }

        public RequestBuilder<Bitmap> build() {
            return requestManager.asBitmap()
                    .load(MusicUtil.getMediaStoreAlbumCoverUri(song.albumId))
                    .placeholder(R.drawable.music_placeholder)
                    .error(R.drawable.music_placeholder);
        }
    }
}
