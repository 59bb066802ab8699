/*
 * Builds a test MP3 in three steps. It writes a run of silent frames to a ".raw" file beside the
 * target, reads that file back with mp3agic and attaches an ID3v2.4 tag. It then saves the result
 * under the requested name and deletes the raw file. The shorter overload leaves genre, composer,
 * year and track unset.
 */
package com.music.player.audiomp3.music;

import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Makes small MP3 files for the tests: silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz, mono,
 * 26.12 ms each) with an ID3v2.4 tag.
 */
public final class TestMusic {

    /**
     * Every frame written has this many bytes, with only the header bytes set.
     */
    private static final int FRAME_BYTES = 417;

    private TestMusic() {
    }

    /** A tagged file of about the given length; the tag's year and track are left out when 0. */
    public static File mp3(File dir, String fileName, String title, String artist, String album, String genre,
                           String composer, int year, int track, double seconds) throws Exception {
        dir.mkdirs();
        File raw = new File(dir, fileName + ".raw");
        // The frame count is seconds × 44100 / 1152, rounded: 5.0 s gives 191.4, so 191 frames,
        // and 3.0 s gives 115.
        writeFrames(raw, (int) Math.round(seconds * 44100 / 1152));
        Mp3File mp3 = new Mp3File(raw);
        ID3v24Tag tag = new ID3v24Tag();
        tag.setTitle(title);
        tag.setArtist(artist);
        tag.setAlbum(album);
        // A null genre or composer, and a zero year or track, are left out of the tag.
        if (genre != null) tag.setGenreDescription(genre);
        if (composer != null) tag.setComposer(composer);
        if (year != 0) tag.setYear(String.valueOf(year));
        if (track != 0) tag.setTrack(String.valueOf(track));
        mp3.setId3v2Tag(tag);
        File file = new File(dir, fileName);
        mp3.save(file.getAbsolutePath());
        // The raw file is deleted only after a successful save, so an exception before this line
        // leaves it in dir.
        raw.delete();
        return file;
    }

    public static File mp3(File dir, String fileName, String title, String artist, String album, double seconds)
            throws Exception {
        return mp3(dir, fileName, title, artist, album, null, null, 0, 0, seconds);
    }

    private static void writeFrames(File file, int frames) throws IOException {
        // Only the first four bytes are set; the rest of the frame stays zero.
        byte[] frame = new byte[FRAME_BYTES];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        try (OutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) out.write(frame);
        }
    }
}
