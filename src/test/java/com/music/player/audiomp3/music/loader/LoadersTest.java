/*
 * Writes four tagged MP3s into two folders and gives them file times a minute apart. It then
 * installs an empty media store and scans the folder into it. The tests then check the song,
 * album, artist, genre and last-added loaders against that one store, including how each groups
 * and orders what it reads. setUp rebuilds the library in a fresh temporary folder before every
 * test, so no test sees another's changes. scanLibrary is public and static, and other test
 * classes reuse it to get the same four songs.
 */
package com.music.player.audiomp3.music.loader;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.music.player.audiomp3.music.TestMusic;
import com.music.player.audiomp3.music.model.Album;
import com.music.player.audiomp3.music.model.Artist;
import com.music.player.audiomp3.music.model.Genre;
import com.music.player.audiomp3.music.model.Song;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import phone.MediaScannerStandIn;
import phone.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    private File music;

    /**
     * Four songs in two folders, added one a minute in file order, scanned into a new media store:
     * album Sky (Ann): Blue (track 2), azure (track 1); album Sea (Ann): Cold; album Road (Bob): Dawn.
     */
    public static File scanLibrary(Context context, File root) throws Exception {
        // Only the "Rest" folder is filtered on later: it holds Cold and Dawn, and the Sky folder
        // holds the two songs of album Sky.
        File sky = new File(root, "Sky"), rest = new File(root, "Rest");
        File[] files = {
                TestMusic.mp3(sky, "1.mp3", "Blue", "Ann", "Sky", "Jazz", "Bach", 2019, 2, 1.0),
                TestMusic.mp3(sky, "2.mp3", "azure", "Ann", "Sky", "Jazz", null, 2019, 1, 2.0),
                TestMusic.mp3(rest, "3.mp3", "Cold", "Ann", "Sea", "Rock", null, 2021, 1, 1.0),
                TestMusic.mp3(rest, "4.mp3", "Dawn", "Bob", "Road", "Rock", null, 0, 0, 1.0)};
        // Each file's modification time is one minute after the one before it, in array order.
        // 1.mp3 gets the base time and 4.mp3 gets the base plus 180,000 ms, which is what makes
        // Dawn the newest song.
        for (int i = 0; i < files.length; i++) {
            files[i].setLastModified(1_600_000_000_000L + i * 60_000L);
        }
        // The store is installed before the scan, so the scanned rows go into it.
        MediaStoreStandIn.install();
        MediaScannerStandIn.scan(context, root);
        return root;
    }

    @Before
    public void setUp() throws Exception {
        music = scanLibrary(context, temp.getRoot());
    }

    /**
     * Keeps the loader's order, so each assertion checks ordering as well as membership.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) titles.add(song.title);
        return titles;
    }

    @Test
    public void allSongsWithTheirTagsInTitleOrder() {
        List<Song> songs = SongLoader.getAllSongs(context);
        // "azure" sorts before "Blue" even though 'B' comes before 'a' in ASCII, so the title sort
        // here ignores case.
        assertEquals(List.of("azure", "Blue", "Cold", "Dawn"), titles(songs));
        // Index 1 is Blue under the case-insensitive order asserted just above.
        Song blue = songs.get(1);
        assertEquals(List.of("Ann", "Sky", "Bach", 2019, 2), List.of(blue.artistName, blue.albumName, blue.composer,
                blue.year, blue.songNumber));
        // Blue was written as 1.0 second long, and its duration in milliseconds must be within 60
        // of 1000.
        assertEquals(1000, blue.duration, 60);
        assertEquals(new File(music, "Sky/1.mp3").getAbsolutePath(), blue.data);
        // Only songs under the given folder path come back, still in title order.
        assertEquals(List.of("Cold", "Dawn"),
                titles(SongLoader.getLocalFolderSongList(context, new File(music, "Rest").getPath())));
    }

    @Test
    public void albumsGroupTheirSongsInTrackOrder() {
        List<Album> albums = AlbumLoader.getAllAlbums(context);
        List<String> names = new ArrayList<>();
        for (Album album : albums) names.add(album.getTitle() + " " + titles(album.songs));
        // Albums come back ordered by title. Within Sky, azure (track 1) precedes Blue (track 2).
        assertEquals(List.of("Road [Dawn]", "Sea [Cold]", "Sky [azure, Blue]"), names);
        // Looks up the third album, Sky, again by its id and expects its two songs.
        assertEquals(2, AlbumLoader.getAlbum(context, albums.get(2).getId()).getSongCount());
    }

    @Test
    public void artistsGroupTheirAlbums() {
        List<Artist> artists = ArtistLoader.getAllArtists(context);
        assertEquals(2, artists.size());
        Artist ann = artists.get(0);
        // Ann has two albums, Sky and Sea, which together hold three songs.
        assertEquals(List.of("Ann", 2, 3), List.of(ann.getName(), ann.getAlbumCount(), ann.getSongCount()));
        // Ann's songs run album by album, Sea before Sky, and by track within Sky: Cold, azure,
        // Blue.
        assertEquals(List.of("Cold", "azure", "Blue"), titles(ann.getSongs()));
        // The second artist, Bob, looked up by id, has only Dawn.
        assertEquals(1, ArtistLoader.getArtist(context, artists.get(1).getId()).getSongCount());
    }

    @Test
    public void genresGroupTheirSongs() {
        List<Genre> genres = GenreLoader.getAllGenres(context);
        assertEquals(2, genres.size());
        // Genres come back by name, Jazz before Rock, and Jazz counts Blue and azure.
        assertEquals(List.of("Jazz", 2), List.of(genres.get(0).name, genres.get(0).songCount));
        // Fetching Rock's songs by its id gives the two songs tagged Rock, in title order.
        assertEquals(List.of("Cold", "Dawn"), titles(GenreLoader.getSongs(context, genres.get(1).id)));
    }

    @Test
    public void lastAddedComesFirst() {
        // Newest file time first: Dawn (base + 3 min) down to Blue (base).
        assertEquals(List.of("Dawn", "Cold", "azure", "Blue"), titles(LastAddedLoader.getLastAddedSongs(context)));
    }
}
